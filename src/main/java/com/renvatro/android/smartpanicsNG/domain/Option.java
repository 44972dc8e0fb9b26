/*
 * Holds a numeric id with enabled and visible flags, all set once through the constructor and only
 * read afterwards.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class Option
{
    private int id;
    private boolean enabled;
    private boolean visible;

    public Option(int id, boolean enabled, boolean visible) {
        this.id = id;
        this.enabled = enabled;
        this.visible = visible;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }
}
