/*
 * Entry point for game code: log passes an event key and its map straight to
 * ChannelS.getInstance().onEvent.
 */
package com.norbelor.sdk;

import android.content.Context;

import com.calsario.channel.ChannelS;

import java.util.Map;

public class HolaAnalysis {

    public interface GetUerIdListener {
        void onSuccess(String userId);
    }

    public static void log(Context context, String key, Map<String, String> map) {
        ChannelS.getInstance().onEvent(context, key, map);
    }
}
