/*
 * Abstract base class extended by the POST, PUT and synchronous request classes.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

public abstract class HttpRequest {

    protected static void trustAllHosts() {

    }

}
