/*
 * Tests RewardVideo by calling its listener callbacks directly, as the ad network would, and
 * checks both the reply the game receives and the analytics events. setUp starts the activity and
 * creates a second RewardVideo. It issues a request for slot 5 while that object's own preload is
 * queued. Then it clears the stub ad's handler, so the load never completes and each test decides
 * how the request ends.
 */
package com.cytenix.xianerdai.fanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private MainActivity activity;
    private RewardVideo rewardVideo;

    @Before
    public void setUp() {
        activity = MainActivityTest.launch(true, true).get();
        // The game asks while the preload is in flight; the tests end that load, not the stand-in.
        rewardVideo = new RewardVideo(activity);
        showAd();
        // Only this ad's handler is cleared; work queued by the activity's own ad stays on the
        // looper.
        ReflectionHelpers.<Handler>getField(ad(), "handler").removeCallbacksAndMessages(null);
    }

    private void showAd() {
        GameAPI gameAPI = ReflectionHelpers.getField(activity, "gameAPI");
        // Every request uses slot 5, which is why events read AD_5_x.
        rewardVideo.showAd(new CallBack(MainActivityTest.engine(activity), "showAdResult"), 5, gameAPI);
    }

    private ATRewardVideoAd ad() {
        return ReflectionHelpers.getField(rewardVideo, "rewardedVideo");
    }

    private static List<String> adEvents() {
        List<String> events = MainActivityTest.logged("MobclickAgent");
        // Drops the first three entries, which assumes launch logged exactly launch2 to launch4.
        return events.subList(3, events.size());
    }

    @Test
    public void loadFailureReportsAnErrorAndTheNextRequestLoadsAndShows() {
        rewardVideo.onRewardedVideoAdFailed(new AdError("4001", "no fill", "", ""));
        assertEquals("showAdResult {\"error\":\"广告加载失败：no fill\"}", MainActivityTest.lastMessage());

        showAd();
        // No ad is ready after the failure, so this request logs 3suirq and starts a new load;
        // idling lets that load finish and the ad show.
        assertEquals(Arrays.asList("3suirq"), adEvents());
        MainActivityTest.idle();
        assertEquals("showAdResult {\"value\":\"\"}", MainActivityTest.lastMessage());
        assertEquals(Arrays.asList("3suirq", "hunu74", "AD_5_2"), adEvents());
    }

    @Test
    public void playFailureReportsAnErrorAndAd3() {
        rewardVideo.onRewardedVideoAdPlayFailed(new AdError("5001", "decode", "", ""), new ATAdInfo());

        assertEquals("showAdResult {\"error\":\"广告播放失败：decode\"}", MainActivityTest.lastMessage());
        // A play failure logs only AD_5_3, without hunu74.
        assertEquals(Arrays.asList("AD_5_3"), adEvents());
    }

    @Test
    public void closeWithoutTheRewardReportsAnErrorAndAd4ThenPreloads() {
        rewardVideo.onRewardedVideoAdPlayStart(new ATAdInfo());
        rewardVideo.onRewardedVideoAdClosed(new ATAdInfo());

        // The play started but onReward never came, so closing reports an error and logs AD_5_4.
        assertEquals("showAdResult {\"error\":\"需要看完视频广告才能获得奖励\"}", MainActivityTest.lastMessage());
        assertEquals(Arrays.asList("hunu74", "AD_5_4"), adEvents());
        // Idling completes the load started on close, so an ad is ready for the next request.
        MainActivityTest.idle();
        assertTrue(ad().isAdReady());
    }
}
