/*
 * Holds the image URLs of the five home alarm buttons and checks whether they differ from the set
 * stored in the app configuration. Every field starts as "" and is filled by setters, such as
 * those the button path lookup calls for each matched row.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class UrlBtnHomeAlarm {
    /**
     * Starting at "" instead of null lets the equals calls in hasUrlBtmImageChanged run even for
     * buttons that never received a URL.
     */
    private String urlImgBtnHomeSos = "";
    private String urlImgBtnHomeFire = "";
    private String urlImgBtnHomeAssistance = "";
    private String urlImgBtnHomeOnMyWay = "";
    private String urlImgBtnHereIam = "";

    public UrlBtnHomeAlarm() {
    }

    /**
     * Compares this instance with the UrlBtnHomeAlarm held by the app configuration. The || chain
     * stops at the first differing field, so a new SOS URL returns true after a single comparison.
     * It returns false only when all five URLs match exactly, including case.
     */
    public boolean hasUrlBtmImageChanged() {
        // Read from the configuration on every call, so the result reflects whatever set is stored
        // at that moment.
        UrlBtnHomeAlarm newUrls = RenvaTroApplication.getAppConfigData().getUrlBtnHomeAlarm();
        return !urlImgBtnHomeSos.equals(newUrls.getUrlImgBtnHomeSos())
                || !urlImgBtnHereIam.equals(newUrls.getUrlImgBtnHereIam())
                || !urlImgBtnHomeAssistance.equals(newUrls.getUrlImgBtnHomeAssistance())
                || !urlImgBtnHomeFire.equals(newUrls.getUrlImgBtnHomeFire())
                || !urlImgBtnHomeOnMyWay.equals(newUrls.getUrlImgBtnHomeOnMyWay())
                ;
    }

    public String getUrlImgBtnHomeSos() {
        return urlImgBtnHomeSos;
    }

    public void setUrlImgBtnHomeSos(String urlImgBtnHomeSos) {
        this.urlImgBtnHomeSos = urlImgBtnHomeSos;
    }

    public String getUrlImgBtnHomeFire() {
        return urlImgBtnHomeFire;
    }

    public void setUrlImgBtnHomeFire(String urlImgBtnHomeFire) {
        this.urlImgBtnHomeFire = urlImgBtnHomeFire;
    }

    public String getUrlImgBtnHomeAssistance() {
        return urlImgBtnHomeAssistance;
    }

    public void setUrlImgBtnHomeAssistance(String urlImgBtnHomeAssistance) {
        this.urlImgBtnHomeAssistance = urlImgBtnHomeAssistance;
    }

    public String getUrlImgBtnHomeOnMyWay() {
        return urlImgBtnHomeOnMyWay;
    }

    public void setUrlImgBtnHomeOnMyWay(String urlImgBtnHomeOnMyWay) {
        this.urlImgBtnHomeOnMyWay = urlImgBtnHomeOnMyWay;
    }

    public String getUrlImgBtnHereIam() {
        return urlImgBtnHereIam;
    }

    public void setUrlImgBtnHereIam(String urlImgBtnHereIam) {
        this.urlImgBtnHereIam = urlImgBtnHereIam;
    }
}
