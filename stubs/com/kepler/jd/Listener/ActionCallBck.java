// Stand-in for the JD Kepler SDK's action callback (com.kepler.jd.Listener.ActionCallBck).
package com.kepler.jd.Listener;

public interface ActionCallBck {
    boolean onDateCall(int key, String info);

    boolean onErrCall(int key, String error);
}
