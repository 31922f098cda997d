package com.telvozo.sjmediamir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.tools.ActivitiesStack;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen. A started screen slides in from the right and pushes this one out to the
 * left; a finished screen slides back out to the right. Each screen is kept in ActivitiesStack
 * while it lives.
 */
public class TranslatedFragmentActivity extends FragmentActivity {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still running for this screen must not call back into it.
        subscriptions.unsubscribe();
        // Registered in onCreate and removed here, so the stack holds only screens that have been
        // created and not yet destroyed.
        ActivitiesStack.getInstance().remove(this);
    }

    /**
     * startActivity and startActivityForResult all end here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Must follow the start call to affect this transition: the new screen slides in from the
        // right and this one slides out to the left.
        overridePendingTransition(R.anim.to_left_enter, R.anim.to_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish() to affect this transition: the closing screen slides out to the
        // right.
        overridePendingTransition(R.anim.to_right_enter, R.anim.to_right_exit);
    }

    /**
     * The subscription is unsubscribed when the screen is destroyed.
     */
    public void addSubscription(Subscription subscription) {
        // A subscription added after onDestroy is unsubscribed at once, because the composite is
        // already unsubscribed.
        subscriptions.add(subscription);
    }
}
