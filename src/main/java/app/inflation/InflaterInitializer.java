/*
 * Initializer lambda that ViewPumpContextWrapper hands to its lazy holder. invoke builds a
 * ViewPumpLayoutInflater around the platform inflater and gives it the wrapper as its context.
 */
package app.inflation;

import android.view.LayoutInflater;

import app.inflation.internal.ViewPumpLayoutInflater;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class InflaterInitializer extends Lambda implements Function0 {
    public final ViewPumpContextWrapper contextWrapper;

    @Override
    public Object invoke() {
        Object instance = ViewPumpLayoutInflater.instance;
        // Takes the base context rather than the wrapper. LayoutInflater.from asks its context for
        // the layout service, so passing the wrapper would call back into its override and
        // re-enter this initializer.
        LayoutInflater from = LayoutInflater.from(this.contextWrapper.getBaseContext());
        Intrinsics.checkNotNullExpressionValue(from, "LayoutInflater.from(baseContext)");
        return new ViewPumpLayoutInflater(from, this.contextWrapper, false);
    }

    public InflaterInitializer(ViewPumpContextWrapper wrapper) {
        super(0);
        this.contextWrapper = wrapper;
    }
}
