/*
 * Shows a selectable invitation text that the user can copy, built from the running package name.
 */
package com.alvaza.AllDownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the invitation that the drawer's Share sends, with this app's store link.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextIsSelectable(true);
        // getPackageName gives the installed id, so the link always matches this build's package
        // without a hard-coded id.
        text.setText("Install this cool application:\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        setContentView(text);
    }
}
