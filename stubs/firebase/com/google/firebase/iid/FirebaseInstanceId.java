/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): compiled with the app so that
 * TokenService runs. It keeps one instance token for the app's run, made at random when first asked for.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Always this run's UUID, never null, unlike Firebase's getToken(), which can return null
     * while no token has been issued yet.
     */
    public String getToken() {
        return token;
    }
}
