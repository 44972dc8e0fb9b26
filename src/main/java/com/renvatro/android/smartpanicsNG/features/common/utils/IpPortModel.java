package com.renvatro.android.smartpanicsNG.features.common.utils;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.utils.Constants;

public class IpPortModel {
    private static final String PROT_SEP = "://";
    private String protocol;
    private String ip;
    private String port;

    public IpPortModel(String serverIP, String serverPort) {
        ip = serverIP.trim();
        boolean isEmptyPort = serverPort == null || serverPort.isEmpty();
        // An address counts as having no scheme when it is empty or lacks "://".
        boolean isInvalidIp = serverIP != null && (serverIP.isEmpty() || !serverIP.contains(PROT_SEP));
        if (isEmptyPort) {
            if (isInvalidIp) {
                // With neither scheme nor port, HTTP on port 80 is assumed, and ip goes back to
                // the untrimmed input.
                protocol = Constants.PROTOCOL_HTTP;
                ip = serverIP;
                port = "80";
            } else {
                // The part before the first "://" becomes the protocol and the part after it the
                // host. Port 443 is chosen only for Constants.PROTOCOL_HTTPS, and 80 otherwise.
                String[] ipPieces = serverIP.split(PROT_SEP);
                protocol = ipPieces[0];
                ip = ipPieces[1];
                if (protocol.equals(Constants.PROTOCOL_HTTPS)) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
        } else {
            if (isInvalidIp) {
                this.port = serverPort;
                this.ip = serverIP;
                if (this.port.equals("443")) {
                    protocol = Constants.PROTOCOL_HTTPS;
                } else {
                    protocol = Constants.PROTOCOL_HTTP;
                }
            } else {
                String[] ipPieces = serverIP.split(PROT_SEP);
                protocol = ipPieces[0];
                ip = ipPieces[1];
                this.port = serverPort;
            }
        }
        // A port that was passed in is kept as given; otherwise the default port chosen above
        // stays.
        if (!isEmptyPort) {
            this.port = serverPort;
        }
    }

    public String getDomain() {
        return protocol + PROT_SEP + ip;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    @NonNull
    @Override
    public String toString() {
        return getDomain();
    }
}
