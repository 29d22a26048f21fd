// Stand-in for the HTTPDNS SDK's service (not served): resolves with the system resolver off the
// calling thread and keeps the IPv4 answers; the async lookup answers from that cache (null until resolved).
package com.alibaba.sdk.android.httpdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();

    public String getIpByHostAsync(final String host) {
        if (host == null) {
            return null;
        }
        String ip = cache.get(host);
        if (ip == null && pending.add(host)) {
            Thread t = new Thread(() -> {
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        if (address instanceof Inet4Address) {
                            cache.put(host, address.getHostAddress());
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    // unresolvable: stays uncached
                } finally {
                    pending.remove(host);
                }
            }, "httpdns-" + host);
            t.setDaemon(true);
            t.start();
        }
        return ip;
    }
}
