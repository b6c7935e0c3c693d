/*
 * Listens to the splash animation and, when it ends, has SplashActivity start the game. Its start
 * and repeat events do nothing.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

/**
 * Opens the game once the splash image has faded in.
 */
final class SplashAnimationListener implements Animation.AnimationListener {

    /**
     * The splash screen whose game is started when the animation ends.
     */
    final SplashActivity splash;

    SplashAnimationListener(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        SplashActivity.startGameActivity(splash);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
