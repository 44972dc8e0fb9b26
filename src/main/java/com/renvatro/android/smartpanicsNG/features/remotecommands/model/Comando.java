package com.renvatro.android.smartpanicsNG.features.remotecommands.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One command offered by a panel, an element of the command list in pan_cconfig. Its config
 * holds the values that fill the "{field}" placeholders of the receptor's command template; its
 * ComandoConfig object holds the sending options.
 */
public class Comando {

    @SerializedName("Name")
    private String name;

    /**
     * Command type id (tcm_iid) of the receptor's template.
     */
    @SerializedName("Tipo")
    private Integer tipo;

    /**
     * A JSON object, or the same object written as JSON text.
     */
    @SerializedName("Config")
    private JsonElement config;

    @SerializedName("ComandoConfig")
    private ComandoConfig comandoConfig;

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
        // A primitive config already holds the JSON text, and getAsString returns it without the
        // quotes that toString would add around a string.
        if (config.isJsonPrimitive())
            return config.getAsString();
        return config.toString();
    }

    /**
     * The sending options ("Generico", "_modem"); without them the modem stays -1 and the command
     * goes through the handler.
     */
    public ComandoConfig getComandoConfig() {
        // This never returns null. When the command has no ComandoConfig, each call returns a new
        // default object, so changes made to it are not kept.
        return comandoConfig == null ? new ComandoConfig() : comandoConfig;
    }
}
