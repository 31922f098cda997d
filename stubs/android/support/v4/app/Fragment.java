package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android support library's Fragment: a piece of a FragmentActivity's screen
 * with its own view, brought through its lifecycle by the activity's FragmentManager (create
 * view, resume, pause, destroy view).
 */
public class Fragment {

    int fragmentId;
    View view;

    public Fragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }
}
