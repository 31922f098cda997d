package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the Android support library's FragmentManager: keeps the fragments of a
 * FragmentActivity's layout's &lt;fragment&gt; tags, finds them by id, and moves them along with
 * the activity's lifecycle until they are removed.
 */
public class FragmentManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity activity;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private boolean resumed;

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

    void removeFragment(Fragment fragment) {
        if (added.remove(fragment)) {
            if (resumed) {
                fragment.onPause();
            }
            destroyView(fragment);
        }
    }

    /**
     * Makes the fragment of a layout's &lt;fragment&gt; tag, named by its android:name attribute,
     * and returns its view, with the tag's android:id, for the inflater to put in the parent.
     */
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        // Only android:name is read; the support library also takes a class attribute first.
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className, true, context.getClassLoader())
                    .getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
        // Without android:id this gives NO_ID; the support library then needs android:tag or a
        // parent id, else throws.
        fragment.fragmentId = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        // the fragment gives its view now, while the layout is inflated
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), (ViewGroup) parent, null);
        if (fragment.view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        fragment.view.setId(fragment.fragmentId);
        added.add(fragment);
        if (resumed) {
            fragment.onResume();
        }
        return fragment.view;
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onResume();
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onPause();
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(added)) {
            destroyView(fragment);
        }
        added.clear();
    }

    private static void destroyView(Fragment fragment) {
        fragment.onDestroyView();
        if (fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
    }
}
