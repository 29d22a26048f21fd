// Stand-in for networktools' PingResult (com.stealthcopter.networktools.ping): one ping's outcome.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress ia;
    public boolean isReachable;
    public String error;
    public float timeTaken;

    public PingResult(InetAddress ia) {
        this.ia = ia;
    }

    public InetAddress getAddress() {
        return ia;
    }

    public String getError() {
        return error;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
