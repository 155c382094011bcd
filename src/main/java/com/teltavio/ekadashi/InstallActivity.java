/*
 * Handles the first run: each add button opens MyLocationActivity in the add mode named by the
 * button's tag. The launcher's callback accepts the returned location only when the result is
 * RESULT_OK and the index is within 0..LOCATIONS_LIST_MAX_SIZE-1. An accepted index is written to
 * Current and to the preferences before the screen finishes with RESULT_OK. Any other return
 * leaves this screen open, so the user can try again.
 */
package com.teltavio.ekadashi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;

import unnamed.EkadashiUtils;

/**
 * First run: the user adds a first location through the locations screen, opened in its add mode.
 * A location chosen there is stored as location_index and ends this screen with RESULT_OK; back
 * ends it with RESULT_CANCELED, which MainActivity answers by clearing the preferences.
 */
public class InstallActivity extends AppCompatActivity {

    /**
     * The launcher is created in a field initializer because it must be registered before the
     * activity is started.
     */
    public final ActivityResultLauncher<Intent> addLocationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // A missing result intent or a missing extra both give -1, which fails the
                    // range check below.
                    int index = data != null ? data.getIntExtra("indexCurrentLocation", -1) : -1;
                    // Without a stored location the choice stays open on this screen.
                    if (result.getResultCode() == RESULT_OK && index >= 0 && index < Current.LOCATIONS_LIST_MAX_SIZE) {
                        Current.indexCurrentLocation = index;
                        // commit writes at once, so the index is already stored when MainActivity
                        // handles the RESULT_OK.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putInt("location_index", index).commit();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EkadashiUtils.createLocaleContext(this, Current.language);
        setTheme(Current.AppTheme);
        setContentView(R.layout.activity_install);
        // RESULT_CANCELED is set first, so leaving by back without adding a location reports a
        // cancel.
        setResult(RESULT_CANCELED);
    }

    /**
     * The tapped button's tag is the add mode of the locations screen: 2 list, 3 manual.
     */
    public void onClickAddLocation(View view) {
        Intent intent = new Intent(this, MyLocationActivity.class);
        // The tag must be a String holding a number; any other tag makes this line throw.
        intent.putExtra("actionAddLocationFrom", Integer.parseInt((String) view.getTag()));
        addLocationLauncher.launch(intent);
    }
}
