/*
 * Groups Video objects under a name and a column-based view type, and looks videos up by their
 * videoUid. Its getters never return null: the name falls back to an empty string and the list is
 * created on first access.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import java.util.ArrayList;

public class VideoGroup {
    private String groupName;
    private ArrayList<Video> group;
    private int viewType;


    public static final int ONE_COL_VIEW = 1;
    public static final int TWO_COL_VIEW = 2;
    public static final int THREE_COL_VIEW = 3;

    public String getGroupName() {
        // Returns "" instead of null, so callers can display or compare it directly.
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String pGroupName) {
        groupName = pGroupName;
    }

    public ArrayList<Video> getGroup() {
        // The list is created lazily, so callers can add to the returned list even when no list
        // was ever set.
        if (group == null)
            group = new ArrayList<>();
        return group;
    }

    public void setGroup(ArrayList<Video> pGroup) {
        group = pGroup;
    }


    /**
     * Returns the position of the first video whose videoUid equals vUid, or -1 when the list is
     * null, empty or has no match. The position is taken via indexOf, which uses Video equality.
     */
    public int getVideoIndexById(int vUid) {
        int pos = -1;
        if (group != null && !group.isEmpty()) {

            for (Video vid : group) {
                if (vid.getVideoUid() == vUid) {
                    pos = group.indexOf(vid);
                    break;
                }
            }
        }
        return pos;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int type) {
        viewType = type;
    }

    /**
     * Uses the same videoUid match as getVideoIndexById but returns only whether a match exists;
     * it returns false for a null or empty list.
     */
    public boolean containsId(int vUid) {
        boolean contains = false;
        if (group != null && !group.isEmpty()) {
            for (Video vid : group) {
                if (vid.getVideoUid() == vUid) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

}
