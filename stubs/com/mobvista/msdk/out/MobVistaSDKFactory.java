package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/** Stand-in for the Mobvista SDK's factory (see MvNativeHandler). */
public class MobVistaSDKFactory {
    private static final MobVistaSDK sdk = new MobVistaSDK();

    public static MobVistaSDK getMobVistaSDK() {
        return sdk;
    }
}
