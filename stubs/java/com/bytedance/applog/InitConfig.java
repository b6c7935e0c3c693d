// Stand-in for the TouTiao analytics init settings (InitConfig): not served anywhere; written only from how MLSDK calls it.
package com.bytedance.applog;

/**
 * Settings for starting the analytics log; keeps what it is given.
 */
public class InitConfig {
    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
