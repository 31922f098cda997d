package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the Android support library's FragmentManager: keeps a FragmentActivity's
 * fragments, those of its layout's &lt;fragment&gt; tags and those added to view containers by
 * id, finds them by id or tag, and moves them along with the activity's lifecycle.
 */
public class FragmentManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity activity;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private int state = Fragment.INITIALIZING;
    private int commitCount;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (fragment.fragmentId == id) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    int nextCommitId() {
        return commitCount++;
    }

    void addFragment(Fragment fragment) {
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        added.add(fragment);
        moveToState(fragment, state);
    }

    void removeFragment(Fragment fragment) {
        added.remove(fragment);
        moveToState(fragment, Fragment.INITIALIZING);
    }

    /**
     * Makes the fragment of a layout's &lt;fragment&gt; tag, named by its class or android:name
     * attribute, and returns its view for the inflater to put in the parent.
     */
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue(ANDROID_NS, "name");
        }
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className, true, context.getClassLoader())
                    .getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        if (id == View.NO_ID && parent != null) {
            id = parent.getId();
        }
        fragment.fragmentId = id;
        fragment.tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        fragment.fromLayout = true;
        fragment.container = (ViewGroup) parent;
        added.add(fragment);
        moveToState(fragment, Math.max(state, Fragment.CREATED));
        if (fragment.view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != View.NO_ID) {
            fragment.view.setId(id);
        }
        if (fragment.tag != null) {
            fragment.view.setTag(fragment.tag);
        }
        return fragment.view;
    }

    void dispatchCreate() {
        moveToState(Fragment.CREATED);
    }

    void dispatchStart() {
        moveToState(Fragment.STARTED);
    }

    void dispatchResume() {
        moveToState(Fragment.RESUMED);
    }

    void dispatchPause() {
        moveToState(Fragment.STARTED);
    }

    void dispatchStop() {
        moveToState(Fragment.CREATED);
    }

    void dispatchDestroy() {
        moveToState(Fragment.INITIALIZING);
    }

    private void moveToState(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveToState(fragment, newState);
        }
    }

    private void moveToState(Fragment fragment, int newState) {
        while (fragment.state < newState) {
            switch (fragment.state) {
                case Fragment.INITIALIZING:
                    fragment.activity = activity;
                    fragment.onAttach(activity);
                    fragment.onCreate(null);
                    // A layout's fragment gives its view now, while the layout is inflated.
                    if (fragment.fromLayout) {
                        createView(fragment);
                    }
                    fragment.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    // A fragment added by id gets its view into the container once the
                    // activity's own views are there.
                    if (fragment.view == null && !fragment.fromLayout) {
                        fragment.container = (ViewGroup) activity.findViewById(fragment.fragmentId);
                        if (fragment.container == null) {
                            throw new IllegalArgumentException("No view found for id 0x"
                                    + Integer.toHexString(fragment.fragmentId) + " for fragment " + fragment);
                        }
                        createView(fragment);
                        if (fragment.view != null) {
                            fragment.container.addView(fragment.view);
                        }
                    }
                    fragment.onStart();
                    fragment.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    fragment.onResume();
                    fragment.state = Fragment.RESUMED;
                    break;
            }
        }
        while (fragment.state > newState) {
            switch (fragment.state) {
                case Fragment.RESUMED:
                    fragment.onPause();
                    fragment.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    fragment.onStop();
                    fragment.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    if (fragment.view != null) {
                        fragment.onDestroyView();
                        if (fragment.view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
                        }
                        fragment.view = null;
                    }
                    fragment.container = null;
                    fragment.onDestroy();
                    fragment.onDetach();
                    fragment.activity = null;
                    fragment.state = Fragment.INITIALIZING;
                    break;
            }
        }
    }

    private void createView(Fragment fragment) {
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), fragment.container, null);
        if (fragment.view != null) {
            fragment.onViewCreated(fragment.view, null);
        }
    }
}
