/*
 * Wraps a Context in a public, mutable field set at construction.
 */
package app.resources;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
