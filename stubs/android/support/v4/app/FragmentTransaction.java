package android.support.v4.app;

import java.util.ArrayList;

/**
 * Stand-in for the Android support library's FragmentTransaction: collects fragments to add to
 * view containers or to remove, and applies them at once on commit.
 */
public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REMOVE = 2;

    private static class Op {
        int command;
        Fragment fragment;
        int containerViewId;
        String tag;
    }

    private final FragmentManager manager;
    private final ArrayList<Op> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        Op op = new Op();
        op.command = OP_ADD;
        op.fragment = fragment;
        op.containerViewId = containerViewId;
        op.tag = tag;
        ops.add(op);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        Op op = new Op();
        op.command = OP_REMOVE;
        op.fragment = fragment;
        ops.add(op);
        return this;
    }

    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        for (Op op : ops) {
            if (op.command == OP_ADD) {
                op.fragment.fragmentId = op.containerViewId;
                op.fragment.tag = op.tag;
                manager.addFragment(op.fragment);
            } else {
                manager.removeFragment(op.fragment);
            }
        }
        return manager.nextCommitId();
    }
}
