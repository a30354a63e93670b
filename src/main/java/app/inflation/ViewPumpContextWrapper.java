/*
 * Wraps a context so that asking it for the layout inflater service returns a
 * ViewPumpLayoutInflater; every other service name goes to the base context. Each wrapper builds
 * its inflater once, on the first request, through an UnsafeLazyImpl running InflaterInitializer.
 * UnsafeLazyImpl does no locking, so that first request is expected on one thread. The static
 * block registers the delegated "inflater" property with Kotlin reflection, and wrapContext is the
 * way in.
 */
package app.inflation;

import android.content.Context;
import android.content.ContextWrapper;

import app.inflation.internal.ViewPumpLayoutInflater;

import kotlin.Lazy;
import kotlin.UnsafeLazyImpl;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Objects;

public final class ViewPumpContextWrapper extends ContextWrapper {
    public static final KProperty[] delegatedProperties;
    public static final Companion companion;
    public final Lazy inflater$delegate;

    static {
        // Describes the delegated "inflater" property for Kotlin reflection. getSystemService
        // reads this entry, but the inflater it returns comes from the lazy holder alone.
        PropertyReference1Impl inflaterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ViewPumpContextWrapper.class), "inflater",
                "getInflater()Lio/github/inflationx/viewpump/internal/-ViewPumpLayoutInflater;");
        Reflection.property1(inflaterProperty);
        delegatedProperties = new KProperty[]{inflaterProperty};
        companion = new Companion(null);
    }

    public ViewPumpContextWrapper(Context context, DefaultConstructorMarker marker) {
        super(context);
        // Only the holder is created here. The inflater itself is built when "layout_inflater" is
        // first requested.
        this.inflater$delegate = new UnsafeLazyImpl(new InflaterInitializer(this));
    }

    /**
     * The base context must be non-null. Each call makes a new wrapper, so each wrapped context
     * gets its own inflater.
     */
    public static final ContextWrapper wrapContext(Context context) {
        Objects.requireNonNull(companion);
        Intrinsics.checkNotNullParameter(context, "base");
        return new ViewPumpContextWrapper(context, null);
    }

    @Override
    public Object getSystemService(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Only this exact name is intercepted. LayoutInflater.from asks for the same name, so
        // inflation through this context gets the ViewPump inflater.
        if (Intrinsics.areEqual("layout_inflater", name)) {
            Lazy lazy = this.inflater$delegate;
            KProperty property = delegatedProperties[0];
            // The first call runs InflaterInitializer, and later calls on the same wrapper return
            // that same instance.
            return (ViewPumpLayoutInflater) lazy.getValue();
        }
        return super.getSystemService(name);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
