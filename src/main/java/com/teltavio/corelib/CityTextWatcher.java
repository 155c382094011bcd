/*
 * Watches the city search field and, when the typed text exactly equals one of the known city
 * names, fills the city, latitude, longitude and timezone fields from resource arrays, hides the
 * keyboard and opens the spinner's dropdown. The typed text is shared through the static
 * MyLocationActivity.searchCity, so the latest value is visible to the rest of the activity. A
 * lone space or newline typed into the field is cleared at once.
 */
package com.teltavio.corelib;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;

import com.teltavio.ekadashi.R;

import java.util.Arrays;
import java.util.List;

public final class CityTextWatcher implements TextWatcher {

    public final MyLocationActivity activity;
    public final AutoCompleteTextView autoCompleteView;
    /**
     * Known city names; a city's position here is also its index into the latitude, longitude and
     * timezone resource arrays, so all four must stay in the same order.
     */
    public final String[] cities;
    public final Context context;
    public final AppCompatEditText cityField;
    public final AppCompatEditText latitudeField;
    public final AppCompatEditText longitudeField;
    public final AppCompatEditText timezoneField;
    public final Spinner spinner;

    public CityTextWatcher(MyLocationActivity activity,
                    AutoCompleteTextView autoCompleteView,
                    String[] cities,
                    Context context,
                    AppCompatEditText cityField,
                    AppCompatEditText latitudeField,
                    AppCompatEditText longitudeField,
                    AppCompatEditText timezoneField,
                    Spinner spinner)
    {
        this.activity = activity;
        this.autoCompleteView = autoCompleteView;
        this.cities = cities;
        this.context = context;
        this.cityField = cityField;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.timezoneField = timezoneField;
        this.spinner = spinner;
    }

    @Override
    public final void beforeTextChanged(final CharSequence sequence,
                                  final int start,
                                  final int count,
                                  final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence sequence,
                              final int start,
                              final int before,
                              final int count) {
        // Only a text that is exactly one space or one newline is cleared; clearing calls the
        // watchers again with empty text, which afterTextChanged ignores.
        if (sequence.toString().equals(" ") || sequence.toString().equals("\n"))
        {
            autoCompleteView.setText("");
        }
    }

    @Override
    public final void afterTextChanged(final Editable editable)
    {
        String newString = editable.toString();
        if (newString != null)
            MyLocationActivity.searchCity = newString;

        // Empty text, or text equal to MyLocationActivity.searchText, stops here without touching
        // any field.
        if (MyLocationActivity.searchCity == null || MyLocationActivity.searchCity.isEmpty()
                || MyLocationActivity.searchText.equals(MyLocationActivity.searchCity))
        {
            return;
        }

        for (final String city : cities)
        {
            if (city.equals (MyLocationActivity.searchCity))
            {
                final List<String> list = Arrays.asList(cities);
                if (list.contains(city))
                {
                    // indexOf returns the first match, so with duplicate names the first entry's
                    // coordinates are used. Example: a city at index 3 reads latitudes[3],
                    // longitudes[3] and timezones[3].
                    final int index = list.indexOf(city);
                    final Resources resources = context.getResources();

                    String[] latitudes = resources.getStringArray(R.array.latitudes_array);
                    String[] longitudes = resources.getStringArray(R.array.longitudes_array);
                    String[] timezones = resources.getStringArray(R.array.tz_array);

                    cityField.setText (city);
                    latitudeField.setText (latitudes[index]);
                    longitudeField.setText (longitudes[index]);
                    timezoneField.setText (timezones[index]);
                }

                //hide the keyboard, put focus on the spinner-button
                autoCompleteView.clearFocus();
                // Focus is cleared and the keyboard hidden before the spinner is focused and
                // clicked, and the loop then stops at this first match.
                activity.hideKeyboard(autoCompleteView);

                // Now show the spinner dropdown list
                spinner.requestFocus();
                spinner.performClick();

                break;
            }
        }
    }
}
