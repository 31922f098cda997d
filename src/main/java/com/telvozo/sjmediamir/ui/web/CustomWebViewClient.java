/*
 * Intercepts link navigation and resource requests for the app's WebViews.
 * shouldOverrideUrlLoading always consumes the URL. tel: links start a phone action; with no
 * connectivity, a URL that is not an existing local file only produces a toast; a link equal to
 * previousUrl triggers goBack; anything else loads through the view's own loadUrl. Requests under
 * the app's local files directory first wait for an AsyncUpdateFile to finish before default
 * loading proceeds, and running tasks are tracked so cancelAsyncTasks can stop them. previousUrl
 * is updated from history callbacks and from setLastUrl.
 */
package com.telvozo.sjmediamir.ui.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.HtmlHelper;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomWebViewClient extends WebViewClient {
    private Context context;
    private static String FILES_PATH;
    private String previousUrl;

    /**
     * A copy-on-write list lets cancelAsyncTasks iterate while shouldInterceptRequest, which
     * WebView calls off the main thread, adds and removes entries.
     */
    private List<AsyncUpdateFile> asyncUpdateFiles = new CopyOnWriteArrayList<>();

    public CustomWebViewClient(Context context) {
        this.context = context;
        if (FILES_PATH == null) {
            FileManager fileManager = new FileManager(context);
            FILES_PATH = "file://" + fileManager.makeUriFromStr("").getPath() + "/";
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean isOfflineFile = url.startsWith("file://") && new File(url.replace("file://", "")).exists();

        log("page override url loading: " + url);

        if (url.startsWith("tel:")) {
            String phone = url.replace("tel:", "");
            if (webView instanceof CustomWebView) {
                ((CustomWebView) webView).getMetricsTree().addElement(context.getString(R.string.calling) + " " + phone);
            }

            Item item = new Item();
            item.setType(Item.TYPE_PHONE);
            item.setPhone(phone);
            new OnClickHelper(context, item).doListenerActions();

        } else if (!InternetConnection.hasInternetConnectivity(context) & !isOfflineFile) {
            Toast.makeText(context, context.getString(R.string.error_no_internet_connection_on_web), Toast.LENGTH_LONG).show();
        } else {
            // Clicking a link to the last visited URL is treated as going back. The view's goBack,
            // which also pops the metrics tree, runs instead of a fresh load.
            boolean isBackUrl = url.equals(previousUrl);
            if (!isBackUrl) {
                webView.loadUrl(url);
            } else {
                webView.goBack();
            }
        }


        // Always true, so WebView never loads these URLs itself; every load goes through the
        // branches above.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        log("page intercept resource: " + url);

        if (url.startsWith(FILES_PATH)) {
            String filePath = url.replaceFirst(FILES_PATH, "");
            // Limit 2 splits off only the first folder: "menu/page.html" gives "menu" and
            // "page.html", and "a/b/c.png" gives "a" and "b/c.png". A bare "page.html" becomes the
            // empty folder plus "page.html".
            String[] folderAndPath = filePath.split("/", 2);
            if (folderAndPath.length == 1) {
                folderAndPath = new String[]{"", folderAndPath[0]};
            }

            AsyncUpdateFile asyncUpdateFile = new AsyncUpdateFile(context, folderAndPath[0], folderAndPath[1], null);
            asyncUpdateFiles.add(asyncUpdateFile);
            asyncUpdateFile.execute();

            try {
                // Blocks this request until the update finishes, so the default loading below
                // starts only afterwards. Any exception is just printed and loading continues.
                asyncUpdateFile.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            asyncUpdateFiles.remove(asyncUpdateFile);

        }
        // Delegates to the default WebViewClient implementation, which returns null so WebView
        // fetches the resource normally.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        log("page resource: " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // Keeps the most recent history URL for the back-navigation check in
        // shouldOverrideUrlLoading.
        previousUrl = url;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        log("new page: " + url);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        log("page finished: " + url);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("onReceivedError", String.valueOf(errorCode) + " " + description + " " + failingUrl);
        // Steps back from the failing page, then shows the error HTML with a null base URL, so
        // CustomWebView does not add it to the metrics tree.
        view.goBack();
        HtmlHelper htmlHelper = new HtmlHelper(context);
        String htmlCode = htmlHelper.getErrorHtmlCode();
        view.loadDataWithBaseURL(null, htmlCode, "text/html", "UTF-8", null);
    }

    public void setLastUrl(WebView webView){
        WebBackForwardList history = webView.copyBackForwardList();
        previousUrl = history.getCurrentItem().getOriginalUrl();
    }

    public void cancelAsyncTasks(){
        for (AsyncUpdateFile asyncUpdateFile: asyncUpdateFiles){
            asyncUpdateFile.cancel();
        }
        asyncUpdateFiles.clear();
    }

    private void log(String message) {
        Log.d("web view", message);
    }
}
