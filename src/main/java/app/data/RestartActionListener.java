package app.data;

import com.calretec.MainActivity;

public class RestartActionListener implements c.b.a.f_2.a_2 {
    public final MainActivity activity;
    public RestartActionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a() {
        // This only forwards to MainActivity.requestStorageAccess with the held activity.
        MainActivity.requestStorageAccess(activity);
    }
}
