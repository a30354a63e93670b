package app.inflation;

import android.content.Context;
import android.content.ContextWrapper;

import app.inflation.internal.ViewPumpLayoutInflater;

import f.h_2;
import f.k.b.i_2;
import f.k.b.k;

import java.util.Objects;

/**
 * Context wrapper that answers layout_inflater lookups with the ViewPumpLayoutInflater held in
 * inflater$delegate.
 */
public final class ViewPumpContextWrapper extends ContextWrapper {
    public static final f.l.d_2[] delegatedProperties;
    public static final Companion companion;
    public final f.b_2 inflater$delegate;

    static {
        i_2 inflaterProperty = new i_2(k.a(ViewPumpContextWrapper.class), "inflater",
                "getInflater()Lio/github/inflationx/viewpump/internal/-ViewPumpLayoutInflater;");
        Objects.requireNonNull(k.a);
        delegatedProperties = new f.l.d_2[]{inflaterProperty};
        companion = new Companion(null);
    }

    public ViewPumpContextWrapper(Context context, f.k.b.e_2 marker) {
        super(context);
        this.inflater$delegate = new h_2(new InflaterInitializer(this));
    }

    /**
     * Entry point used from attachBaseContext.
     */
    public static final ContextWrapper wrapContext(Context context) {
        Objects.requireNonNull(companion);
        f.k.b.f_2.e(context, "base");
        return new ViewPumpContextWrapper(context, null);
    }

    @Override
    public Object getSystemService(String name) {
        f.k.b.f_2.e(name, "name");
        // Only "layout_inflater" is intercepted; every other service name goes to the base
        // context.
        if (f.k.b.f_2.a("layout_inflater", name)) {
            f.b_2 lazy = this.inflater$delegate;
            f.l.d_2 property = delegatedProperties[0];
            return (ViewPumpLayoutInflater) lazy.getValue();
        }
        return super.getSystemService(name);
    }

    public static final class Companion {
        public Companion(f.k.b.e_2 marker) {
        }
    }
}
