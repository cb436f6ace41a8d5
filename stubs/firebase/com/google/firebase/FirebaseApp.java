// Stand-in for Firebase's FirebaseApp (crash reporting service, not served here): only the call
// MainActivity makes. It starts nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
