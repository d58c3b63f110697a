/*
 * Immutable pair of the logged-in account's name and token, handed to login and switch callbacks.
 */
package com.taltevel.helper.callback;

public class AuthInfo {
    private String name;
    private String token;

    public AuthInfo(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
