// Stand-in for the Parse SDK's ParseUser: sign-up, log-in and log-out against the in-process stand-in server; the current user lives in the process.
package com.parse;

@ParseClassName("_User")
public class ParseUser extends ParseObject {
    static ParseUser current;

    String password;

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /** A taken username answers code 202; the new user becomes the current user. */
    public void signUpInBackground(SignUpCallback callback) {
        ParseException e = Parse.attempt(() -> {
            Parse.server().signUp(this);
            current = this;
        });
        if (callback != null) Parse.post(() -> callback.done(e));
    }

    /** A wrong username or password answers OBJECT_NOT_FOUND. */
    public static void logInInBackground(String username, String password, LogInCallback callback) {
        ParseUser[] user = new ParseUser[1];
        ParseException e = Parse.attempt(() -> current = user[0] = Parse.server().logIn(username, password));
        if (callback != null) Parse.post(() -> callback.done(user[0], e));
    }

    public static void logOutInBackground(LogOutCallback callback) {
        current = null;
        if (callback != null) Parse.post(() -> callback.done(null));
    }
}
