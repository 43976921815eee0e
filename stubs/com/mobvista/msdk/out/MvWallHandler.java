package com.mobvista.msdk.out;

import android.app.AlertDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the Mobvista app wall, which no registry serves: the wall is a dialog naming its unit. */
public class MvWallHandler {
    private final Map<String, Object> properties;
    private final Context context;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        new AlertDialog.Builder(context).setTitle("App wall")
                .setMessage("Sample app wall for " + properties.get("unit_id")).show();
    }
}
