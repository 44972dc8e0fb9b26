/*
 * Mutable holder for three timer-alarm settings, secons, sound and background, which the
 * constructor fills and setters can change afterwards without any validation.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class TimerAlarmConfiguration {

    private int secons;
    private String sound;
    private int background;

    /**
     * Stores the arguments exactly as given, so a null sound stays null.
     */
    public TimerAlarmConfiguration(int secons, String sound, int background) {
        this.secons = secons;
        this.sound = sound;
        this.background = background;
    }

    public int getSecons() {
        return secons;
    }

    public void setSecons(int secons) {
        this.secons = secons;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
