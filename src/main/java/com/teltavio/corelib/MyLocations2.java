/*
 * Stores a saved location list as parallel arrays like MyLocations, adding geo_idx per entry;
 * version_geo carries the key found in Current's version-2 location marker, which tells the two
 * stored forms apart.
 */
package com.teltavio.corelib;

public class MyLocations2 {
    public int version_geo;
    public int size;
    public int indexCurrentLocation;
    public String[] location;
    public String[] latitude;
    public String[] longitude;
    public String[] timeZone;
    public int[] dst;
    public int[] geo_idx;

    /**
     * Every array, including geo_idx, gets the given size; a negative size throws
     * NegativeArraySizeException.
     */
    public MyLocations2(int _version_geo, int _size, int _indexCurrentLocation) {
        version_geo = _version_geo;
        size = _size;
        indexCurrentLocation = _indexCurrentLocation;

        location = new String[size];
        latitude = new String[size];
        longitude = new String[size];
        timeZone = new String[size];
        dst = new int[size];
        geo_idx = new int[size];
    }
}
