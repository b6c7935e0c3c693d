package com.melredor.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen page's input above the soft keyboard: while the keyboard is up, the
 * page is shrunk to the part of the window it leaves visible.
 */
public class JSEditBoxUtils {
    private final View content;
    private int usableHeightPrevious;

    private JSEditBoxUtils(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // Expects the content frame to hold the page as its first child.
        this.content = frame.getChildAt(0);
        this.content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    public static void assistActivity(Activity activity) {
        // The instance is kept alive only by its layout listener.
        new JSEditBoxUtils(activity);
    }

    private void resize() {
        Rect visible = new Rect();
        this.content.getWindowVisibleDisplayFrame(visible);
        // The bottom of the visible frame counts as the usable height, measured from the top of
        // the window.
        int usableHeight = visible.bottom;
        // Global layout fires often, so an unchanged height skips the work.
        if (usableHeight == this.usableHeightPrevious) {
            return;
        }
        // For example, with a 2000-high window and a visible bottom at 1200, 800 > 500 and the
        // page becomes 1200 high. A bottom at 1900 gives 100 ≤ 500 and full height.
        int fullHeight = this.content.getRootView().getHeight();
        // The keyboard is taken to be up when it covers more than a quarter of the window.
        this.content.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        this.content.requestLayout();
        this.usableHeightPrevious = usableHeight;
    }
}
