/*
 * Callback pair reporting a task's result object or its failure.
 */
package com.renvatro.android.smartpanicsNG.service;

public interface ServiceFinishedListener {
	void finished(Object result);
	void error();
}
