// Stand-in for the public DNS SDK (not served): resolves with the system resolver (java.net.InetAddress)
// and keeps the answers as its cache; preloading resolves on a background thread. No DNS server of the
// vendor is asked, so account, credentials and options change nothing. A name that does not resolve gives null.
package com.alibaba.pdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DNSResolver {

    private static final DNSResolver INSTANCE = new DNSResolver();

    private final ConcurrentHashMap<String, InetAddress[]> cache = new ConcurrentHashMap<>();

    public static void Init(Context context, String account) {
    }

    public static void setAccessKeyId(String id) {
    }

    public static void setAccessKeySecret(String secret) {
    }

    public static void setEnableCache(boolean enable) {
    }

    public static void setEnableSpeedTest(boolean enable) {
    }

    public static void setSpeedPort(int port) {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    public void preLoadDomains(final String[] domains) {
        if (domains == null) {
            return;
        }
        Thread t = new Thread(() -> {
            for (String domain : domains) {
                resolve(domain);
            }
        }, "pdns-preload");
        t.setDaemon(true);
        t.start();
    }

    public String getIPV4ByHost(String host) {
        String[] ips = getIPsV4ByHost(host);
        return ips == null ? null : ips[0];
    }

    public String[] getIPsV4ByHost(String host) {
        return pick(lookup(host), false);
    }

    public String[] getIPsV6ByHost(String host) {
        return pick(lookup(host), true);
    }

    /** Answers from earlier lookups only: IPv4 addresses, then IPv6 ones in brackets; null if none. */
    public String[] getIpsByHostFromCache(String host, boolean allowExpired) {
        InetAddress[] addresses = host == null ? null : cache.get(host);
        String[] v4 = pick(addresses, false);
        String[] v6 = pick(addresses, true);
        List<String> all = new ArrayList<>();
        if (v4 != null) {
            for (String ip : v4) {
                all.add(ip);
            }
        }
        if (v6 != null) {
            for (String ip : v6) {
                all.add("[" + ip + "]");
            }
        }
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }

    private InetAddress[] lookup(String host) {
        InetAddress[] cached = host == null ? null : cache.get(host);
        return cached != null ? cached : resolve(host);
    }

    private InetAddress[] resolve(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            cache.put(host, addresses);
            return addresses;
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] pick(InetAddress[] addresses, boolean v6) {
        if (addresses == null) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            if (v6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                ips.add(address.getHostAddress());
            }
        }
        return ips.isEmpty() ? null : ips.toArray(new String[0]);
    }
}
