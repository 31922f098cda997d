/*
 * Forwards page-load progress to a listener and hosts full-screen custom views, such as HTML5
 * video, inside a parent layout supplied by the caller. onShowCustomView stores the view and its
 * callback, then attaches the view centered in that parent and makes the parent visible.
 * onHideCustomView undoes this and notifies the stored callback. The isVideoShown flag records
 * whether a custom view is currently attached, and callers can overwrite it through setVideoShown.
 */
package com.telvozo.sjmediamir.ui.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telvozo.sjmediamir.listeners.IPageLoadingListener;

public class CustomWebChromeClient extends WebChromeClient {
    private View customView;
    private ViewGroup videoParentLayout;
    private CustomViewCallback customCallback;
    private IPageLoadingListener listener;
    private boolean isVideoShown = false;

    public CustomWebChromeClient(ViewGroup videoParentLayout, IPageLoadingListener listener) {
        this.videoParentLayout = videoParentLayout;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (listener != null) {
            // Called on every progress step, not only at completion: the listener always gets true
            // together with the current 0–100 progress value.
            listener.onPageLoaded(true, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        this.customView = view;
        this.customCallback = callback;

        if (this.videoParentLayout != null) {
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parameters.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.videoParentLayout.addView(view, parameters);
            this.videoParentLayout.setVisibility(View.VISIBLE);
            isVideoShown = true;
        } else {
            // With no parent layout the view is never attached, so the flag stays false even
            // though the view and callback were stored above.
            isVideoShown = false;
        }
    }

    @Override
    public void onHideCustomView() {
        // Both the stored view and the parent must be present. A show call that happened without a
        // parent therefore removes nothing here and does not invoke the callback.
        if ((this.customView != null) & (videoParentLayout != null)) {
            this.videoParentLayout.removeView(this.customView);
            this.videoParentLayout.setVisibility(View.GONE);
            // Runs only after the view is detached and the parent hidden, so WebView is told the
            // custom view is gone once it is already off screen.
            this.customCallback.onCustomViewHidden();
            isVideoShown = false;
        }
    }

    public boolean isVideoShown() {
        return isVideoShown;
    }

    public void setVideoShown(boolean videoShown) {
        isVideoShown = videoShown;
    }
}
