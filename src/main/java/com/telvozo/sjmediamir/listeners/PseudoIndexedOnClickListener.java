/*
 * Pairs a View.OnClickListener with an int index stored in a Bundle under INDEX_KEY. The
 * constructor keeps a reference to the caller's Bundle, so setIndex writes into that same Bundle
 * and getIndex reads from it. If no index has been stored, Bundle.getInt returns 0.
 */
package com.telvozo.sjmediamir.listeners;

import android.os.Bundle;
import android.view.View;

public class PseudoIndexedOnClickListener {

    public final static String INDEX_KEY = "index_key";
    private View.OnClickListener onClickListener;
    private Bundle indexBundle = new Bundle();

    public PseudoIndexedOnClickListener(Bundle indexBundle,
                                        View.OnClickListener onClickListener) {
        this.indexBundle = indexBundle;
        this.onClickListener = onClickListener;
    }

    public int getIndex() {
        return indexBundle.getInt(INDEX_KEY);
    }

    public void setIndex(int index) {
        indexBundle.putInt(INDEX_KEY, index);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
