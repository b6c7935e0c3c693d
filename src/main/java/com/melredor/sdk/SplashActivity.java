/*
 * Shows the ml_splash layout and fades its image in over two seconds, with SplashAnimationListener
 * attached to the animation. Layout and view ids are looked up by name at runtime in the app
 * package, so those resources must exist there.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity{

	// Opens the game's main activity and closes the splash screen
	static void startGameActivity(SplashActivity splash) {
		try {
			// The game activity class is loaded from the name in this string. If loading or
			// starting it throws, the error is printed and the splash screen stays open.
			Class gameActivityClass = Class.forName("{MLSDK_Game_Activity}");
			splash.startActivity(new Intent(splash, gameActivityClass));
			// Finishing right after the start removes the splash screen from the back stack.
			splash.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		int resourceId = this.getResources().getIdentifier("ml_splash", "layout", this.getPackageName()); 
		this.setContentView(resourceId);
		 
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);  
		aa.setRepeatMode(Animation.REVERSE);  
		aa.setRepeatCount(0);  
        // The alpha goes from 0 to 1 over 2000 ms with a repeat count of zero, so the reverse
        // repeat mode never comes into play.
        aa.setDuration(2000);
        
        resourceId = this.getResources().getIdentifier("ml_splash_img", "id", this.getPackageName());
        ImageView view = (ImageView)this.findViewById(resourceId);
        // Falls back to the first child of the shown layout when the image id is absent.
        if(view == null) {
            resourceId = this.getResources().getIdentifier("ml_splash_layout", "id", this.getPackageName());
            RelativeLayout layout = (RelativeLayout)this.findViewById(resourceId);
        	// That first child must be an ImageView, or the cast throws.
        	view = (ImageView)layout.getChildAt(0);
        }
        
        view.setAnimation(aa);
        aa.setAnimationListener(new SplashAnimationListener(this));
	}
}
