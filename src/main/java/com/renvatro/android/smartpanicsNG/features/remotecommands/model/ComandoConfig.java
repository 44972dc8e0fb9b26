/*
 * Maps a command's config, holding its generic text and a modem number. The modem stays -1 when
 * "_modem" is absent, and PostEnviarComandosUseCase reads that as no modem and sends through the
 * handler instead of SMS.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.model;

import com.google.gson.annotations.SerializedName;

public class ComandoConfig {

    @SerializedName("Generico")
    private String generico;

    @SerializedName("_modem")
    private int modem = -1;


    public void setGenerico(String generico) {
        this.generico = generico;
    }

    public String getGenerico() {
        return generico;
    }

    public void setModem(int modem) {
        this.modem = modem;
    }

    public int getModem() {
        return modem;
    }

    @Override
    public String toString() {
        return
                "ComandoConfig{" +
                        "generico = '" + generico + '\'' +
                        ",_modem = '" + modem + '\'' +
                        "}";
    }
}
