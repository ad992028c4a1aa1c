package com.lorderio.flashlight.chroma;

/*
Singleton for ensuring all components use the same event bus instance
 */
public class BusHolder {
    /**
     * Created once at class load and shared by every caller.
     */
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }
}
