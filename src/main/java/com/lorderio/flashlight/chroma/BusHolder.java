package com.lorderio.flashlight.chroma;

/*
Singleton for ensuring all components use the same event bus instance
 */
public class BusHolder {
    /**
     * Created once at class load and shared by every caller.
     */
    private static final com.a.a.b bus = new com.a.a.b();

    public static com.a.a.b getBus() {
        return bus;
    }
}
