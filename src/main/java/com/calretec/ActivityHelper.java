/*
 * Static methods with empty bodies and a private constructor, so the class is never instantiated
 * and calling its hooks in any order has no effect. Any logic added to one runs in every back
 * handler that calls it.
 */
package com.calretec;

/**
 * Hooks that the screens call from their back handlers. Each screen opens the next one itself and
 * does not call super, so none of these hooks adds behaviour of its own.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** Called after AddDiscipline has opened MainActivity and finished. */
    public static void onDisciplinesClosed() {
    }

    /** Called from the back handlers that open MainActivity or ShowData themselves. */
    public static void handleBackPressed() {
    }

    /** Called from the back handlers that return to a parent screen themselves. */
    public static void onBackNavigation() {
    }

    /** Called after keywordSearch has finished on back. */
    public static void applyBackTransition() {
    }
}
