/*
 * Nests a type-and-count Template and the native ad callbacks.
 */
package com.mobvista.msdk.out;

import java.util.List;

/** Stand-in for the Mobvista SDK's native ad listener types (see MvNativeHandler). */
public interface NativeListener {

    class Template {
        final int type;
        final int count;

        public Template(int type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);
        void onAdLoadError(String message);
        void onAdClick(Campaign campaign);
        void onAdFramesLoaded(List<Frame> frames);
        void onLoggingImpression(int adsourceType);
    }
}
