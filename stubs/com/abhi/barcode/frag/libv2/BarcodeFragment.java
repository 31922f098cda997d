// Stand-in for the barcode scanner fragment library: a camera that reads barcodes. There is no camera
// here; its view is a dark preview area, and while the fragment is resumed and scanning, a code is
// read only when a test or the start hands one in with scan(text, format). As with the real scanner,
// a read stops scanning until restart is called.
package com.abhi.barcode.frag.libv2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.EnumSet;

public class BarcodeFragment extends Fragment {

    private static BarcodeFragment resumedFragment;

    private IScanResultHandler scanResultHandler;
    private EnumSet<BarcodeFormat> decodeFormats;
    private boolean scanning;

    /**
     * Holds a code of this format with this text in front of the camera of the resumed scanner. The
     * scanner reads it if it is scanning and decodes that format; it then hands the result to its
     * handler on the main thread and stops scanning. False when no scanner read it.
     */
    public static boolean scan(String text, BarcodeFormat format) {
        BarcodeFragment fragment = resumedFragment;
        if (fragment == null || !fragment.scanning || fragment.scanResultHandler == null
                || (fragment.decodeFormats != null && !fragment.decodeFormats.contains(format))) {
            return false;
        }
        fragment.scanning = false;
        IScanResultHandler handler = fragment.scanResultHandler;
        ScanResult scanResult = new ScanResult(new Result(text, null, null, format));
        new Handler(Looper.getMainLooper()).post(() -> handler.scanResult(scanResult));
        return true;
    }

    public void setScanResultHandler(IScanResultHandler scanResultHandler) {
        this.scanResultHandler = scanResultHandler;
    }

    public void setDecodeFor(EnumSet<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
    }

    public void restart() {
        scanning = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanning = true;
        resumedFragment = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resumedFragment == this) {
            resumedFragment = null;
        }
    }
}
