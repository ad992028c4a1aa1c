package com.lorderio.flashlight.chroma;

/*
Global state holder
 */
public class FlashState {
    /*
    States that is used throughout the built
     */
    public static boolean torchOn;
    /**
     * Tracks whether notification id 1 from FeedbackHelper is showing.
     */
    public static boolean flashlightNotified;
    /**
     * Tracks whether notification id 2 from WidgetProvider is showing.
     */
    public static boolean widgetNotified;

    /*
    Class type wrapper for event state change notice
     */
    public static class StateEvent {
        /**
         * Static, so every event overwrites one shared value.
         */
        private static boolean value;

        StateEvent(boolean state) {
            value = state;
        }
    }

    public static boolean enabled = true;
}
