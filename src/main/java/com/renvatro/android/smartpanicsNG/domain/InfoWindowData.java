/*
 * Holds five strings for one info window, set once by the constructor and exposed only through
 * getters, so an instance does not change after creation.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class InfoWindowData {
    private String title;
    private String description;
    private String subdescription;
    private String bubbleDescription;
    private String bubbleDescription2;

    /**
     * All five parameters are Strings, so swapping two still compiles; the order is title,
     * description, subdescription, bubbleDescription, bubbleDescription2.
     */
    public InfoWindowData(String title, String description, String subdescription, String bubbleDescription, String bubbleDescription2) {
        this.title = title;
        this.description = description;
        this.subdescription = subdescription;
        this.bubbleDescription = bubbleDescription;
        this.bubbleDescription2 = bubbleDescription2;

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubdescription() {
        return subdescription;
    }

    public String getBubbleDescription() {
        return bubbleDescription;
    }

    public String getBubbleDescription2() {
        return bubbleDescription2;
    }
}
