package com.manling.account;

import com.melredor.NetActivity;

/**
 * The server's sign-up page, where a guest registers a full account.
 */
public class SignUpActivity extends NetActivity {

    @Override
    protected void loadPage() {
        titleView.setText("注册账号");
        // Loads the server's "/signUp" page for the current access token and ignores any "url"
        // extra.
        loadServerPage("/signUp");
    }
}
