/*
 * Downloads one URL to a file with HttpURLConnection, starting a new thread on each start call and
 * copying the body in 8 KiB chunks. Progress and the outcome are written to public volatile fields
 * that can be polled, and are also posted to the main looper, where every listener is called in
 * the order it was added. A completed run posts onFinish; an HTTP or IO failure posts onError
 * instead.
 */
package us.shandian.giga.get;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One download of url into the file name in the folder location. It runs on its own thread and
 * tells its listeners of progress and of the end on the main thread. errCode is 0 until an HTTP
 * error (the status) or an IO failure (ERROR_IO) ends the mission.
 */
public class DownloadMission {
    /**
     * Negative, so it can never equal an HTTP status passed to fail.
     */
    public static final int ERROR_IO = -1;

    public interface MissionListener {
        void onProgressUpdate(long done, long total);
        void onFinish();
        void onError(int errCode);
    }

    public final String url;
    public final String name;
    public final String location;
    /**
     * Volatile because the download thread writes these fields while the main thread reads them,
     * for example in DownloadActivity's rows.
     */
    public volatile long done;
    public volatile long length = -1;
    public volatile boolean finished;
    public volatile int errCode;
    /**
     * Not synchronised; it is read only on the main thread inside posted runnables, so it is to be
     * changed there too.
     */
    private final List<MissionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadMission(String url, String name, String location) {
        this.url = url;
        this.name = name;
        this.location = location;
    }

    public void addListener(MissionListener listener) {
        listeners.add(listener);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            int status = c.getResponseCode();
            // Any 2xx passes (200 / 100 = 2, and 206 as well); 404 gives 4 and ends the mission
            // with errCode 404.
            if (status / 100 != 2) {
                fail(status);
                return;
            }
            // getContentLength returns -1 when the server sends no length or the length does not
            // fit in an int, so the length stays unknown in both cases.
            length = c.getContentLength();
            File folder = new File(location);
            // The result is not checked; if the folder still cannot be used, opening the file
            // throws and the mission fails with ERROR_IO.
            folder.mkdirs();
            try (InputStream in = c.getInputStream();
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // A copy is taken because done keeps growing; each posted runnable reports the
                    // total reached after its own chunk.
                    final long doneNow = done;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (MissionListener listener : listeners) listener.onProgressUpdate(doneNow, length);
                        }
                    });
                }
            }
            // Set before posting, so a listener that reads the mission in onFinish already sees
            // finished as true.
            finished = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (MissionListener listener : listeners) listener.onFinish();
                }
            });
        } catch (IOException e) {
            // A malformed URL string also ends up here, since MalformedURLException is an
            // IOException.
            fail(ERROR_IO);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void fail(final int code) {
        // Set on the calling thread before the post, so anyone polling sees the error even before
        // the listeners run.
        errCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MissionListener listener : listeners) listener.onError(code);
            }
        });
    }
}
