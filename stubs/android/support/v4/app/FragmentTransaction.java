package android.support.v4.app;

import java.util.ArrayList;

/**
 * Stand-in for the Android support library's FragmentTransaction: collects fragments to remove,
 * and removes them at once on commit.
 */
public class FragmentTransaction {

    private final FragmentManager manager;
    private final ArrayList<Fragment> removed = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction remove(Fragment fragment) {
        removed.add(fragment);
        return this;
    }

    public void commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        // Runs now; the real commit is deferred.
        for (Fragment fragment : removed) {
            manager.removeFragment(fragment);
        }
    }
}
