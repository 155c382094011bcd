/*
 * Stores a saved location list as parallel arrays of one length, where index i across all arrays
 * is one entry; version carries the key found in Current's version-1 location marker.
 */
package com.teltavio.corelib;

public class MyLocations {
    public int version;
    public int size;
    public int indexCurrentLocation;
    public String[] location;
    public String[] latitude;
    public String[] longitude;
    public String[] timeZone;
    public int[] dst;
    /**
     * A size of zero gives empty arrays, and a negative size throws NegativeArraySizeException.
     */
    public MyLocations(int _version, int _size, int _indexCurrentLocation) {
        version = _version;
        size = _size;
        indexCurrentLocation = _indexCurrentLocation;

        location = new String[size];
        latitude = new String[size];
        longitude = new String[size];
        timeZone = new String[size];
        dst = new int[size];
    }
}
