/*
 * Removes one query parameter from a URL that points at the app's server and returns only the path
 * plus the rebuilt query, without scheme or host. URLs on any other host are returned unchanged.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.net.Uri;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Set;

public class StringsHelper {

    public static String removeParameterFromQuery(String content, String parameter) throws MalformedURLException {
        String newConstraint;
        try {
            // Decoding first lets already encoded URLs parse; the query is read from the original
            // content and the rebuilt query is re-encoded.
            newConstraint = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newConstraint = content;
        }
        URL url = new URL(newConstraint);
        // When the host or the configured server IP is null, the host check is skipped and the URL
        // is still rewritten.
        if (url.getHost() != null  && RenvaTroApplication.getAppServerData().getIp() != null) {
            if (!url.getHost().contentEquals(RenvaTroApplication.getAppServerData().getIp())) {
                return content;
            }
        }
        String urlPath = url.getPath();
        Uri uri = Uri.parse(content);
        if (uri.getQueryParameter(parameter) != null) {
            StringBuilder finalBuilder = new StringBuilder();
            // Each distinct name appears once and getQueryParameter returns its first value, so
            // repeated parameters collapse to one.
            Set<String> names = uri.getQueryParameterNames();
            int i = 0;
            for (String param : names) {
                if (!param.contentEquals(parameter)) {
                    finalBuilder.append(Uri.encode(param)).append("=").append(Uri.encode(uri.getQueryParameter(param)));
                    // i counts every name, including the one being removed, and is compared with
                    // the full set size.
                    if (i < names.size() - 1) {
                        finalBuilder.append("&");
                    }
                }
                i++;
            }
            return urlPath + (finalBuilder.toString().isEmpty() ? "" : "?" + finalBuilder.toString());
        } else {
            // When the parameter is absent, the query is kept in its original encoded form.
            return urlPath + "?" + uri.getEncodedQuery();
        }
    }
}
