// Stand-in for the JD Kepler SDK's init callback (com.kepler.jd.Listener.AsyncInitListener).
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
