/*
 * Robolectric tests of the download flow. The Download button passes the link typed on the main
 * screen to DownloadActivity, which saves the file from the FeedServer into the folder chosen in
 * SettingsActivity and reports each download as a list row. Rows read name - done, N bytes on
 * success and name - error CODE on failure, so the helpers wait on the last row and compare it.
 * The media-scan broadcast, the empty-link toast and the share screen's text are also covered.
 */
package com.alvaza.AllDownloader.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaza.AllDownloader.MainActivity;
import com.alvaza.AllDownloader.R;
import com.alvaza.AllDownloader.ShareActivity;
import com.alvaza.AllDownloader.TestSupport;
import com.alvaza.AllDownloader.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends TestSupport {

    /** Types the link on the main screen, taps Download and opens the screen it starts, once its download ended. */
    private DownloadActivity download(String link) throws Exception {
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.link)).setText(link);
        main.findViewById(R.id.download).performClick();
        // Robolectric only records the started intent, so it is fed to a new DownloadActivity by
        // hand; the wait ends when the newest row reports done or error.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, nextStartedActivity()).setup().get();
        waitFor(() -> lastRow(activity).matches(".* - (done|error).*"));
        return activity;
    }

    private static String lastRow(DownloadActivity activity) {
        // The screen's only content view is its list; the newest row is the adapter's last item.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (String) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    @Test
    public void linkIsDownloadedIntoTheFolderSetInSettingsAndScanned() throws Exception {
        startServer("DE");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText path = (EditText) settings.findViewById(R.id.download_path);
        // With nothing saved, the path field shows the public Downloads directory; saving a folder
        // under the temp root finishes the settings screen.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                path.getText().toString());
        File folder = new File(tmp.getRoot(), "mine");
        path.setText(folder.getPath());
        settings.findViewById(R.id.save).performClick();
        assertTrue(settings.isFinishing());

        DownloadActivity activity = download("https://files.example/sample.txt");
        // The saved copy must equal the served sample.txt byte for byte; with 12 bytes served, the
        // row would read sample.txt - done, 12 bytes.
        byte[] served = Files.readAllBytes(new File(data, "sample.txt").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(folder, "sample.txt").toPath()));
        assertEquals("sample.txt - done, " + served.length + " bytes", lastRow(activity));
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        // The latest broadcast asks the media scanner to index the saved file through its file
        // URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + folder.getPath() + "/sample.txt", scan.getDataString());
    }

    @Test
    public void linkThatAnswers404ShowsAnErrorAndIsNotScanned() throws Exception {
        startServer("DE");
        DownloadActivity activity = download("https://files.example/missing.bin");
        // The 404 status shows up as the error code, and no scan broadcast is sent for the missing
        // file.
        assertEquals("missing.bin - error 404", lastRow(activity));
        assertTrue(shadowOf(activity).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void unreachableServerShowsAnIoError() throws Exception {
        startServer("DE");
        // With the server stopped, the connection fails, which the row shows as error -1; server
        // is set to null so the teardown does not stop it again.
        server.stop();
        server = null;
        assertEquals("sample.txt - error -1", lastRow(download("https://files.example/sample.txt")));
    }

    @Test
    public void emptyLinkStartsNothing() throws Exception {
        startServer("DE");
        MainActivity main = launch();
        // Tapping Download with an empty field starts no activity and shows a toast instead.
        main.findViewById(R.id.download).performClick();
        assertNull(nextStartedActivity());
        assertEquals("Paste a link first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenShowsTheInvitationWithTheStoreLink() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // ShareActivity's content is a single TextView holding the invitation with the store link.
        TextView text = (TextView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Install this cool application:\n\nhttps://play.google.com/store/apps/details?id=com.alvaza.AllDownloader",
                text.getText().toString());
    }
}
