package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Fila de t_parametros: código del parámetro y su valor de texto y numérico.
 */
public class Parameter {

    @SerializedName("par_ccodigo")
    private String codigo;
    @SerializedName("par_cvalor")
    private String valor;
    /**
     * Held as a String, so Gson hands a numeric par_ivalor over as text and callers must parse it.
     */
    @SerializedName("par_ivalor")
    private String iValor;

    public String getCodigo() {
        return codigo;
    }

    public String getValor() {
        return valor;
    }

    public String getIValor() {
        return iValor;
    }
}
