package com.onesignal;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the OneSignal push SDK, which no registry serves: tags are kept, not sent. */
public class OneSignal {
    /** The tags sent in this process, by key. */
    public static final Map<String, String> tags = new HashMap<>();

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }
}
