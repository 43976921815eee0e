/*
 * Keeps one list of download missions for the whole process and shows each as a text row. Every
 * listener callback rebuilds all the rows from the missions' current fields.
 */
package com.alvaza.AllDownloader.download;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvaza.AllDownloader.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import us.shandian.giga.get.DownloadMission;

/**
 * Lists this run's downloads with their progress or state. Started with a link as its data, it
 * adds a mission for that link, saved in the download folder set in Settings.
 */
public class DownloadActivity extends AppCompatActivity implements DownloadMission.MissionListener {
    /**
     * Static, so missions outlive this activity and each new instance lists every mission started
     * earlier in the process.
     */
    static final List<DownloadMission> missions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        setContentView(list);

        Uri link = getIntent().getData();
        // The savedInstanceState check stops a recreated activity, for example after rotation,
        // from starting the same link a second time.
        if (link != null && savedInstanceState == null) {
            String name = link.getLastPathSegment();
            // A link with no path, such as a bare host, has no last segment, so the file falls
            // back to a fixed name.
            if (name == null) name = "download";
            DownloadMission mission = new DownloadMission(link.toString(), name, SettingsActivity.getDownloadFolder(this));
            mission.addListener(new DownloadListener(this, mission));
            mission.addListener(this);
            missions.add(mission);
            mission.start();
        }
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (DownloadMission mission : missions) {
            String state;
            // An error takes precedence over finished, and an unknown length (-1 or 0) leaves out
            // the total: with done 500 and length 2000 the row reads "500 of 2000 bytes", and with
            // length -1 it reads "500 bytes".
            if (mission.errCode != 0) state = "error " + mission.errCode;
            else if (mission.finished) state = "done, " + mission.done + " bytes";
            else state = mission.done + (mission.length > 0 ? " of " + mission.length : "") + " bytes";
            adapter.add(mission.name + " - " + state);
        }
    }

    @Override
    public void onProgressUpdate(long done, long total) {
        refresh();
    }

    @Override
    public void onFinish() {
        refresh();
    }

    @Override
    public void onError(int errCode) {
        refresh();
    }
}
