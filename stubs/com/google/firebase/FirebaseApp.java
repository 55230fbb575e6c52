// Stand-in for Firebase's app initialisation: takes the call; there are no Firebase services here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
