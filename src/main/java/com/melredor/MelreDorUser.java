package com.melredor;

import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.MiSDK;

/**
 * The user plugin: hands login, logout, exit and game events on to the channel. It supports
 * what the plugin settings name for "user".
 */
public class MelreDorUser {
    private static MelreDorUser instance;

    /**
     * Created lazily without locking, so the first call must come from one thread.
     */
    public static MelreDorUser getInstance() {
        if (instance == null) {
            instance = new MelreDorUser();
        }
        return instance;
    }

    public void init() {
        MiSDK.getInstance().initActivitySDK();
    }

    /**
     * This is false for every method until MLPluginFactory.loadPluginInfo has read the plugin
     * settings.
     */
    public boolean isSupport(String method) {
        return MLPluginFactory.getInstance().isSupport("user", method);
    }

    public void login() {
        MiSDK.getInstance().login();
    }

    public void logout() {
        MiSDK.getInstance().logout();
    }

    public void exit() {
        MiSDK.getInstance().exit();
    }

    /**
     * Logs the channel out and tells the game to switch accounts; the game's next login signs
     * the new account in.
     */
    public void switchLogin() {
        // The channel is logged out before the game hears of the switch, so the game's next login
        // starts from no account.
        MiSDK.getInstance().logout();
        MLSDK.getInstance().onSwitchAccount();
    }

    public void submitExtraData(MLUserExtraData extraData) {
        // Reports the event to the SDK's own server first, then to the channel.
        MLSDK.getInstance().submitExtraData(extraData);
        MiSDK.getInstance().submitExtraData(extraData);
    }

    /**
     * The channel has no account centre, so the "user" settings do not name it.
     */
    public void showAccountCenter() {
    }

    /**
     * The channel takes no custom data, so the "user" settings do not name it.
     */
    public void customExtraData(String data) {
    }
}
