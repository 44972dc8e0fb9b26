/*
 * Gson-mapped opening schedule read from hor_ keys, with opening and closing day numbers and hour
 * strings kept as the server sends them. The constructor copies the same four values from an
 * AwccHorarioAlternativo, whose fields use alt_ keys, so both schedule feeds can be handled as one
 * type.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccHorario {
    @SerializedName("hor_ndiaapertura")
    Integer diaApertura;

    @SerializedName("hor_ndiacierre")
    Integer diaCierre;

    @SerializedName("hor_choraapertura")
    String horaApertura;

    @SerializedName("hor_choracierre")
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

    public AwccHorario(AwccHorarioAlternativo horarioAlternativo) {
        diaApertura = horarioAlternativo.diaApertura;
        diaCierre = horarioAlternativo.diaCierre;
        horaApertura = horarioAlternativo.horaApertura;
        horaCierre = horarioAlternativo.horaCierre;
    }
}
