/*
 * Wraps ContextCompat.getDrawable so adapters can load a drawable by resource id in one call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Loads resources for the editor's adapters.
 */
public class ResourceHelper {

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
