/*
 * Loads drawables by resource id through the Context it was built with, using Context.getDrawable.
 */
package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableLoader {
    public Context context;
    public DrawableLoader(Context context) { this.context = context; }

    public final Drawable loadDrawable(int resId) {
        return this.context.getDrawable(resId);
    }
}
