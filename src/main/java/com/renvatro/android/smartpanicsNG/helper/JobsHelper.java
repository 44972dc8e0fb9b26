/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvatro.android.smartpanicsNG.helper;

public class JobsHelper {
}
