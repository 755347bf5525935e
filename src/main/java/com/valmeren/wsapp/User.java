/*
 * Process-wide singleton holding the session token that the car download sends.
 */
package com.valmeren.wsapp;

public class User {
    private static final User ourInstance = new User();
    public String sessionToken;

    public static User getInstance() {
        return ourInstance;
    }

    private User() {

    }
}
