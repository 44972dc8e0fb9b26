/*
 * Static accessors for module flags in the "MODULES" store. The three module states are ints that
 * default to 0 when unset, and the background-alarm flag is a boolean that defaults to false. Each
 * call fetches ModulesSharedPreferenceManager.getInstance() again, so it throws
 * IllegalArgumentException until getInstance(Context) has run.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref;

public class ModulesSharedPreferenceRepository {

    public static int getAwccEnabled() {
        return ModulesSharedPreferenceManager.getInstance().getInt(ModulesSharedPreferenceManager.MODULE_AWCC, 0);
    }

    /**
     * The argument is stored as given under MODULE_AWCC, and getAwccEnabled() later returns that
     * same value.
     */
    public static void setAwccEnabled(int disabled) {
        ModulesSharedPreferenceManager.getInstance().put(ModulesSharedPreferenceManager.MODULE_AWCC, disabled);
    }

    public static int getVideoModuleEnabled() {
        return ModulesSharedPreferenceManager.getInstance().getInt(ModulesSharedPreferenceManager.MODULE_VIDEO, 0);
    }

    public static void setVideoModuleEnabled(int state) {
        ModulesSharedPreferenceManager.getInstance().put(ModulesSharedPreferenceManager.MODULE_VIDEO, state);
    }

    public static int getMovilesModuleEnabled() {
        return ModulesSharedPreferenceManager.getInstance().getInt(ModulesSharedPreferenceManager.MODULE_MOVILES, 0);
    }

    public static void setMovilesModuleEnabled(int state) {
        ModulesSharedPreferenceManager.getInstance().put(ModulesSharedPreferenceManager.MODULE_MOVILES, state);
    }

    /**
     * This key is only written as a boolean and only read back through getAlarmModuleInBackground.
     */
    public static void setAlarmModuleInBackground(boolean state){
        ModulesSharedPreferenceManager.getInstance().put(ModulesSharedPreferenceManager.MODULE_ALARM_INBACKGROUND, state);
    }

    public static boolean getAlarmModuleInBackground(){
        return ModulesSharedPreferenceManager.getInstance().getBoolean(ModulesSharedPreferenceManager.MODULE_ALARM_INBACKGROUND, false);
    }

}
