/*
 * Single-choice language picker: onCreateDialog finds the row of the current code, and a click
 * saves the new code, updates Current, notifies the parent fragment manager and rebuilds the
 * activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.ekadashi.R;

import java.util.Arrays;

/**
 * Lists the languages of pref_lang_opts_arr with the current one checked. A pick stores its code
 * under "ui_lang" and in Current.language, then posts "requestSetLocale" (the activity applies the
 * language to itself) and recreates the activity so the screen is rebuilt in it.
 * pref_lang_codes_arr holds the codes in the same order as the names.
 */
public class LanguageDialogFragment extends DialogFragment {

    /**
     * Set by the caller before show.
     */
    public static int dialogTheme;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the click listener can look up the chosen row's code in it.
        final String[] codes = getResources().getStringArray(R.array.pref_lang_codes_arr);
        // If Current.language is not among the codes, indexOf gives -1 and no row is checked.
        int checked = Arrays.asList(codes).indexOf(Current.language);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), dialogTheme);
        builder.setTitle(R.string.pref_title_language);
        builder.setSingleChoiceItems(R.array.pref_lang_opts_arr, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed first, so the dialog closes even when the pick changes nothing and is
                // gone before the activity is recreated.
                dialog.dismiss();
                String language = codes[which];
                // Picking the language already in use changes nothing.
                if (language.equals(Current.language)) {
                    return;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // commit writes synchronously, so the new code is stored before recreate rebuilds
                // the activity.
                sharedPreferences.edit().putString("ui_lang", language).commit();
                // The in-memory copy is updated as well, since Current.language is what this
                // dialog compares against and checks on its next opening.
                Current.language = language;
                // Sent before recreate, so the activity gets the request while it still exists and
                // can apply the locale first.
                getParentFragmentManager().setFragmentResult("requestSetLocale", new Bundle());
                requireActivity().recreate();
            }
        });
        return builder.create();
    }
}
