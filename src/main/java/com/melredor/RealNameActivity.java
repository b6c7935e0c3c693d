package com.melredor;

/**
 * The server's real-name page for the current player.
 */
public class RealNameActivity extends NetActivity {

    @Override
    protected void loadPage() {
        loadServerPage("/realName");
    }
}
