/*
 * Presenter contract that attaches a view with takeView and detaches it with dropView.
 */
package com.renvatro.android.smartpanicsNG.features.base;

public interface BasePresenter<T> {

    void takeView(T view);

    void dropView();
}
