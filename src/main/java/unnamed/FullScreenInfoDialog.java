/*
 * DialogFragment for one paksha's full fast details: onCreate reads the paksha from the arguments,
 * and onCreateView fills a single text view from MainActivity's fast summary and the stored
 * description, styled with the shared font and size.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltavio.corelib.Current;
import com.teltavio.ekadashi.MainActivity;
import com.teltavio.ekadashi.R;

/**
 * Full-screen view of one paksha's fast: title and location, the fast and parana lines, then the
 * description, in the description font size. A tap closes it.
 */
public class FullScreenInfoDialog extends DialogFragment {
    /**
     * Kept at 1 when there are no arguments or the key is absent; the key read in onCreate must
     * match the one the caller puts.
     */
    public int paksha = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) paksha = bundle.getInt("NumberOfPackshaInTheChandraVarsha", 1);
        // The activity theme makes the dialog fill the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, Current.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_info, container, false);
        TextView textView = view.findViewById(R.id.more_info_details);
        Resources resources = view.getResources();
        // The summary and the description are separated by one blank line.
        textView.setText(MainActivity.buildFastInfo(paksha, resources, true) + "\n\n"
                + EkadashiUtils.loadFastEkadashiText(resources, paksha));
        // robotoLight is null until MainActivity loads the fonts, so this dialog relies on being
        // opened after that.
        textView.setTypeface(DateFormats.robotoLight);
        textView.setTextSize(Current.TextDescriptionFontSize);
        // The whole text acts as the close control, since the dialog has no title bar and no
        // buttons.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
