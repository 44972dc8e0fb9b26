package com.renvatro.android.smartpanicsNG.features.remotecommands.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One command offered by a panel, an element of the command list in pan_cconfig. Its config
 * holds the values that fill the "{field}" placeholders of the receptor's command template, plus
 * the sending options read by getComandoConfig.
 */
public class Comando {

    @SerializedName("name")
    private String name;

    /**
     * Command type id (tcm_iid) of the receptor's template.
     */
    @SerializedName("tipo")
    private Integer tipo;

    /**
     * A JSON object, or the same object written as JSON text.
     */
    @SerializedName("config")
    private JsonElement config;

    public String getName() {
        return name;
    }

    public Integer getTipo() {
        return tipo;
    }

    /**
     * The config as JSON object text; "{}" when the command has none.
     */
    public String getConfig() {
        if (config == null || config.isJsonNull())
            return "{}";
        if (config.isJsonPrimitive())
            return config.getAsString();
        return config.toString();
    }

    /**
     * The sending options ("Generico", "_modem") read from the same config; the modem stays -1
     * when the config names none.
     */
    public ComandoConfig getComandoConfig() {
        return new Gson().fromJson(getConfig(), ComandoConfig.class);
    }

    @Override
    public String toString() {
        return name;
    }
}
