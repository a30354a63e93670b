package app.data;

import com.calretec.MainActivity;

import java.util.ArrayList;

public class StringListTypeToken extends c.e.f.b0.a_2<ArrayList<String>> {
    /**
     * The activity argument is neither stored nor used. The type argument is fixed as
     * ArrayList<String>.
     */
    public StringListTypeToken(MainActivity activity) {
    }
}
