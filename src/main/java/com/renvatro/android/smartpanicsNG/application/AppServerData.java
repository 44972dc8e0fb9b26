package com.renvatro.android.smartpanicsNG.application;

/**
 * Servidor de la central en uso: ip con su esquema (por ejemplo "http://host"), puerto, y nombre y
 * teléfono de la cuenta. ip null significa que todavía no se eligió servidor. Los valores viven en
 * memoria; RenvaTroApplication los guarda en la tabla server al iniciar sesión o al cambiar de
 * servidor, y los carga al arrancar.
 */
public class AppServerData {

    private String ip;
    /**
     * 0 when unknown or after clearIpPort. It is kept as text in the server table and parsed back
     * on load.
     */
    private int port;
    private String name;
    private String phone;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
