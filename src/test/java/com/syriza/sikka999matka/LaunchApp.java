package com.syriza.sikka999matka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: opens the app under Robolectric as the launcher would, from the package's launch
 * intent, and prints what the screen holds. Its name keeps it out of the ordinary test run:
 * {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** Starts the activity that the package's launch intent names, as the launcher does. */
    static BridgeActivity launch() throws ClassNotFoundException {
        // The host's part: a device has a WebView package installed, whose version Capacitor checks.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // This is set before the activity is built, so the version check during setup sees it.
        ShadowWebView.setCurrentWebViewPackage(webView);

        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, which makes the next line
        // fail with a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails here with a ClassCastException if the launcher names something other
        // than an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume; the cast requires the
        // launcher activity to extend BridgeActivity.
        return (BridgeActivity) Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The URL that the Bridge told its WebView to load. */
    static String loadedUrl(Bridge bridge) {
        // Only the most recent loadUrl is kept.
        return shadowOf(bridge.getWebView()).getLastLoadedUrl();
    }

    /** The page that the Bridge's local server returns when the WebView asks for url. */
    static String page(Bridge bridge, String url) throws IOException {
        // A WebView asks for "https://localhost" as "https://localhost/".
        Uri asked = Uri.parse(url);
        Uri uri = asked.getPath().isEmpty() ? asked.buildUpon().path("/").build() : asked;
        // This is a plain main-frame GET with no headers and no gesture, as a first page load
        // would be.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The stream is closed even if reading fails.
        try (InputStream data = bridge.getLocalServer().shouldInterceptRequest(request).getData()) {
            // The page is decoded as UTF-8.
            return new String(data.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void start() throws Exception {
        BridgeActivity activity = launch();
        String url = loadedUrl(activity.getBridge());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("WebView loads: " + url);
        System.out.println(page(activity.getBridge(), url));
    }
}
