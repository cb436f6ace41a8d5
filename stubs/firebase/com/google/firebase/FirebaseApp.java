// Stand-in for Firebase's FirebaseApp (crash reporting service, not served here): only the call
// MainActivity makes. It starts nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
