package app.inflation;

import android.view.LayoutInflater;

import app.inflation.internal.ViewPumpLayoutInflater;

public final class InflaterInitializer extends f.k.b.g_2 implements f.k.a.a_2 {
    public final ViewPumpContextWrapper contextWrapper;

    @Override
    public Object a() {
        Object instance = ViewPumpLayoutInflater.instance;
        // Uses the base context's inflater. LayoutInflater.from on the wrapper would call back
        // into its own getSystemService.
        LayoutInflater from = LayoutInflater.from(this.contextWrapper.getBaseContext());
        f.k.b.f_2.b(from, "LayoutInflater.from(baseContext)");
        return new ViewPumpLayoutInflater(from, this.contextWrapper, false);
    }

    public InflaterInitializer(ViewPumpContextWrapper wrapper) {
        super(0);
        this.contextWrapper = wrapper;
    }
}
