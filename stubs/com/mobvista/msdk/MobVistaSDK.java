package com.mobvista.msdk;

import java.util.Map;

/** Plain stand-in for the Mobvista ad SDK, which no registry serves: preloading does nothing. */
public class MobVistaSDK {
    public void preload(Map<String, Object> preloadMap) {
    }
}
