package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Android support library's ResourcesCompat: loads a drawable for a theme.
 */
public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
            throws Resources.NotFoundException {
        return res.getDrawable(id, theme);
    }
}
