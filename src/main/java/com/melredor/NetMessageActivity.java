package com.melredor;

/**
 * A message page from the server's ping: extras "url" and "title", which NetActivity already
 * shows.
 */
public class NetMessageActivity extends NetActivity {
}
