/*
 * Callback pair for DateTimeDialog: it receives the chosen time as epoch milliseconds, or a
 * cancellation.
 */
package com.renvatro.android.smartpanicsNG.features.view;

public interface DateTimeDialogListener {
    public void onDateTimeSelected(long millis);
    public void onCancelled();
}
