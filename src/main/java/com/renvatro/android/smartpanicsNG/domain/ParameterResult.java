/*
 * Holds the parameter rows that Gson reads from the search response's "rows" array.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Respuesta de /rest/search/t_parametros.
 */
public class ParameterResult {

    /**
     * The empty default remains when the response has no "rows" key.
     */
    @SerializedName("rows")
    private List<Parameter> rows = new ArrayList<>();

    public List<Parameter> getRows() {
        return rows;
    }
}
