/*
 * Data holder for the saved-locations list; d to h hold one entry per saved location at the same
 * index, b gives how many are in use, and c picks the current one.
 */
package com.teltavio.corelib;

/**
 * The saved-locations list in the form an obfuscated build once stored it: the fields of
 * MyLocations under one-letter names. The version field a matches
 * GSON_FORMAT_VERSION_LOCATION_PROGUARD; MyLocationUtils.readLocations converts it to MyLocations2.
 */
public class MyLocationsProGuard {
    public int a;          // version
    public int b;          // size
    public int c;          // indexCurrentLocation
    public String[] d;     // location
    public String[] e;     // latitude
    public String[] f;     // longitude
    public String[] g;     // timeZone
    public int[] h;        // dst
}
