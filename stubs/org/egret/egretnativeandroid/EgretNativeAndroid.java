// Stand-in for the Egret Native engine. It renders nothing: it keeps the game's call handlers,
// writes each message to the game and each lifecycle step to android.util.Log under its tag, and
// callFromGame plays the game script's part.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS, disableNativeRender, clearCache, immersiveMode, useCutout;
        public int fpsLogTime, loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Activity activity;
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        this.rootFrameLayout = new FrameLayout(activity);
    }

    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Only logs the url and preloadPath here; the real engine loads and runs the game.
     */
    public void initialize(String url) {
        Log.i(TAG, "initialize " + url + " from " + config.preloadPath);
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        interfaces.put(name, handler);
    }

    /**
     * Only logs here; the real engine delivers the message to the game script.
     */
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    /**
     * Not part of the real engine; a name that was never registered throws NullPointerException.
     */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /**
     * pause, resume and exitGame only log here; the real engine pauses, resumes or stops the game.
     */
    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
