/*
 * Holds one mutable token string that is read and replaced through its getter and setter.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

public class AwccUser {

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    String token;
}
