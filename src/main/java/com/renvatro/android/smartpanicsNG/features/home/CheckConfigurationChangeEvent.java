/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.renvatro.android.smartpanicsNG.features.home;

public class CheckConfigurationChangeEvent {
}
