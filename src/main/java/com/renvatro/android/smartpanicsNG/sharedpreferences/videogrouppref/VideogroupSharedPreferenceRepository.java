/*
 * Stores the whole list of VideoGroup objects as one Gson JSON string under VG_GROUP and rebuilds
 * it on read. Both methods depend on the manager having been created through getInstance(Context).
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VideogroupSharedPreferenceRepository {

    public static ArrayList<VideoGroup> getVideoGroups() {
        ArrayList<VideoGroup> ret = new ArrayList<>();
        // Starting from an empty string makes both a missing key and a stored empty value end in
        // an empty list.
        String groups = "";

        if(VideogroupSharedPreferenceManager.getInstance().exist(VideogroupSharedPreferenceManager.VG_GROUP)) {
            groups = VideogroupSharedPreferenceManager.getInstance().getString(VideogroupSharedPreferenceManager.VG_GROUP);
        }

        if(!groups.isEmpty()) {
            // The anonymous TypeToken subclass captures the generic element type. This lets Gson
            // build VideoGroup objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<VideoGroup>>() {}.getType();
            ret = new Gson().fromJson(groups, listType);
        }

        return ret;
    }

    public static void saveVideoGroups(ArrayList<VideoGroup> groups) {
        // Each save replaces the whole stored list, so callers must pass the full set, not only
        // changed entries.
        String json = new Gson().toJson(groups);
        VideogroupSharedPreferenceManager.getInstance().put(VideogroupSharedPreferenceManager.VG_GROUP, json);
    }
}
