package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Android support library's FragmentActivity: an activity whose
 * getSupportFragmentManager() holds its fragments, makes the ones its layout names in
 * &lt;fragment&gt; tags, and takes them through the activity's lifecycle.
 */
public class FragmentActivity extends Activity {

    /**
     * Unlike the support library, fragments are never saved with instance state.
     */
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        return fragmentManager.onCreateView(parent, context, attrs);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        fragmentManager.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchDestroy();
        super.onDestroy();
    }
}
