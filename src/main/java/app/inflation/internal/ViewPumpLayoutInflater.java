/*
 * A LayoutInflater whose lookup of bare tags tries each package in CLASS_PREFIX_LIST in order
 * before the default lookup. cloneInContext returns the same type, so inflaters derived for child
 * contexts keep this lookup.
 */
package app.inflation.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The layout inflater that ViewPumpContextWrapper hands out: the base context's inflater cloned
 * into the wrapper, looking framework tags up under the widget and webkit packages.
 */
public final class ViewPumpLayoutInflater extends LayoutInflater {
    public static final Companion instance = new Companion();
    private static final String[] CLASS_PREFIX_LIST = {"android.widget.", "android.webkit."};

    public ViewPumpLayoutInflater(LayoutInflater original, Context newContext, boolean cloned) {
        super(original, newContext);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new ViewPumpLayoutInflater(this, newContext, true);
    }

    /**
     * For "WebView", android.widget.WebView throws ClassNotFoundException and is skipped, then
     * android.webkit.WebView succeeds; only when every prefix fails does the default android.view
     * lookup run, which throws if the tag is still unknown.
     */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIX_LIST) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return super.onCreateView(name, attrs);
    }

    public static final class Companion {
    }
}
