/*
 * Checks under Robolectric that launching the package opens MainActivity with its WebView loading
 * the bundled page from the local server, and that the FileProvider maps only the cache directory
 * to URIs. The first test calls LaunchApp's helpers in order: launch, then read the loaded URL,
 * then fetch that URL's page.
 */
package com.syriza.sikka999matka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String AUTHORITY = "com.syriza.sikka999matka.fileprovider";

    @Test
    public void launcherOpensMainActivityShowingTheBundledWebApp() throws Exception {
        BridgeActivity activity = LaunchApp.launch();
        Bridge bridge = activity.getBridge();

        assertTrue(activity instanceof MainActivity);
        assertEquals("https://localhost", LaunchApp.loadedUrl(bridge));
        // The page is fetched from the Bridge's local server, so the title and Capacitor script
        // checked below come from the served bundle.
        String page = LaunchApp.page(bridge, LaunchApp.loadedUrl(bridge));
        assertTrue(page, page.contains("<title>sikka999matka</title>"));
        assertTrue(page, page.contains("window.Capacitor"));
        assertEquals("sikka999matka", activity.getString(R.string.app_name));
    }

    @Test
    public void fileProviderSharesTheAppsCacheOnly() {
        Context context = RuntimeEnvironment.getApplication();

        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(context.getCacheDir(), "photo.jpg"));
        // A cache file maps under the "cache" segment.
        assertEquals("content://" + AUTHORITY + "/cache/photo.jpg", uri.toString());
        File outside = new File(context.getDataDir(), "databases/app.db");
        // A data-directory file outside any shared root makes getUriForFile throw instead of
        // returning a URI.
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context, AUTHORITY, outside));
    }
}
