package com.melredor;

/**
 * The server's real-name page for the current player.
 */
public class RealNameActivity extends NetActivity {

    @Override
    protected void loadPage() {
        titleView.setText("实名认证");
        // Replaces the title and loads "/realName" for the current token. Any "url" extra is
        // ignored.
        loadServerPage("/realName");
    }
}
