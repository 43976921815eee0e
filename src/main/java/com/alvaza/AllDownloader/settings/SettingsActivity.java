/*
 * Stores the download folder as a single string in the default shared preferences.
 * getDownloadFolder is the only way it is read, both to fill the edit field and when the download
 * screen starts a mission.
 */
package com.alvaza.AllDownloader.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvaza.AllDownloader.R;

/**
 * Holds the folder that downloads are saved in; by default the public Downloads folder.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String KEY_DOWNLOAD_PATH = "download_path";

    public static String getDownloadFolder(Context context) {
        // The default is computed on every call and never written, so until the user saves, the
        // folder follows the platform's public Downloads path.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DOWNLOAD_PATH,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final EditText path = (EditText) findViewById(R.id.download_path);
        path.setText(getDownloadFolder(this));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so the next getDownloadFolder call already sees the new path.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putString(KEY_DOWNLOAD_PATH, path.getText().toString().trim()).apply();
                Toast.makeText(SettingsActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
