// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Google Places SDK, not
// served here): the kind of places the autocomplete screen offers.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /**
     * The SDK also has ADDRESS, ESTABLISHMENT, GEOCODE and REGIONS.
     */
    CITIES
}
