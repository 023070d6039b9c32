package com.tencent.ocr.sdk.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves one host on the thread that runs it. hostAddress stays null when the name does not resolve.
 */
public class HostResolver implements Runnable {
    private final String host;
    public InetAddress hostAddress;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress address = InetAddress.getByName(host);
            // The lock publishes the address. A reader on another thread should read hostAddress
            // while holding this object's lock.
            synchronized (this) {
                hostAddress = address;
            }
        } catch (UnknownHostException e) {
            // not resolved: hostAddress stays null
        }
    }
}
