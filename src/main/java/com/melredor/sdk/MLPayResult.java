package com.melredor.sdk;

/**
 * A payment result for the game's listeners.
 */
public class MLPayResult {
}
