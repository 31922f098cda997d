/*
 * Extends ViewPager to advance slides automatically on a Timer whose ticks run on the Activity's
 * UI thread, wrapping from the last slide to the first. setTimerPager starts it and does nothing
 * for fewer than two slides. Every page selection, swiped or timer-driven, replaces the running
 * timer so the full period restarts from that page; cancelTimer stops it.
 */
package com.telvozo.sjmediamir.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class MainSlidePager extends ViewPager {

    private int periodSec;
    private int count;
    private Timer timer;
    private Activity activity;

    public MainSlidePager(Context context) {
        super(context);
    }

    public MainSlidePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimerPager(Activity activity, int count, int currentSlide, int periodSec) {
        if (count >= 2) {
            this.activity = activity;
            this.count = count;
            this.periodSec = periodSec;
            // The jump is unanimated and happens before the page listener is attached, so it does
            // not restart the timer.
            setCurrentItem(currentSlide, false);
            startTimer();
            setOnPageChangeListener(onPageChangeListener);
        }
    }

    public void cancelTimer() {
        stopTimer();
    }

    // Advances to the next slide every periodSec seconds, wrapping to the first
    private void startTimer() {
        if ((activity == null)|(count<2)) {
            return;
        }
        timer = new Timer();
        // The first advance and each later one come periodSec seconds apart, e.g. 5 gives 5000 ms;
        // Timer rejects a period of zero or less with IllegalArgumentException.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    int currPos = getCurrentItem();
                    if (currPos < count - 1) {
                        setCurrentItem(currPos + 1, true);
                    } else {
                        setCurrentItem(0, true);
                    }
                });
            }
        }, periodSec * 1000, periodSec * 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            stopTimer();
            startTimer();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
}
