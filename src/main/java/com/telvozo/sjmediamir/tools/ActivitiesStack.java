package com.telvozo.sjmediamir.tools;

import android.app.Activity;

import com.telvozo.sjmediamir.MainActivity;

import java.util.ArrayList;

/**
 * The app's open activities in the order they were opened. An activity adds itself when it is
 * created and removes itself when it is destroyed.
 */
public class ActivitiesStack {

    private static ActivitiesStack singleton;

    /**
     * Holds strong references, so an activity that is never removed stays in memory.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    private ActivitiesStack() {
    }

    /**
     * Created on first use, without any locking.
     */
    public static ActivitiesStack getInstance() {
        if (singleton == null) {
            singleton = new ActivitiesStack();
        }
        return singleton;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity opened last, or null when none is open.
     */
    public Activity getLast() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes the activity opened last and takes it off the stack.
     */
    public void removeLast() {
        Activity last = getLast();
        if (last != null) {
            last.finish();
            // Removed at once, because finish only asks for the activity to close. Its own later
            // remove then finds nothing and does nothing.
            activities.remove(last);
        }
    }

    public void finishAllActivities() {
        // Loops over a copy, so the list may change while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared now; the removes made later by the closing activities find nothing.
        activities.clear();
    }

    /**
     * Finishes every open activity except the main menu (MainActivity).
     */
    public void finishNotMainActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
