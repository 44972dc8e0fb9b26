/*
 * Callbacks for the request use cases; onSuccess carries each caller's request code.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

public interface NetworkResponseListener {
    void onSuccess(int requestCode);
    void onError();
}
