package com.lorderio.flashlight.chroma;

import com.squareup.otto.Bus;

/*
Singleton for ensuring all components use the same event bus instance
 */
public class BusHolder {
    /**
     * Created once at class load and shared by every caller.
     */
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
