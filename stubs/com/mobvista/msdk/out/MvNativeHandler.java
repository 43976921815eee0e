package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the Mobvista native ad handler, which no registry serves: a load delivers
 * one sample campaign per template later on the main looper, or an error while
 * {@link #failLoads} is set (for tests).
 */
public class MvNativeHandler {
    /** Test switch: every load fails while it is set. */
    public static boolean failLoads;

    private final Map<String, Object> properties;
    private final List<NativeListener.Template> templates = new ArrayList<>();
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<NativeListener.Template> templates) {
        StringBuilder sb = new StringBuilder();
        for (NativeListener.Template template : templates) {
            sb.append(sb.length() > 0 ? "," : "").append(template.type).append(':').append(template.count);
        }
        return sb.toString();
    }

    public void addTemplate(NativeListener.Template template) {
        templates.add(template);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failLoads) {
                    listener.onAdLoadError("no fill");
                    return;
                }
                int type = templates.isEmpty() ? 0 : templates.get(0).type;
                listener.onAdLoaded(Collections.singletonList(
                        new Campaign("Sample app", "Sample campaign for " + properties.get("unit_id"))), type);
            }
        });
    }

    /**
     * Only passes clicks to the listener, while Mobvista's registerView also opens the campaign's
     * target when the view is clicked.
     */
    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(campaign);
            }
        });
    }
}
