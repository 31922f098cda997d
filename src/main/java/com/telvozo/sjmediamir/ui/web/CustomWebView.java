/*
 * A WebView that configures itself for the app's pages and records navigation in a MetricsTree.
 * Each constructor computes htmlPath, the URI of the local "html" folder with a trailing slash,
 * then calls init(), which installs CustomWebViewClient, the "SJ" JavaScript bridge and the
 * settings. Every loadUrl and every non-null loadDataWithBaseURL base is added to the tree with
 * htmlPath stripped off. goBack pops the tree and resyncs the client before navigating.
 * sendMetricsTree reports the collected tree as JSON to YandexMetrica.
 */
package com.telvozo.sjmediamir.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvozo.sjmediamir.models.metrics_tree.MetricsTree;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.HtmlHelper;
import com.yandex.metrica.YandexMetrica;

import org.json.JSONObject;

public class CustomWebView extends WebView {
    private CustomWebViewClient customWebViewClient;
    private String htmlPath;
    private MetricsTree metricsTree;

    public CustomWebView(Context context) {
        super(context);
        // Set before init() so it is ready for the first load. The trailing slash makes replace
        // leave a bare relative name, e.g. a URL ending in "/html/page.html" is recorded as
        // "page.html".
        htmlPath = new FileManager(getContext(), "html").makeUriFromStr("").toString() + "/";
        metricsTree = new MetricsTree();
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        htmlPath = new FileManager(getContext(), "html").makeUriFromStr("").toString() + "/";
        metricsTree = new MetricsTree();
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        htmlPath = new FileManager(getContext(), "html").makeUriFromStr("").toString() + "/";
        metricsTree = new MetricsTree();
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(){
        customWebViewClient = new CustomWebViewClient(getContext());
        setWebViewClient(customWebViewClient);

        WebAppInterface webAppInterface = new WebAppInterface(getContext());
        // Binds WebAppInterface as the global JavaScript object SJ, so page scripts can call
        // methods such as SJ.showToast(...).
        addJavascriptInterface(webAppInterface, "SJ");


        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        webSettings.setAppCacheEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setGeolocationEnabled(true);
        requestFocusFromTouch();
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return customWebViewClient;
    }

    public void setCustomWebViewClient(CustomWebViewClient customWebViewClient) {
        this.customWebViewClient = customWebViewClient;
        // Re-registers the client with WebView, so the object returned by getCustomWebViewClient
        // is the one actually receiving callbacks.
        setWebViewClient(customWebViewClient);
    }

    public MetricsTree getMetricsTree() {
        return metricsTree;
    }

    /**
     * Both settings are toggled together. True zooms out so wide pages fit the screen width; false
     * lays out at device width without overview scaling.
     */
    public void setOverview(boolean overview){
        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(overview);
        webSettings.setUseWideViewPort(overview);
    }

    @Override
    public void loadUrl(String url) {
        Log.d("Load url", url);
        // Every URL is recorded before loading, including ones later handed to HtmlHelper. A null
        // url throws NullPointerException here.
        metricsTree.addElement(url.replace(htmlPath, ""));

        HtmlHelper htmlHelper = new HtmlHelper(getContext());
        if (url.startsWith("file://") && url.endsWith(".html")) {
            String fileName = htmlHelper.getHtmlFileName(url);
            // The file's content is loaded into this view by HtmlHelper instead of by the base
            // WebView loader.
            htmlHelper.loadFileContent(this, fileName ,null);
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Log.d("Load url base", String.valueOf(baseUrl));
        // A null base, such as the one CustomWebViewClient uses for its error page, is loaded but
        // not recorded in the tree.
        if (baseUrl != null) {
            metricsTree.addElement(baseUrl.replace(htmlPath, ""));
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void cancelAsyncTasks(){
        customWebViewClient.cancelAsyncTasks();
    }

    @Override
    public void goBack() {
        metricsTree.goBack();
        // This runs before super.goBack, so the copied history's current item is still the page
        // being left, and that URL becomes the client's previousUrl.
        customWebViewClient.setLastUrl(this);
        super.goBack();
    }

    public void sendMetricsTree(){
        JSONObject json = metricsTree.toJson();
        // toJson may return null; in that case nothing is logged or reported.
        if (json != null) {
            String stringJson = json.toString();
            Log.d("metrica", stringJson);
            YandexMetrica.reportEvent("html", stringJson);
        }
    }
}
