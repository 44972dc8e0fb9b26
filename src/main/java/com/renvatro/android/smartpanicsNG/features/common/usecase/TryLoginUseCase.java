/*
 * Keeps a context and listener for a login attempt; cancel forwards to the LoginService only when
 * one has been set.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.service.LoginService;

public class TryLoginUseCase {
    NetworkResponseListener mListener;
    LoginService mLoginService;
    Context mContext;

    public TryLoginUseCase(Context context, final NetworkResponseListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void cancel() {
        if (mLoginService != null) {
            mLoginService.cancel();
        }
    }
}
