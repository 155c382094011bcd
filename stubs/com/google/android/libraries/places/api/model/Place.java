// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, not served
// here): a place picked on the autocomplete screen, with the fields the app asks for (id, name,
// coordinates, UTC offset in minutes). Parcelable, so it travels in the result intent.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {

    /** The place data a request can ask for. */
    public enum Field {
        /**
         * Only four of the SDK's many Place.Field values exist here, and Place offers getters for
         * just these.
         */
        ID, NAME, LAT_LNG, UTC_OFFSET
    }

    private final String id;
    private final String name;
    private final LatLng latLng;
    private final Integer utcOffsetMinutes;

    private Place(String id, String name, LatLng latLng, Integer utcOffsetMinutes) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.utcOffsetMinutes = utcOffsetMinutes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Integer getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds a Place, as the SDK's Place.builder() does. */
    public static final class Builder {
        private String id;
        private String name;
        private LatLng latLng;
        private Integer utcOffsetMinutes;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder setUtcOffsetMinutes(Integer utcOffsetMinutes) {
            this.utcOffsetMinutes = utcOffsetMinutes;
            return this;
        }

        public Place build() {
            return new Place(id, name, latLng, utcOffsetMinutes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
        out.writeValue(utcOffsetMinutes);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            LatLng latLng = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
            Integer offset = (Integer) in.readValue(Integer.class.getClassLoader());
            return new Place(id, name, latLng, offset);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
