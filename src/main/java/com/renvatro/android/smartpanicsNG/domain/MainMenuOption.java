/*
 * Describes one entry of the main menu, extending Option with a description resource id, an icon
 * resource id, a header flag, badge text with a show-badge flag and an optional url. The constant
 * indexes name the menu entries 0 through 12. Which constructor is used decides the defaults: only
 * the text constructor turns the badge on, and only the url constructor sets a url.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class MainMenuOption extends Option {

    /**
     * These ids are plain ints; the constructors accept any id and do not check it against this
     * list.
     */
    public static final int ALARMAS_INDEX = 0;
    public static final int MIS_CUENTAS_INDEX = 1;
    public static final int MIS_VIDEOS_INDEX = 2;
    public static final int CONFIGURACION_INDEX = 3;
    public static final int MI_GRUPO_INDEX = 4;
    public static final int CONTACTOS_INDEX = 5;
    public static final int MIS_MOVILES_INDEX = 6;
    public static final int MIS_MENSAJES_INDEX = 7;
    public static final int MIS_ALERTAS_INDEX = 8;
    public static final int ESTOY_AQUI = 9;
    public static final int ENCUESTAS = 10;
    public static final int MIS_COMANDOS_INDEX = 11;
    public static final int REQUEST_SERVICE = 12;


    /**
     * Id de recurso de la descripción.
     */
    private int descriptionResId;

    /**
     * Define si la opción es un header.
     */
    private boolean header;

    /**
     * Id del recurso del icono asociado a la opción.
     */
    private int iconResId;
    private String textbadge;
    /**
     * Stays null unless the url constructor is used, so getUrl callers must handle null.
     */
    private String url = null;
    private boolean showBadge;

    /**
     * Only this constructor shows the badge and stores the given text; the third argument passed
     * to Option is fixed at true here, while the other constructors pass enabled.
     */
    public MainMenuOption(int id, int descriptionResId, int iconResId, boolean header, boolean visible, String text) {
        super(id, visible, true);
        this.descriptionResId = descriptionResId;
        this.header = header;
        this.iconResId = iconResId;
        this.textbadge = text;
        showBadge=true;
    }

    /**
     * Leaves the badge hidden and its text empty rather than null, so getTextbadge never returns
     * null for options built this way.
     */
    public MainMenuOption(int id, int descriptionResId, int iconResId, boolean header, boolean visible, boolean enabled) {
        super(id, visible, enabled);
        this.descriptionResId = descriptionResId;
        this.header = header;
        this.iconResId = iconResId;
        this.textbadge = "";
        showBadge=false;
    }

    public MainMenuOption(int id, int descriptionResId, int iconResId, boolean header, boolean visible, boolean enabled,String url) {
        super(id, visible, enabled);
        this.descriptionResId = descriptionResId;
        this.header = header;
        this.iconResId = iconResId;
        this.textbadge = "";
        showBadge=false;
        this.url = url;
    }

    /**
     * Returns the description resource id, not resolved text, so the caller must look up the
     * string itself.
     */
    public int getDescription() {
        return descriptionResId;
    }

    public boolean isHeader() {
        return header;
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTextbadge() {
        return textbadge;
    }

    public void setTextbadge(String textbadge) {
        this.textbadge = textbadge;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Returns null for options built with either of the first two constructors.
     */
    public String getUrl() { return url; }
}
