// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK, not
// served here). The real autocomplete screen asks Google's servers, which this machine cannot
// reach: IntentBuilder makes the request intent (mode, fields, hint, type filter), and
// getPlaceFromIntent returns the Place that whoever answered the request put in the result
// intent under EXTRA_PLACE.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    /** Action of the request intent. */
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    /** Result-intent extra holding the picked Place. */
    public static final String EXTRA_PLACE = "places/selected_place";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** Builds the intent that opens the autocomplete screen. */
    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String hint;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            // The SDK's builder names its own autocomplete activity; this intent carries only an
            // action and the app's package, so an activity of the app must answer it and put the
            // Place under EXTRA_PLACE.
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.setPackage(context.getPackageName());
            intent.putExtra("mode", mode.name());
            intent.putStringArrayListExtra("place_fields", fieldNames);
            intent.putExtra("hint", hint);
            if (typeFilter != null) {
                intent.putExtra("type_filter", typeFilter.name());
            }
            return intent;
        }
    }
}
