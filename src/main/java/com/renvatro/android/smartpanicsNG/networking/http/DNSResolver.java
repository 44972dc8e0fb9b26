package com.renvatro.android.smartpanicsNG.networking.http;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resuelve un host en su propio hilo (new Thread(resolver)); get devuelve la dirección, o null si
 * aún no se resolvió o no se pudo resolver.
 */
public class DNSResolver implements Runnable {

    private String domain;
    private InetAddress inetAddr;

    public DNSResolver(String domain) {
        this.domain = domain;
    }

    @Override
    public void run() {
        // An unknown host leaves the address null; only the stack trace is printed.
        try {
            set(InetAddress.getByName(domain));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both accessors are synchronized, so the caller's thread sees the address written by the
     * resolving thread.
     */
    private synchronized void set(InetAddress inetAddr) {
        this.inetAddr = inetAddr;
    }

    public synchronized InetAddress get() {
        return inetAddr;
    }
}
