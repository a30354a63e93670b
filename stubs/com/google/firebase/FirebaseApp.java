/*
 * Stand-in for Firebase (com.google.firebase.FirebaseApp), which no registry here serves. It has
 * only the member that the app calls and connects to nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /**
     * Always a new object, unlike Firebase's single default app.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
