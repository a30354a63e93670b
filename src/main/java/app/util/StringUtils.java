/*
 * Static helpers with no shared state: text joining, builder appends, display size and preference
 * lookups. The overloads that take a StringBuilder append to the caller's builder and return its
 * whole text, so calling one twice on the same builder repeats the parts.
 */
package app.util;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import io.github.inflationx.calligraphy3.CalligraphyConfig;

/**
 * String, screen-size, font and toolbar helpers that the screens share.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The parts appended to sb, then sb as text. */
    public static String concat(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** A builder holding a then b, for the caller to append to. */
    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * With sb holding "page ", appendToString(sb, 3, ".png") returns "page 3.png", and sb keeps
     * that text for later appends.
     */
    public static String appendToString(StringBuilder sb, int value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    /**
     * Unlike the two-string overload, a null part appends as the text "null", as
     * StringBuilder.append does.
     */
    public static String buildPath(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** The parts that are not null, joined; buildPath(null, "x") is "x". */
    public static String buildPath(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }

    /** The text from offset characters after the last sep: ("a/b.pdf", ".", 1) gives "pdf". */
    public static String substringAfterLast(String s, String sep, int offset) {
        return s.substring(s.lastIndexOf(sep) + offset);
    }

    /**
     * Fills a new DisplayMetrics on each call, so every caller gets its own object.
     */
    public static DisplayMetrics getDisplayMetrics(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /** sqrt(side^exponent + otherSideSquared): the screen diagonal in inches. */
    public static double diagonalInches(double side, double exponent, double otherSideSquared) {
        return Math.sqrt(Math.pow(side, exponent) + otherSideSquared);
    }

    /** The Calligraphy config with the font stored under key (or def) and the font attribute. */
    public static CalligraphyConfig buildFontConfig(SharedPreferences prefs, String key, String def,
                                                    CalligraphyConfig.Builder builder, int attrId) {
        return builder.setDefaultFontPath(prefs.getString(key, def)).setFontAttrId(attrId).build();
    }

    /** Gives the view the colour stored under key (or def) and returns the view's alpha. */
    public static float applyToolbarColor(SharedPreferences prefs, String key, int def, View view) {
        // The colour is applied before the alpha is read; setting a background colour does not
        // change the view's alpha.
        view.setBackgroundColor(prefs.getInt(key, def));
        return view.getAlpha();
    }
}
