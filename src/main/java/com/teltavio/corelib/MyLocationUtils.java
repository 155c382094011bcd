/*
 * Holds location helpers: a spinner adapter that restyles its text views, the LocationItem row
 * model, and reading of the saved location list. readLocations parses the JSON under
 * "locations_list_gson" in the default shared preferences, tells formats apart by which marker
 * string the text contains, and rewrites older formats into a MyLocations2 that it saves back
 * under the same key. findFreeGeoIndex relies on it to pick a negative geo index that no stored
 * entry uses.
 */
package com.teltavio.corelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.ekadashi.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import unnamed.AppFonts;

//--------------------------------------------------------------------------------------------------
public final class MyLocationUtils {

    //----------------------------------------------------------------------------------------------

    public static final class LocationSpinnerAdapter extends ArrayAdapter<String> {

        public LocationSpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @SuppressLint("ResourceType")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // The base adapter supplies the TextView; only its look is changed here, for both the
            // closed spinner and the drop-down list.
            TextView view = (TextView)super.getView(position, convertView, parent);
            view.setGravity(Gravity.CENTER_VERTICAL);

            view.setTypeface(AppFonts.bodyTypeface);
            view.setBackgroundResource(android.R.drawable.editbox_background_normal);
            view.setTextColor(ContextCompat.getColor(getContext(),R.color.main_text_edit_color));

            // getDimension returns pixels as a float; the cast truncates.
            int padding = (int) parent.getResources().getDimension(R.dimen.spinner_padding);
            view.setPadding(padding,padding,padding,padding);

            return view;
        }


        @SuppressLint("ResourceType")
        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView view = (TextView)super.getDropDownView(position, convertView, parent);

            view.setTypeface(AppFonts.headerTypeface);

            view.setTextColor(ContextCompat.getColor(getContext(),R.color.main_text_edit_color));

            int padding = (int) parent.getResources().getDimension(R.dimen.spinner_padding_list);
            view.setPadding(padding,padding,padding,padding);

            return view;
        }



    }

    //----------------------------------------------------------------------------------------------
    public static final class LocationItem {
        public final String location;
        public final String latitude;
        public final String longitude;
        /**
         * timeZone and dstIndex stay mutable while the name, coordinates and geoIndex are fixed at
         * construction.
         */
        public String timeZone;
        public int dstIndex;
        public final int geoIndex;

        public LocationItem(int dst_index, int geo_index, String loc, String lat, String lon, String tz)
        {
            location = loc;
            latitude = lat;
            longitude = lon;
            timeZone = tz;
            dstIndex = dst_index;
            geoIndex = geo_index;
        }
    }


    // Returns the first negative geo index not used by any stored location.
    public static int findFreeGeoIndex(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        MyLocations2 locations = readLocations(prefs);

        // With no readable list or an empty one, -1 is returned at once.
        int geoIndex = -1;
        if(locations == null) {
            return geoIndex;
        }
        if(locations.size < 1){
            return geoIndex;
        }

        // Tries -1, then -2, and so on until a value is unused; with stored geo_idx {-1, -2, 5},
        // -1 and -2 clash and -3 is returned.
        for(;;)
        {
            boolean free = true;
            // Only the first size entries of geo_idx are compared.
            for(int i = 0; i < locations.size; i++){

                if( locations.geo_idx[i] == geoIndex) {
                    free = false;
                    break;
                }
            }

            if(free){
                return geoIndex;
            }

            geoIndex--;
        }
    }


    public static MyLocations2 readLocations(SharedPreferences prefs)
    {
        Gson gson = new Gson();
        String json = prefs.getString("locations_list_gson", "");
        Log.e("UtilsCalendar", "################################################################################################## readMyLocationsGSON: json='" + json + "'");
        // A missing key yields the empty default; both null and empty mean no list.
        if (json == null) {
            return null;
        }
        if (json.isEmpty()) {
            return null;
        }
        // Markers are checked in order, version 2 first, so a string containing several is read as
        // the first one found.
        boolean isVersion2 = json.contains(Current.GSON_FORMAT_LOCATION_VERSION_2);
        boolean isVersion1 = false;
        boolean isVersionPG = false;
        if(!isVersion2) {
            isVersion1 = json.contains(Current.GSON_FORMAT_LOCATION_VERSION_1);
            if(!isVersion1) {
                isVersionPG = json.contains(Current.GSON_FORMAT_VERSION_LOCATION_PROGUARD);
            }
        }

        // JSON with no known marker is treated as no list.
        if(!isVersion2 && !isVersion1 && !isVersionPG){
            return null;
        }

        // Exactly one of these is filled, matching the detected format.
        MyLocations loc = null;
        MyLocations2 loc2 = null;
        MyLocationsProGuard locPG = null;
        try {
            if(isVersion2){
                loc2 = gson.fromJson(json, MyLocations2.class);
            }
            else
            if(isVersionPG){
                locPG = gson.fromJson(json, MyLocationsProGuard.class);
            }
            else {
                loc = gson.fromJson(json, MyLocations.class);
            }
        } catch (JsonSyntaxException exception) {
            System.out.println("MulticastParticipant: Parse exception, ignoring data.");
            exception.printStackTrace();
            return null;
        }
        if(loc2 == null && loc == null && locPG == null ){
            return null;
        }

        // Version 2 data is returned as parsed, without rewriting the preferences.
        if(isVersion2){
            return loc2;
        }

        // The short-field form is first copied into a MyLocations, fields a, b and c going to the
        // constructor and d to h to the per-entry arrays, so it then follows the version 1
        // conversion below.
        if(isVersionPG){
            loc = new MyLocations(locPG.a, locPG.b, locPG.c);
            for(int i = 0; i < locPG.b; i++){
                loc.location[i] = locPG.d[i];
                loc.latitude[i] = locPG.e[i];
                loc.longitude[i] = locPG.f[i];
                loc.timeZone[i] = locPG.g[i];
                loc.dst[i] = locPG.h[i];
            }
        }

        //convert v1 to v2
        loc2 = new MyLocations2(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, loc.size, loc.indexCurrentLocation);
        for(int i = 0; i < loc.size; i++){
            loc2.location[i] = loc.location[i];
            loc2.latitude[i] = loc.latitude[i];
            loc2.longitude[i] = loc.longitude[i];
            loc2.timeZone[i] = loc.timeZone[i];
            loc2.dst[i] = loc.dst[i];

            // No geo index is copied from the older form, so each converted entry gets 0.
            loc2.geo_idx[i] = 0;
        }

        // The converted list replaces the stored JSON synchronously via commit() before it is
        // returned.
        String jsonString2 = gson.toJson(loc2);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("locations_list_gson", jsonString2 );
        prefsEditor.commit();
        Log.e("UtilsCalendar", "################################################################################################## !!!!!!!!!!!!!!!!! readMyLocationsGSON: jsonStringNormal='" + jsonString2 + "'");

        return loc2;
    }
}
