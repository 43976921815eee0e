package com.mobvista.msdk.out;

/** Stand-in for a Mobvista campaign (see MvNativeHandler): the texts an ad shows. */
public class Campaign {
    private final String appName;
    private final String appDesc;

    Campaign(String appName, String appDesc) {
        this.appName = appName;
        this.appDesc = appDesc;
    }

    public String getIconUrl() {
        return "";
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    /**
     * Always the same text here, while Mobvista gives each campaign's own call to action.
     */
    public String getAdCall() {
        return "Install";
    }
}
