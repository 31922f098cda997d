/*
 * Shows one menu item's content in a WebView, either a bundled HTML file read through
 * ContentReader or a remote URL. onCreate copies the item's flags from the intent into fields,
 * then takes one of two paths: it loads the local file, or it goes through onFileUpdate to
 * showUrlContent. For items with a geo flag, a 10-second fallback timer races a location lookup,
 * and the timer cancellation together with the shared isTimeOut flag decides which URL is loaded.
 * Back presses close a shown video first, then step back through WebView history, and only then
 * leave the activity.
 */
package com.telvozo.sjmediamir;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IPageLoadingListener;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.ContentReader;
import com.telvozo.sjmediamir.tools.DeviceDataHandler;
import com.telvozo.sjmediamir.tools.HtmlHelper;
import com.telvozo.sjmediamir.tools.LocationHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.VkSdkActivity;
import com.telvozo.sjmediamir.ui.web.CustomWebChromeClient;
import com.telvozo.sjmediamir.ui.web.CustomWebView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlActivity extends VkSdkActivity implements IPageLoadingListener,
                                                           IFileUpdateListener {

    private CustomWebView webView;
    private CustomWebChromeClient customWebChromeClient;
    private LinearLayout bottomLine;
    private String fileOrUrlName;
    private String alternativeUrl;
    /**
     * This default stays in place when the intent carries no item, so the local-file path is then
     * taken with a null file name.
     */
    private int internalOrExternal = Item.TYPE_HTML;
    private Item item;
    private boolean isOverview = false;
    private boolean isGeoPosition = false;
    private boolean isUseDeviceId = false;

    /**
     * The timer thread sets this just before loading the fallback URL. Once it is true, a location
     * that arrives later is ignored and does not replace the fallback page.
     */
    private boolean isTimeOut = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        webView = findViewById(R.id.web_view);
        bottomLine = findViewById(R.id.bottom_line);

        customWebChromeClient =
                new CustomWebChromeClient((ViewGroup) findViewById(R.id.video_layout), this);
        // The bottom line serves as a loading indicator until onPageLoaded reports progress 100.
        bottomLine.setVisibility(View.VISIBLE);
        item = getItemByIntent();
        if (item != null) {
            fileOrUrlName = item.getFileName();
            alternativeUrl = item.getAlternativeUrl();
            internalOrExternal = item.getType();
            isOverview = item.isOverview();
            isGeoPosition = item.isGeoLocation();
            isUseDeviceId = item.isUseDeviceId();
        }


        // Local HTML is tried first with false, so a file that is not there yet raises no error
        // dialog. Every other type goes through onFileUpdate, which calls configureElements(true)
        // and therefore ends in showUrlContent.
        if (internalOrExternal == Item.TYPE_HTML) {
            configureElements(false);
            updateScreenRootHtml(this);
        } else
            onFileUpdate(null, null, null);

        setWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        if (customWebChromeClient.isVideoShown())
            customWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.sendMetricsTree();
    }

    private void setWebView() {
        webView.setOverview(isOverview);
        webView.setWebChromeClient(customWebChromeClient);
    }

    /**
     * The flag only decides whether a missing local file shows an error dialog. For URL items it
     * has no effect.
     */
    private void configureElements(boolean isAfterDownloading) {
        if (internalOrExternal == Item.TYPE_HTML) {
            ContentReader contentReader = new ContentReader(this);
            String content = contentReader.getContent("html", fileOrUrlName);
            if (content == null) {
                if (isAfterDownloading)
                    new UserInterfaceHelper(this)
                            .showErrorDialog(getString(R.string.error_cant_download_please_repeat));
            } else {
                webView.setVisibility(View.VISIBLE);
                new HtmlHelper(this).loadFileContent(webView, fileOrUrlName, item);
            }
        } else
            showUrlContent(fileOrUrlName);
    }

    private void showUrlContent(String url) {
        if (!InternetConnection.hasInternetConnectivity(this)) {
            Toast.makeText(this, getString(R.string.error_no_internet_connection_on_web),
                          Toast.LENGTH_LONG)
                 .show();
            // Leaving the screen goes through onBackPressed, so a WebView that already has history
            // steps back instead of finishing the activity.
            onBackPressed();
        } else {
            webView.setVisibility(View.VISIBLE);
            if (isGeoPosition)
                loadWithGeoPosition(url);
            else
                loadUrl(url);
        }
    }
    /**
     * Two sources race here. If neither the cached fix nor the single update is delivered within
     * 10000 ms, the timer loads the page without coordinates and shows a toast.
     */
    private void loadWithGeoPosition(String url) {
        final Timer timer = new Timer();
        // Fall back to the URL without coordinates if no location arrives in time
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends once this has run.
                timer.cancel();
                // A finishing activity is skipped so nothing is loaded into a closing WebView.
                if (!isFinishing()) {
                    isTimeOut = true;
                    runOnUiThread(() -> {
                        // alternativeUrl is preferred when it is set; otherwise the original URL
                        // is loaded without lat/lon.
                        loadUrl(alternativeUrl == null ? fileOrUrlName : alternativeUrl);
                        Toast.makeText(HtmlActivity.this,
                                       getString(R.string.error_no_geo_position),
                                       Toast.LENGTH_LONG).show();
                    });

                }
            }
        }, 10000L);

        Location lastKnownLocation = new LocationHelper(HtmlActivity.this).getLastKnownLocation();
        // A cached fix is used immediately. Otherwise a single update is requested, and its
        // callback may arrive after the timer has already fired.
        if (lastKnownLocation != null)
            onLocationDefined(lastKnownLocation, url, timer);
        else
            new LocationHelper(HtmlActivity.this).requestSingleUpdate(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d("Location listener", "New Location: lat=" + String.valueOf(location
                            .getLatitude()) + " lon=" + String.valueOf(location.getLongitude()));
                    onLocationDefined(location, url, timer);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.d("Location listener", "Provider=" + provider + " Status=" + String.valueOf(status));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Log.d("Location listener", "Provider " + provider + " enabled");
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Log.d("Location listener", "Provider " + provider + " disabled");
                }
            });
    }

    private void loadUrl(String url) {
        if (isUseDeviceId) {
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.appendQueryParameter("deviceid", new DeviceDataHandler(this).getDeviceId("random"));
            String pushbotsId = Pushbots.sharedInstance().regID();
            if (pushbotsId != null && pushbotsId.length() > 0)
                uriBuilder.appendQueryParameter("pushbotsid", pushbotsId);

            String userId = SummaryUserData.getInstance(this).getId();
            if (userId != null && userId.length() > 0)
                uriBuilder.appendQueryParameter("userid", userId);

            url = uriBuilder.build().toString();
        }

        webView.loadUrl(url);
    }

    private void onLocationDefined(Location location, String url, Timer timer) {
        // Cancelling stops a fallback that is still pending, and purge drops the cancelled task
        // from the queue. If the fallback has already run, isTimeOut is true and the skip below
        // keeps the fallback page.
        timer.cancel();
        timer.purge();
        boolean mustSkip = (location == null) | isTimeOut;
        if (!mustSkip)
            loadUrl(addGeoPosition(url, location.getLatitude(), location.getLongitude()));
    }

    private String addGeoPosition(String url, Double lat, Double lon) {
        if (url == null)
            return "";

        boolean isCoordinateMissing = (lat == null) | ((lon == null));
        return isCoordinateMissing ? url : url + (url.contains("?") ? "&" : "?") + "lat=" + lat.toString() +
                               "&lon=" + lon.toString();
    }

    @Override
    public void onPageLoaded(boolean success, int progress) {
        // A failure only shows a toast and leaves the bottom line as it was. A success hides the
        // line at 100 and shows it again for any lower progress.
        if (!success)
            Toast.makeText(this, R.string.loading_error, Toast.LENGTH_LONG).show();
        else if (progress == 100)
            bottomLine.setVisibility(View.GONE);
        else
            bottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date date) {
        // The isFinishing check stops an update that arrives while the activity is closing from
        // loading content into it.
        if (!isFinishing())
            configureElements(true);
    }

    @Override
    public void onBackPressed() {
        // Pending tasks of the view are cancelled on every back press, including presses that only
        // close a video or go back in history.
        webView.cancelAsyncTasks();
        if (customWebChromeClient.isVideoShown())
            customWebChromeClient.onHideCustomView();
        else if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
