/*
 * Holds the data for one alarm tile that AlarmasAdapter binds: text, drawable resource, card
 * color, state, optional image URL, a selection flag and, through the longest constructor only,
 * the alarm kind with its telephone, URL, code and activity strings. Only text and the selected
 * flag can be changed after construction.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

public class AlarmaModel {
    /**
     * Possible values of type; nothing here checks that type holds one of them, and the two
     * shorter constructors leave it 0, which equals TYPE_EVENTO.
     */
    public static final int TYPE_EVENTO = 0;
    public static final int TYPE_TELEFONO = 1;
    public static final int TYPE_URL = 2;
    public static final int TYPE_EVENTO_UNICO = 3;
    public static final int TYPE_ACTIVIDAD = 4;

    private int id;
    private int resource;
    private int color;
    private String text;
    private int estado;
    private boolean selected;
    private String imageUrl;
    private int type;
    private String telephone;
    private String url;
    private String code;
    private String actividad;

    public AlarmaModel(int id, String text, int resource, int color, int estado, String imageUrl) {
        this.id = id;
        this.text = text;
        this.resource = resource;
        this.color = color;
        this.estado = estado;
        this.imageUrl = imageUrl;
    }

    /**
     * Leaves imageUrl null, so AlarmasAdapter shows the resource drawable directly instead of
     * loading an image.
     */
    public AlarmaModel(int id, String text, int resource, int color, int estado, boolean selected) {
        this.id = id;
        this.text = text;
        this.resource = resource;
        this.color = color;
        this.estado = estado;
        this.selected = selected;
    }

    public AlarmaModel(int id, String text, int resource, int color, int estado, String imageUrl, int type, String telephone, String url, String code, String actividad) {
        this.id = id;
        this.text = text;
        this.resource = resource;
        this.color = color;
        this.estado = estado;
        this.imageUrl = imageUrl;
        this.selected = selected;
        this.type = type;
        this.telephone = telephone;
        this.url = url;
        this.code = code;
        this.actividad = actividad;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getResource() {
        return resource;
    }

    public int getColor() {
        return color;
    }

    public int getEstado() {
        return estado;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public String getActividad() {
        return actividad;
    }

    /**
     * Parses actividad as a decimal int; if it is null or not a number, the NumberFormatException
     * is printed and 0 is returned, so "12" gives 12 and "abc" gives 0.
     */
    public int getActividadInt() {
        int result = 0;
        try {
            result = Integer.parseInt(actividad);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
