/*
 * Takes a link that the user typed or pasted and passes it to the download screen as the intent's
 * data URI. The only check made is that the trimmed text is not empty.
 */
package com.alvaza.AllDownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alvaza.AllDownloader.download.DownloadActivity;

/**
 * The main screen's content: a field for a link and a button that downloads it. MainActivity
 * calls onCreateOptionsMenu itself to add this fragment's gift and drawer items.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        final EditText link = (EditText) view.findViewById(R.id.link);
        view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops whitespace around a pasted link, so a field that holds only
                // whitespace counts as empty below.
                String url = link.getText().toString().trim();
                if (url.isEmpty()) {
                    Toast.makeText(getActivity(), "Paste a link first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uri.parse does no validation, so any non-empty text reaches DownloadActivity,
                // which uses it as the mission URL and takes the file name from its last path
                // segment.
                startActivity(new Intent(getActivity(), DownloadActivity.class).setData(Uri.parse(url)));
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }
}
