/*
 * Holds five int flags, one per home button, whose names match the column strings in
 * HomeConfigurationSchema. The no-argument constructor starts each flag at 1, and setters accept
 * any int with no range check.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class HomeConfiguration {

    private int sosButtonVisible;
    private int fireButtonVisible;
    private int emergencyButtonVisible;
    private int onMyWayButtonVisible;
    private int iAmHereButtonVisible;

    /**
     * Sets 1 explicitly because Java would otherwise start every int field at 0.
     */
    public HomeConfiguration() {
        sosButtonVisible = 1;
        fireButtonVisible = 1;
        emergencyButtonVisible = 1;
        onMyWayButtonVisible = 1;
        iAmHereButtonVisible = 1;
    }

    public int getSosButtonVisible() {
        return sosButtonVisible;
    }

    public void setSosButtonVisible(int sosButtonVisible) {
        this.sosButtonVisible = sosButtonVisible;
    }

    public int getFireButtonVisible() {
        return fireButtonVisible;
    }

    public void setFireButtonVisible(int fireButtonVisible) {
        this.fireButtonVisible = fireButtonVisible;
    }

    public int getEmergencyButtonVisible() {
        return emergencyButtonVisible;
    }

    public void setEmergencyButtonVisible(int emergencyButtonVisible) {
        this.emergencyButtonVisible = emergencyButtonVisible;
    }

    public int getOnMyWayButtonVisible() {
        return onMyWayButtonVisible;
    }

    public void setOnMyWayButtonVisible(int onMyWayButtonVisible) {
        this.onMyWayButtonVisible = onMyWayButtonVisible;
    }

    public int getiAmHereButtonVisible() {
        return iAmHereButtonVisible;
    }

    public void setiAmHereButtonVisible(int iAmHereButtonVisible) {
        this.iAmHereButtonVisible = iAmHereButtonVisible;
    }

}
