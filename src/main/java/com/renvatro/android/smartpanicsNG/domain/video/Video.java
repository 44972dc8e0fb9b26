/*
 * Describes one camera feed: its identifiers, a playable stream URL and a camera type that is
 * derived from the numeric video id. The two vendor-specific setters assemble the stream URL from
 * address and credential parts, and the D-Guard setter also keeps a Base64 credential string. The
 * header flag lets the same object act as a section header in a list.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import com.renvatro.android.smartpanicsNG.utils.Base64;

public class Video {
    public static final String KEY_LIST = "com.smartpanics.android.conecta2.videolist";

    /**
     * Package-private, so VideoView reads it directly as pVideo.name.
     */
    String name;
    private String id;
    private String description;
    private String linkDSS;
    private String stream;
    private String cLink;
    private Long idCuenta;
    private int idVideo;
    private String dGuardAuth;
    boolean isHeader = false;

    /**
     * Stays -1 until a caller assigns one; VideoGroup matches videos by this value.
     */
    private int videoUid = -1;

    public static final int TYPE_GENERIC = 0;
    public static final int TYPE_HIKVISION = 1;
    public static final int TYPE_DGUARD = 2;
    public static final int TYPE_UNKNOWN = -1;


    /**
     * Starts as TYPE_UNKNOWN (-1) until setIdVideo or setCameraType runs.
     */
    private int cameraType = -1;

    /**
     * Builds an HTTP URL with the credentials embedded that requests a fixed 640x480 JPEG at
     * quality 50. It also stores Base64 of "user:pass" for an auth header. For example, user "a"
     * and pass "b" encode "a:b" as "YTpi".
     */
    public void setDGuardValues(String ip, String port, String id, String user, String pass) {
        this.stream = "http://" + user + ":" + pass + "@" + ip + ":" + port + "/camera.cgi?camera=" + id + "&resolucao=640x480&qualidade=50&formato=jpg";
        this.dGuardAuth = Base64.encodeBytes((user + ":" + pass).getBytes());
    }

    public void setHikvisionValues(String ip, String port, String user, String pass, String ch, String encoding) {
        String encCode = "MPEG-4";
        if (encoding.equals("H"))
            encCode = "h264";

        this.stream = "rtsp://" + user + ":" + pass + "@" + ip + ":" + port + "/" + encCode + "/ch" + ch + "/sub/av_stream";
    }

    public String getDGuardAuth() {
        return this.dGuardAuth;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkDSS() {
        return linkDSS;
    }

    public void setLinkDSS(String linkDSS) {
        this.linkDSS = linkDSS;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public Long getIdCuenta() {
        return idCuenta;
    }

    public void setIdCuenta(Long idCuenta) {
        this.idCuenta = idCuenta;
    }

    public int getIdVideo() {
        return this.idVideo;
    }

    /**
     * Setting the id also overwrites cameraType: 22 gives generic, 30 gives Hikvision, 24 gives
     * D-Guard, and anything else gives unknown. A later setCameraType call overrides this, and
     * another setIdVideo call resets it.
     */
    public void setIdVideo(int vid) {
        this.idVideo = vid;

        switch (idVideo) {
            case 22:
                this.cameraType = TYPE_GENERIC;
                break;

            case 30:
                this.cameraType = TYPE_HIKVISION;
                break;

            case 24:
                this.cameraType = TYPE_DGUARD;
                break;
            default:
                this.cameraType = TYPE_UNKNOWN;
        }
    }

    public int getVideoUid() {
        return videoUid;
    }

    public void setVideoUid(int videoUid) {
        this.videoUid = videoUid;
    }

    public String getcLink() {
        return cLink;
    }

    public void setcLink(String cLink) {
        this.cLink = cLink;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }
}
