/*
 * Connects the game script to the native side. The constructor registers three handlers on the
 * engine by name, so they exist before startGame runs the game. showAd passes the game's message,
 * parsed as a number, to one shared RewardVideo, with replies sent under showAdResult. hideSplash
 * dismisses the splash held in MainActivity's static field. exitGame stops the engine and then
 * finishes the activity. In the other direction, the activity's back key and network changes are
 * passed to the game, and sendEventToken sends events to analytics.
 */
package com.cytenix.xianerdai.fanti;

import com.umeng.analytics.MobclickAgent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The bridge between the game and the native side: registers the game's calls on the engine and
 * passes native events to the game.
 */
class GameAPI {
    // The engine takes the game's files from config.preloadPath; nothing is fetched from here.
    private static final String GAME_URL = "http://game.local/game/index.html";

    private EgretNativeAndroid nativeAndroid;
    private MainActivity activity;
    private RewardVideo rewardVideo;

    public GameAPI(final EgretNativeAndroid nativeAndroid, final MainActivity activity) {
        this.nativeAndroid = nativeAndroid;
        this.activity = activity;
        this.rewardVideo = new RewardVideo(activity);

        nativeAndroid.setExternalInterface("showAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // parseInt throws NumberFormatException on a non-numeric message; the number shows
                // up in event names, so "1" leads to AD_1_2 in the tests.
                rewardVideo.showAd(new CallBack(nativeAndroid, "showAdResult"), Integer.parseInt(message), GameAPI.this);
            }
        });
        nativeAndroid.setExternalInterface("hideSplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Relies on the static mSplashDialog having been set by the activity; if it is
                // null, this call throws.
                MainActivity.mSplashDialog.hideSplash();
            }
        });
        nativeAndroid.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                nativeAndroid.exitGame();
                activity.finish();
            }
        });
    }

    public void startGame() {
        nativeAndroid.initialize(GAME_URL);
        // The engine's root layout replaces whatever content the activity showed, so it ends up as
        // the content view's only child.
        activity.setContentView(nativeAndroid.getRootFrameLayout());
    }

    public void onBackPressed() {
        nativeAndroid.callExternalInterface("onBackPressed", "");
    }

    public void onNetworkChanged(boolean connected) {
        // The game receives the text "true" or "false".
        nativeAndroid.callExternalInterface("onNetworkChanged", String.valueOf(connected));
    }

    public void sendEventToken(String token) {
        MobclickAgent.onEvent(activity, token);
    }
}
