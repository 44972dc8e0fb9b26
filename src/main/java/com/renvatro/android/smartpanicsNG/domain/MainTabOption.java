/*
 * Describes one tab of the main screen, with a title, an icon resource and an optional url, on top
 * of Option's id and flags. The fields are final and fixed at construction. Static helpers turn a
 * list of tabs into parallel title and icon collections, keeping the list's order.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.util.ArrayList;

public class MainTabOption extends Option {

    private final String title;
    private final int icon;
    private final String url;

    public MainTabOption(String title, int icon, boolean visible, boolean isEnabled, int id, String url) {
        super(id, isEnabled, visible);
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() { return url; }

    /**
     * The array is sized from the list and filled in iteration order, so index i matches the tab
     * at position i; an empty list gives an empty array and a null list throws
     * NullPointerException.
     */
    public static String[] getTitlesArray(ArrayList<MainTabOption> mainTabContent) {
        String[] titlesArray = new String[mainTabContent.size()];

        int i = 0;
        for(MainTabOption mainTabOption : mainTabContent) {
            titlesArray[i++] = mainTabOption.title;
        }

        return titlesArray;
    }

    /**
     * Returns boxed Integers in list order; for three tabs the array has length 3, with icon ids
     * at indexes 0 to 2.
     */
    public static Integer[] getIconArray(ArrayList<MainTabOption> mainTabContent) {
        Integer[] iconArray = new Integer[mainTabContent.size()];

        int i = 0;
        for(MainTabOption mainTabOption : mainTabContent) {
            iconArray[i++] = mainTabOption.icon;
        }

        return iconArray;
    }

    /**
     * Same order as getIconArray, but returned as a new growable list that callers may change
     * without affecting the tabs.
     */
    public static ArrayList<Integer> getIconArrayList(ArrayList<MainTabOption> mainTabContent) {
        ArrayList<Integer> iconArray = new ArrayList<>();

        for(MainTabOption mainTabOption : mainTabContent) {
            iconArray.add(mainTabOption.icon);
        }

        return iconArray;
    }
}
