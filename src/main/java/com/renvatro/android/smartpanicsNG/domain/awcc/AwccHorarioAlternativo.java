/*
 * Gson-mapped alternative schedule read from alt_ keys, with opening and closing day numbers and
 * hour strings left unconverted. AwccHorario's constructor reads these package-visible fields
 * directly.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccHorarioAlternativo {
    @SerializedName("alt_ndiaapertura")
    Integer diaApertura;

    @SerializedName("alt_ndiacierre")
    Integer diaCierre;

    @SerializedName("alt_choraapertura")
    String horaApertura;

    @SerializedName("alt_choracierre")
    String horaCierre;

    public Integer getDiaApertura() {
        return diaApertura;
    }

    public Integer getDiaCierre() {
        return diaCierre;
    }

    public String getHoraApertura() {
        return horaApertura;
    }

    public String getHoraCierre() {
        return horaCierre;
    }
}
