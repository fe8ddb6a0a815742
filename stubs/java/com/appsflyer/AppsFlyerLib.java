// Stand-in for the AppsFlyer SDK, written for this project: keeps each logged event in memory,
// where a test can read it; nothing is sent.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Each event as its values, with its name under the key "eventName". */
    public final List<Map<String, Object>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Null eventValues throw here, while the AppsFlyer SDK accepts a null map.
        Map<String, Object> event = new HashMap<>(eventValues);
        event.put("eventName", eventName);
        events.add(event);
    }
}
