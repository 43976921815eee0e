package com.mobvista.msdk.out;

/** Stand-in for a Mobvista ad frame (see MvNativeHandler); never delivered. */
public class Frame {
}
