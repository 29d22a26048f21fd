// Stand-in for networktools' Ping (com.stealthcopter.networktools): pings an address the given
// number of times with InetAddress.isReachable on a background thread, reporting each result,
// then the totals, to the listener.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Each ping here uses only InetAddress.isReachable, while the networktools library first tries the
 * system ping command.
 */
public class Ping {
    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        if (timeOutMillis < 0) {
            throw new IllegalArgumentException("Timeout cannot be less than 0");
        }
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /**
     * Zero here runs no pings and reports empty totals at once, while the library treats zero as
     * continuous pinging until cancelled.
     */
    public Ping setTimes(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        }
        this.times = times;
        return this;
    }

    public Ping doPing(final PingListener listener) {
        new Thread(() -> {
            InetAddress ia;
            try {
                ia = InetAddress.getByName(address);
            } catch (IOException e) {
                listener.onError(e);
                return;
            }
            long pings = 0;
            long lost = 0;
            float total = 0;
            for (int i = 0; i < times; i++) {
                PingResult result = new PingResult(ia);
                long start = System.nanoTime();
                try {
                    result.isReachable = ia.isReachable(timeOutMillis);
                } catch (IOException e) {
                    result.error = e.getMessage();
                }
                result.timeTaken = (System.nanoTime() - start) / 1e6f;
                pings++;
                if (result.isReachable) {
                    total += result.timeTaken;
                } else {
                    lost++;
                }
                listener.onResult(result);
            }
            long received = pings - lost;
            listener.onFinished(new PingStats(ia, pings, lost, received > 0 ? total / received : 0));
        }, "Ping").start();
        return this;
    }

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }
}
