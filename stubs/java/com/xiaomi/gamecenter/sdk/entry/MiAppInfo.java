// Stand-in for the Xiaomi game center sign-in and billing service (app info): not served anywhere; MiSDK only uses it as a type.
package com.xiaomi.gamecenter.sdk.entry;

/**
 * The game's registration with the game center; no content is used.
 */
public class MiAppInfo {
}
