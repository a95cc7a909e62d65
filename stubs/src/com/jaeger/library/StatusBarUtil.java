/*
 * Stand-in for Jaeger's StatusBarUtil (com.jaeger.statusbarutil, not served by Maven): the three
 * static calls the app makes, done with the android.view.Window APIs (API 21+).
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /** Alpha of the dark veil a translucent status bar keeps over the content. */
    private static final int TRANSLUCENT_ALPHA = 112;

    /** Solid status bar of the given colour; the content stays below it. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility()
                        & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        window.setStatusBarColor(color);
    }

    /** The content is drawn under a half-transparent status bar. */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(TRANSLUCENT_ALPHA, 0, 0, 0));
    }

    /**
     * As setTranslucent, so a header image shows under the status bar, and moves needOffsetView
     * (the bar's content, e.g. a toolbar) down by the status-bar height so it stays visible.
     */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        setTranslucent(activity);
        if (needOffsetView != null
                && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            lp.topMargin += statusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}
