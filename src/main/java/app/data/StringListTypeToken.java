/*
 * Captures the generic type ArrayList<String> so Gson can deserialize JSON string lists.
 */
package app.data;

import com.calretec.MainActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListTypeToken extends TypeToken<ArrayList<String>> {
    public StringListTypeToken(MainActivity activity) {
    }
}
