package com.renvatro.android.smartpanicsNG.domain;

/**
 * Imagen a descargar: url de origen, ruta local donde se guarda y tipo (0 JPEG, otro PNG).
 */
public class SPImage {

    private String url;
    private String path;
    private int type;

    /**
     * Nothing is validated here, so a null or empty url or path is stored as given.
     */
    public SPImage(String url, String path, int type) {
        this.url = url;
        this.path = path;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
