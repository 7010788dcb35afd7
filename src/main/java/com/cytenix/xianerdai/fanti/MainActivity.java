/*
 * Launches a native game runtime inside this activity and starts the game once the phone-state and
 * storage permissions are both granted. onCreate builds the EgretNativeAndroid runtime, configures
 * it and shows a splash. It then either runs the start path at once or requests the permissions,
 * in which case onRequestPermissionsResult runs the same start path on grant. The start path
 * creates gameAPI, registers a network receiver that reports to it, and calls startGame. gameAPI
 * stays null until then, and onKeyDown checks for that. Pause and resume are forwarded to the
 * runtime, and onDestroy unregisters the receiver only if it was registered.
 */
package com.cytenix.xianerdai.fanti;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainActivity extends Activity {
    /**
     * Public and static, so the splash dialog can be reached without a reference to this activity;
     * each onCreate replaces it.
     */
    public static SplashDialog mSplashDialog;
    private final String TAG = MainActivity.class.getSimpleName();
    private EgretNativeAndroid nativeAndroid;

    private BroadcastReceiver networkChangeReceiver;
    /**
     * Stays null until the start path has run, so the back key and the network receiver must only
     * use it after that.
     */
    private GameAPI gameAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch2, launch3 and launch4 analytics events mark three stages: before the runtime
        // is built, once permissions are confirmed, and after startGame returns.
        Map<String, Object> params2 = new HashMap<String, Object>();
        params2.put("step", "launch2");
        MobclickAgent.onEventObject(this, "launch2", params2);
        this.nativeAndroid = new EgretNativeAndroid(this);

        // Returning here skips the splash, the permission request and the game start, so only the
        // toast is shown.
        if (!this.nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 设置调试模式，发布时请改为false
         * Set debug mode, please set to false when publish.
         */
        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.disableNativeRender = false;

        this.nativeAndroid.config.clearCache = false;  //是否清除游戏文件下载缓存，测试模式下可开启
        this.nativeAndroid.config.loadingTimeout = 0;  //设置启动超时
        this.nativeAndroid.config.immersiveMode = true;
        this.nativeAndroid.config.useCutout = true;
        this.nativeAndroid.config.preloadPath = "./asset/game/";

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        try {
            // Both permissions must already be granted. If either is missing, both are requested
            // together with request code 1, and onRequestPermissionsResult handles the answer.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("[Robin] - 授权成功！！！！！！！！！！！！！！！！！！！！！！！！！！！");
                Map<String, Object> params3 = new HashMap<String, Object>();
                params3.put("step", "launch3");
                MobclickAgent.onEventObject(this, "launch3", params3);

                // gameAPI must exist before checkNetwork registers the receiver.
                // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can fire right after
                // registration and will call gameAPI.
                gameAPI = new GameAPI(nativeAndroid, this);
                // 检测网络环境
                checkNetwork();

                gameAPI.startGame();
                Map<String, Object> params4 = new HashMap<String, Object>();
                params4.put("step", "launch4");
                MobclickAgent.onEventObject(this, "launch4", params4);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);

            }
        } catch (Exception e) {
            // Any exception from the checks or the start path falls back to requesting both
            // permissions again.
            System.out.println("[Robin] - 授权失败！！！！！！！！！！！！！！！！！！！！！！！！！！！");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] decides, which is READ_PHONE_STATE by request order. An empty
        // result, which comes from an interrupted request, or a denial that still allows a
        // rationale asks again. A denial that allows no rationale toasts and finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Map<String, Object> params3 = new HashMap<String, Object>();
            params3.put("step", "launch3");
            MobclickAgent.onEventObject(this, "launch3", params3);

            gameAPI = new GameAPI(nativeAndroid, this);
            // 检测网络环境
            checkNetwork();
            
            gameAPI.startGame();
            Map<String, Object> params4 = new HashMap<String, Object>();
            params4.put("step", "launch4");
            MobclickAgent.onEventObject(this, "launch4", params4);
        } else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // Permission Denied
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);
        } else {
            // Denied for good: a new request would be refused at once.
            Toast.makeText(this, "Permission denied; grant it in Settings.", Toast.LENGTH_LONG).show();
            // After finish, onDestroy finds no receiver registered and skips unregisterReceiver.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume mirrors this, so the runtime follows the activity lifecycle.
        this.nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Once the game has started, Back is routed to gameAPI and super is not called, so the
        // default handling does not close the activity. Before that, Back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && gameAPI != null) {
            gameAPI.onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 可以通过监听网络这个行为变化，在网络发生变化的时候把状态传给JS，进而调整游戏逻辑
    private void checkNetwork() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.networkChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the activity's system service. A null active network, as when offline,
                // counts the same as an unavailable network and reports false.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    gameAPI.onNetworkChanged(true);
                } else {
                    gameAPI.onNetworkChanged(false);
                }
            }
        };
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // 未授权或不支持 OpenGL ES 时接收器从未注册
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        super.onDestroy();
    }
}
