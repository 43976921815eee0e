/*
 * Download listener that acts only on completion: it asks the media scanner to index the saved
 * file. Progress and error callbacks do nothing.
 */
package com.alvaza.AllDownloader.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import us.shandian.giga.get.DownloadMission;

class DownloadListener implements DownloadMission.MissionListener {
    DownloadMission mMission;
    Context mContext;

    public DownloadListener(Context context, DownloadMission mission) {
        mMission = mission;
        mContext = context;
    }

    @Override
    public void onProgressUpdate(long done, long total) {
    }

    @Override
    public void onFinish() {

        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mMission.location + "/" + mMission.name)));
    }

    @Override
    public void onError(int errCode) {
    }
}
