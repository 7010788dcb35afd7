/*
 * Manages one rewarded-video ad placement for the game. The constructor starts a background
 * preload. showAd stores one pending callback, then either shows a ready ad or waits for a load to
 * finish and shows it on arrival. The listener methods settle that callback at most once:
 * returnValue when the ad closes after a reward, returnError on a load or play failure or on a
 * close without a reward. reset then clears the state and preloads the next ad. isPreLoad decides
 * whether a finished load is only cached or shown at once.
 */
package com.cytenix.xianerdai.fanti;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

class RewardVideo implements ATRewardVideoListener {
    private final String TAG = "GameAPI";
    private ATRewardVideoAd rewardedVideo;
    /**
     * isLoading is true while a load is pending. isPreLoad is true when the current load should
     * only fill the cache.
     */
    private Boolean isLoading = true;
    private Boolean isPreLoad = true;

    private int adId;

    private MainActivity mainActivity;

    private CallBack callBack; // 回调函数

    /**
     * Set by onReward, read when the ad closes, and cleared by reset.
     */
    private Boolean hasReward = false; // 是否有奖励

    private GameAPI gameAPI;

    public RewardVideo(MainActivity activity) {
        String mAdUnitId = "YOUR_PLACEMENT_ID";

        this.mainActivity = activity;
        // 初始化视频广告
        rewardedVideo = new ATRewardVideoAd(activity, mAdUnitId);
        // 设置广告回调
        rewardedVideo.setAdListener(this);
        // 预加载视频广告
        isPreLoad = true;
        isLoading = true;
        Log.i(TAG, "游戏启动，开始预加载视频广告文件");
        rewardedVideo.load();
    }

    public void showAd(CallBack callBack, int adId, GameAPI gameAPI) {
        Log.i(TAG, "请求展示广告");
        // A non-null callBack means an earlier request is still unsettled. The new caller gets an
        // error and the pending callback is kept.
        if (this.callBack != null) {
            Log.e(TAG, "广告正在展示中，可能是调用请求没做约束");
            callBack.returnError("广告调用过于频繁");
            return;
        }

        Log.i(TAG, "准备展示广告");

        this.adId = adId;
        this.gameAPI = gameAPI;

        this.callBack = callBack;

        // 是否有广告可以展示
        if (rewardedVideo.isAdReady()) {
            Log.i(TAG, "当前视频广告已经加载完毕，使用缓存的视频广告进行展示");
            rewardedVideo.show(mainActivity);
            return;
        }

        // Clearing isPreLoad makes the next onRewardedVideoAdLoaded show the ad instead of caching
        // it. This covers both a load already in flight and a new one started here.
        isPreLoad = false;
        // 如果广告没有准备好，并且没有加载中，就调用加载广告
        if (isLoading) {
            Log.i(TAG, "当前视频广告正在加载中，等待加载完毕回调触发");
        } else {
            Log.i(TAG, "当前没有预加载的视频广告，立即进行加载");
            isLoading = false;
            gameAPI.sendEventToken("3suirq");
            rewardedVideo.load();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "视频广告文件加载成功");
        isLoading = false;
        if (isPreLoad) {
            Log.i(TAG, "当前视频广告是预加载的，不进行展示");
        } else {
            Log.i(TAG, "当前视频广告不是预加载的，立即进行展示");
            rewardedVideo.show(mainActivity);
        }
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        Log.e(TAG, "视频广告文件加载失败，code：" + adError.getCode() + "，message：" + adError.getDesc() +
                ", platformCode：" +  adError.getPlatformCode() + ", platformMSG：" +  adError.getPlatformMSG());
        // With isLoading false, the next showAd starts a fresh load instead of waiting.
        isLoading = false;
        if (callBack != null) {
            callBack.returnError("广告加载失败：" + adError.getDesc());
            callBack = null;
        }
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
        Log.i(TAG, "视频广告开始播放");
        gameAPI.sendEventToken("hunu74");
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
        Log.i(TAG, "视频广告播放完毕");
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
        Log.e(TAG, "视频广告文件加载失败，code：" + adError.getCode() + "，message：" + adError.getDesc() +
                ", platformCode：" +  adError.getPlatformCode() + ", platformMSG：" +  adError.getPlatformMSG());
        if (callBack != null) {
            // The token embeds adId. For example, adId 5 yields AD_5_3 on a play failure, AD_5_2
            // on a rewarded close and AD_5_4 on an unrewarded close.
            gameAPI.sendEventToken("AD_" + this.adId + "_3");
            callBack.returnError("广告播放失败：" + adError.getDesc());
            callBack = null;
        }
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
        Log.i(TAG, "视频广告被关闭");
        if (callBack == null) {
            Log.e(TAG, "视频广告被关闭，但没有回调函数");
        } else {
            // onReward arrives before the close only if the reward was earned, so a close without
            // it fails the request.
            if (hasReward) {
                // 广告完成，给与奖励
                callBack.returnValue("");
                gameAPI.sendEventToken("AD_" + this.adId + "_2");
            } else {
                // 本该按点击返回，因为没有奖励，就相当于广告没展示完
                callBack.returnError("需要看完视频广告才能获得奖励");
                gameAPI.sendEventToken("AD_" + this.adId + "_4");
            }
        }
        // Runs even without a pending callback, so every close reopens showAd and starts the next
        // preload.
        reset();
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
        Log.i(TAG, "视频广告被点击");
    }

    @Override
    public void onReward(ATAdInfo adInfo) {
        hasReward = true;
    }

    private void reset() {
        callBack = null;
        // Back in preload mode, the load started below is cached rather than shown.
        isLoading = isPreLoad = true;
        hasReward = false;
        rewardedVideo.load();
    }
}
