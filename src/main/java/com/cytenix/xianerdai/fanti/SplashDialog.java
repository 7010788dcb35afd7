/*
 * Full-screen dialog showing the splash layout. Because it is not cancelable, only hideSplash
 * removes it; showSplash and hideSplash just show and dismiss it.
 */
package com.cytenix.xianerdai.fanti;

import android.app.Dialog;
import android.content.Context;

/**
 * Full-screen splash shown from start-up until the game calls hideSplash. Back cannot cancel it.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash);
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void hideSplash() {
        dismiss();
    }
}
