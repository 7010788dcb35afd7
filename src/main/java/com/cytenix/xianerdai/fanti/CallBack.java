/*
 * Sends one reply to the game: a JSON object holding either a value or an error text, always under
 * the name fixed at construction.
 */
package com.cytenix.xianerdai.fanti;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

/**
 * The answer to one call of the game, sent back under the name the game listens on.
 */
class CallBack {
    private EgretNativeAndroid nativeAndroid;
    private String name;

    public CallBack(EgretNativeAndroid nativeAndroid, String name) {
        this.nativeAndroid = nativeAndroid;
        this.name = name;
    }

    public void returnValue(String value) {
        // quote escapes the text and wraps it in quotes, so returnValue("") sends {"value":""} and
        // text with quotes still gives valid JSON.
        nativeAndroid.callExternalInterface(name, "{\"value\":" + JSONObject.quote(value) + "}");
    }

    public void returnError(String message) {
        nativeAndroid.callExternalInterface(name, "{\"error\":" + JSONObject.quote(message) + "}");
    }
}
