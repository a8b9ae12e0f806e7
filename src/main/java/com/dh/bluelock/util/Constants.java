/*
 * Global switches that other SDK classes read; because they are static and not final, a change
 * applies to every caller at once.
 */
package com.dh.bluelock.util;

/**
 * SDK-wide switches.
 */
public final class Constants {

    /** FrameUtils.logDebug prints only when this is set. */
    public static boolean DEBUGGABLE = false;

    /** When set, the scanners also report device types outside 0..10. */
    public static boolean SCAN_IBEACON = false;

    private Constants() {
    }
}
