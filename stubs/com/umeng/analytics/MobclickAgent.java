// Stand-in for Umeng analytics: each event is written to android.util.Log under its tag.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, eventId + " " + map);
    }

    /**
     * Only writes to the log here; Umeng records the event and uploads it.
     */
    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }
}
