package com.renvatro.android.smartpanicsNG.features.common.login.entity.login;

import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.HashMap;

/**
 * Connection data read from a QR text such as "x/https:/ /host:8443/name/phone/acc/grp". The text
 * is parsed by Util.parseQRData, so every value is "" when absent, never null.
 */
public class LoginParams {

    private String protocol;
    private String ip;
    private String port;
    private String name;
    private String phone;
    private String accountId;
    private String groupId;

    public static LoginParams parseCode(String code) {
        HashMap<String, String> data = Util.parseQRData(code);
        LoginParams params = new LoginParams();
        params.protocol = data.get("protocol");
        params.ip = data.get("ip");
        params.port = data.get("port");
        params.name = data.get("name");
        params.phone = data.get("phone");
        params.accountId = data.get("accountId");
        params.groupId = data.get("grupoId");
        return params;
    }

    /**
     * A code of this app names an http or https server with a host and a numeric port.
     */
    public static boolean isValidQr(String code) {
        LoginParams params = parseCode(code);
        boolean knownProtocol = params.protocol.equals(Constants.PROTOCOL_HTTP) || params.protocol.equals(Constants.PROTOCOL_HTTPS);
        return knownProtocol && !params.ip.isEmpty() && params.port.matches("[0-9]+");
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGroupId() {
        return groupId;
    }
}
