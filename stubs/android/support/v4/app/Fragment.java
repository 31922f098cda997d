package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android support library's Fragment: a piece of a FragmentActivity's screen
 * with its own view, brought through its lifecycle by the activity's FragmentManager (attach,
 * create, create view, start, resume, and back down to pause, stop, destroy view, destroy,
 * detach).
 */
public class Fragment {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    int state = INITIALIZING;
    FragmentActivity activity;
    boolean fromLayout;
    int fragmentId;
    String tag;
    ViewGroup container;
    View view;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public final int getId() {
        return fragmentId;
    }

    public final String getTag() {
        return tag;
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
