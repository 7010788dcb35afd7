/*
 * Runs MainActivity under Robolectric against the engine, analytics and ad stubs, which write to
 * the log, so each test reads that log back to see what reached the game and analytics. launch
 * sets the device's OpenGL ES level and permission state before start-up. answer, press and idle
 * stand in for the permission dialog, key presses and the main looper. The tests cover the GL
 * check, the permission gate, the splash, lifecycle and receiver, the back key, network changes
 * and one rewarded video.
 */
package com.cytenix.xianerdai.fanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permissions the activity must request, in this order; answer reports grant results in
     * the same order.
     */
    static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /** Events for MobclickAgent, messages to the game for EgretNative. */
    static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Analytics lines are either a bare event id or an id followed by a space and a map,
            // so keeping the text before the first space leaves only the id.
            lines.add(tag.equals("MobclickAgent") ? item.msg.split(" ")[0] : item.msg);
        }
        return lines;
    }

    static String lastMessage() {
        List<String> messages = logged("EgretNative");
        // Throws IndexOutOfBoundsException if nothing has been sent to the engine yet.
        return messages.get(messages.size() - 1);
    }

    static ActivityController<MainActivity> launch(boolean glEs2, boolean granted) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0; the
        // stub's check passes only values of at least 0x20000, so false gives 0x10000 and a failed
        // check.
        info.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
        Application app = RuntimeEnvironment.getApplication();
        // This must be set before setup, because the activity checks the GL level during start-up.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        if (granted) {
            // Without this, both permissions stay denied and the activity has to request them.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // setup runs create, start, postCreate, resume and visible, so the returned controller
        // holds a fully started activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Delivers the permission dialog's answer the way the system does. */
    static void answer(MainActivity activity, int... grantResults) {
        // This is how the system delivers a permission result; Activity routes it to
        // onRequestPermissionsResult with request code 1. A grant result of 0 means granted and -1
        // means denied.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    static EgretNativeAndroid engine(MainActivity activity) {
        // Reads MainActivity's private nativeAndroid field by reflection, so renaming that field
        // breaks every test that uses it.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    static boolean press(MainActivity activity, int keyCode) {
        // Calls onKeyDown directly and returns whether the activity reports the key as handled.
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static void idle() {
        // Runs everything posted to the main looper, such as the ad stub's load and show and
        // delivery of the connectivity broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGameStarted(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // startGame makes the engine's view the content's first child.
        assertSame(engine(activity).getRootFrameLayout(), content.getChildAt(0));
        // The stub logs initialize together with the preload path, so this shows the game was
        // started from ./asset/game/.
        assertTrue(logged("EgretNative").toString().contains(" from ./asset/game/"));
        // These three ids appear in this order as start-up proceeds; only launch2 is logged while
        // the GL check fails or permissions are still pending.
        assertEquals(Arrays.asList("launch2", "launch3", "launch4"), logged("MobclickAgent"));
    }

    @Test
    public void launchShowsTheSplashAndStartsTheGame() {
        MainActivity activity = launch(true, true).get();

        assertGameStarted(activity);
        assertTrue(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void unsupportedDeviceShowsToastAndStartsNothing() {
        ActivityController<MainActivity> controller = launch(false, true);

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("launch2"), logged("MobclickAgent"));
        // No splash and no permission request: start-up stops right after the failed GL check.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionGateRequestsUntilGranted() {
        MainActivity activity = launch(true, false).get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Reporting that a rationale can be shown makes the activity treat a refusal as not final,
        // so it asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        // Two kinds of refusal: the first permission denied, and an empty result, as Android gives
        // when the request is interrupted. Each must lead to a new request with the same code and
        // list.
        for (int[] refused : new int[][]{{-1, 0}, {}}) {
            assertEquals(1, request.requestCode);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
            answer(activity, refused);
            // Arguments are evaluated left to right, so the old request is compared with the new
            // one before the assignment takes effect.
            assertNotSame(request, request = shadowOf(activity).getLastRequestedPermission());
        }
        assertEquals(Arrays.asList("launch2"), logged("MobclickAgent"));

        // Only the first permission has to be granted for the game to start; the second may stay
        // denied.
        answer(activity, 0, -1);
        assertGameStarted(activity);
    }

    @Test
    public void permissionDeniedForGoodEndsWithAToastAndBackTakesTheDefaultPath() {
        MainActivity activity = launch(true, false).get();

        // The game is not running yet, so Back is not sent to the engine; the true result comes
        // from the activity's default key handling.
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        answer(activity, -1, -1);
        // No rationale was set, so denying both is final: the activity shows a toast and finishes.
        assertEquals("Permission denied; grant it in Settings.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashStaysUpUntilTheGameHidesIt() {
        MainActivity activity = launch(true, false).get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertSame(MainActivity.mSplashDialog, splash);

        // Back on the splash does nothing because it is not cancelable, and granting the
        // permissions does not hide it either.
        splash.onBackPressed();
        answer(activity, 0, 0);
        assertTrue(splash.isShowing());

        // Only the game's own hideSplash call dismisses it.
        engine(activity).callFromGame("hideSplash", "");
        assertFalse(splash.isShowing());
    }

    @Test
    public void lifecycleReachesTheEngineAndDestroyUnregistersTheReceiver() {
        ActivityController<MainActivity> controller = launch(true, true);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Start-up registers exactly one connectivity receiver.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity).size());

        controller.pause();
        // The activity's pause and resume are forwarded to the engine, which logs them.
        assertEquals("pause", lastMessage());
        controller.resume();
        assertEquals("resume", lastMessage());

        controller.pause().stop().destroy();
        // Destroy must unregister the receiver, so no broadcast reaches a destroyed activity.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity).size());
    }

    @Test
    public void backKeyGoesToTheGameWhichMayExit() {
        MainActivity activity = launch(true, true).get();

        // Once the game runs, Back is sent to it as onBackPressed with an empty message, and
        // onKeyDown returns false.
        assertFalse(press(activity, KeyEvent.KEYCODE_BACK));
        assertEquals("onBackPressed ", lastMessage());
        // Other keys are not sent, so the last message is still the back press.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("onBackPressed ", lastMessage());
        // Back alone never closes the activity; only the game's exitGame call does.
        assertFalse(activity.isFinishing());

        engine(activity).callFromGame("exitGame", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkChangesReachTheGame() {
        MainActivity activity = launch(true, true).get();

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Robolectric starts with an active network, so the first broadcast reports true; clearing
        // the active network info makes the second report false.
        assertEquals("onNetworkChanged true", lastMessage());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("onNetworkChanged false", lastMessage());
    }

    // Job 9 too. No 3suirq: the ad preloaded at launch shows from the cache.
    @Test
    public void gameShowsARewardedVideoAndEventsReachAnalytics() {
        EgretNativeAndroid engine = engine(launch(true, true).get());

        engine.callFromGame("showAd", "1");
        // Nothing has been idled, so the first request is still pending and the second gets an
        // error reply at once.
        engine.callFromGame("showAd", "1");
        assertEquals("showAdResult {\"error\":\"广告调用过于频繁\"}", lastMessage());
        idle();
        // Idling runs the stub's show, which plays through with the reward, so the first request
        // succeeds with an empty value.
        assertEquals("showAdResult {\"value\":\"\"}", lastMessage());
        // The 1 in AD_1_2 is the number the game sent; a test sending 5 sees AD_5_2.
        assertEquals(Arrays.asList("launch2", "launch3", "launch4", "hunu74", "AD_1_2"), logged("MobclickAgent"));
    }
}
