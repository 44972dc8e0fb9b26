package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

/**
 * Botón de alerta extra (btn-nombre/formato/url/target-N de la configuración). target 0 abre la
 * url dentro de la aplicación y otro valor en el navegador.
 */
public class Alert {

    private String name;
    private String format;
    private String url;
    private int target;

    public Alert(String name, String format, String url, int target) {
        this.name = name;
        this.format = format;
        this.url = url;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getTarget() {
        return target;
    }
}
