/*
 * Builds two no-title dialog fragments, one for an About screen and one for an acknowledgments
 * screen. In each, onCreate loads resource strings (mailto addresses, web URLs, labels, chooser
 * title) into public fields. onCreateView then inflates the layout and attaches click listeners
 * that read those fields later, so onCreate has to run first. Every listener builds an ACTION_VIEW
 * intent with FLAG_ACTIVITY_NEW_TASK, sets the shared flag Current.keepPagerOnPause, and starts
 * the intent through a chooser titled with browserChooserMessage. The About dialog also rebuilds
 * the static aboutText each time its view is created.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltavio.corelib.Current;
import com.teltavio.ekadashi.R;

/**
 * Only holds the two nested fragments and the shared aboutText; it has no instance members of its
 * own.
 */
public final class AboutDialogs {

    /**
     * Static, so every AboutDialogFragment instance shares it; onCreateView resets and refills it,
     * so it holds the text of the most recently created About view.
     */
    public static String aboutText = "";

    public static class AboutDialogFragment extends DialogFragment {
        /**
         * A mailto URI string that the details text opens when tapped.
         */
        public String mailtoAddress = "";
        public String websiteUrl = "";
        public String privacyUrl = "";
        public String rateUrl = "";
        /**
         * Title of the chooser for all four launches, including the mail link.
         */
        public String browserChooserMessage = "";
        public String rateText = "";
        public String supportText = "";
        public String privacyText = "";

        /**
         * Returns the theme DialogFragment applies when it builds the dialog; it matches the theme
         * passed to setStyle in onCreate.
         */
        @Override
        public int getTheme() {
            return Current.AppThemeRoundedCornersDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires the fragment to be created with an arguments Bundle; Bundle.getInt returns
            // 0 when the "whatDialog" key is absent.
            Bundle bundle = getArguments();
            int whatDialog = bundle.getInt("whatDialog");
            mailtoAddress = getResources().getString(R.string.mailto_acd);
            // Picks the website, rate and privacy URLs by the running package name. Only an exact
            // match on one package id gets the first set; every other value, including an empty
            // name, gets the second set.
            if (!Current.packageName.isEmpty() && Current.packageName.equals("com.teltavio.calendar")) {
                websiteUrl = getResources().getString(R.string.app_site_url_new_calendar);
                rateUrl = getResources().getString(R.string.app_site_url_rate_calendar);
                privacyUrl = getResources().getString(R.string.app_site_url_privacy_policy_calendar);
            } else {
                websiteUrl = getResources().getString(R.string.app_site_url_new_ekadashi);
                rateUrl = getResources().getString(R.string.app_site_url_rate_ekadashi);
                privacyUrl = getResources().getString(R.string.app_site_url_privacy_policy_ekadashi);
            }
            // The link labels are loaded here and only set on the views in onCreateView.
            rateText = getResources().getString(R.string.app_text_rate_program);
            supportText = getResources().getString(R.string.app_text_visit_support);
            privacyText = getResources().getString(R.string.privacy_policy);
            browserChooserMessage = getResources().getString(R.string.url_select_browser_message);
            // Called in onCreate so the style is in place before the dialog is created;
            // STYLE_NO_TITLE hides the dialog's title area.
            setStyle(DialogFragment.STYLE_NO_TITLE, Current.AppThemeRoundedCornersDialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Dialog dialog = getDialog();
            // The window has to receive the no-title request before content is attached to it,
            // which is why this runs at the top of onCreateView. This line expects the fragment to
            // be shown as a dialog, so that getDialog() returns one.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.fragment_dialog_about, container, false);
            TextView tvDetails = view.findViewById(R.id.more_details);
            final Context context = view.getContext();
            // aboutText is static, so it is cleared first; without the reset, each new view (for
            // example after the dialog is recreated) would append another copy of the four lines.
            aboutText = "";
            aboutText += Current.appName;
            aboutText += "\nver. " + Current.PACKAGE_VERSION_;
            aboutText += "\n" + context.getResources().getString(R.string.copyright_years);
            aboutText += "\n" + context.getResources().getString(R.string.acd_email);
            tvDetails.setText(aboutText);
            // Tapping the details text opens the mailto address with a prefilled subject and a
            // greeting body.
            tvDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailtoAddress));
                    // The subject is built at click time from Current; for example, name "App" and
                    // version "2.1" give "App, ver. 2.1". When prime_location_index is 0, the
                    // subject and "." are passed through StringUtil.concat.
                    String subject = Current.appName + ", ver. " + Current.PACKAGE_VERSION_;
                    if (Current.prime_location_index == 0) subject = StringUtil.concat(subject, ".");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // The body is the greeting resource followed by one newline.
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every link sets Current.keepPagerOnPause just before launching the
                    // external activity; keep that order in any new link.
                    Current.keepPagerOnPause = true;
                    // The chooser shows browserChooserMessage as its title even though this intent
                    // targets a mail link.
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            TextView rateLink = view.findViewById(R.id.more_details_url_rate);
            rateLink.setText(rateText);
            // Opens rateUrl, which onCreate chose by package name; unlike the mail link, it adds
            // no subject or body extras.
            rateLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            // The support label opens websiteUrl; there is no separate support URL field.
            TextView supportLink = view.findViewById(R.id.more_details_url);
            supportLink.setText(supportText);
            supportLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            // The privacy link uses the same launch steps as the rate and support links, with
            // privacyUrl.
            TextView privacyLink = view.findViewById(R.id.privacy_policy);
            privacyLink.setText(privacyText);
            privacyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            // The returned view becomes the dialog's content; the title was already suppressed on
            // the window above.
            return view;
        }
    }

    /**
     * Lists twelve translators, each a view whose tap opens that translator's mailto address with
     * a shared subject and a greeting body. Unlike the About dialog, the subject is fixed once in
     * onCreate rather than on each click.
     */
    public static class AcknowledgmentsDialogFragment extends DialogFragment {
        /**
         * translatorEmail1 to translatorEmail12 are filled from mailto_translator1 to
         * mailto_translator12 in onCreate. Each is read by one listener, matched by the same
         * number in the view id translator1 to translator12.
         */
        public String translatorEmail1;
        public String translatorEmail2;
        public String translatorEmail3;
        public String translatorEmail4;
        public String translatorEmail5;
        public String translatorEmail6;
        public String translatorEmail7;
        public String translatorEmail8;
        public String translatorEmail9;
        public String translatorEmail10;
        public String translatorEmail11;
        public String translatorEmail12;

        public String browserChooserMessage;
        /**
         * Computed once in onCreate, so later changes to Current.appName, the version or
         * prime_location_index do not reach this dialog's mail subjects.
         */
        public String shareSubject;

        @Override
        public int getTheme() {
            return Current.AppThemeRoundedCornersDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            int whatDialog = bundle.getInt("whatDialog");
            // Adding a translator means adding a new field, a string resource, a layout view id
            // and a listener, all with the next number.
            translatorEmail1 = getResources().getString(R.string.mailto_translator1);
            translatorEmail2 = getResources().getString(R.string.mailto_translator2);
            translatorEmail3 = getResources().getString(R.string.mailto_translator3);
            translatorEmail4 = getResources().getString(R.string.mailto_translator4);
            translatorEmail5 = getResources().getString(R.string.mailto_translator5);
            translatorEmail6 = getResources().getString(R.string.mailto_translator6);
            translatorEmail7 = getResources().getString(R.string.mailto_translator7);
            translatorEmail8 = getResources().getString(R.string.mailto_translator8);
            translatorEmail9 = getResources().getString(R.string.mailto_translator9);
            translatorEmail10 = getResources().getString(R.string.mailto_translator10);
            translatorEmail11 = getResources().getString(R.string.mailto_translator11);
            translatorEmail12 = getResources().getString(R.string.mailto_translator12);
            browserChooserMessage = getResources().getString(R.string.url_select_browser_message);
            shareSubject = Current.appName + ", ver. " + Current.PACKAGE_VERSION_;
            // When prime_location_index is 0, adds "." through StringBuilderUtil.appendAll; this
            // is the same condition the About dialog's mail link checks.
            if (Current.prime_location_index == 0) shareSubject = StringBuilderUtil.appendAll(new StringBuilder(), shareSubject, ".");
            // Same style and theme as the About dialog, applied before the dialog is created.
            setStyle(DialogFragment.STYLE_NO_TITLE, Current.AppThemeRoundedCornersDialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Dialog dialog = getDialog();
            // Must run before the content view is attached to the window, the same as in the About
            // dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.fragment_dialog_acknowledgments, container, false);
            // Each of the twelve listeners below differs only in its view id and the
            // translatorEmail field it parses. Every view id used here must exist in
            // fragment_dialog_acknowledgments, or findViewById returns null before
            // setOnClickListener is called.
            view.findViewById(R.id.translator1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail1));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    // The greeting is looked up on every click, whereas the subject is taken from
                    // the value cached in onCreate.
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail2));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail3));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail4));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail5));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail6));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail7));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator8).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail8));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator9).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail9));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator10).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail10));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            view.findViewById(R.id.translator11).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail11));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            // This is the last pair: view translator12 opens translatorEmail12.
            view.findViewById(R.id.translator12).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translatorEmail12));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    String hello = getResources().getString(R.string.share_hello_text) + "\n";
                    intent.putExtra(Intent.EXTRA_TEXT, hello);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, browserChooserMessage));
                }
            });
            // All twelve listeners are attached before the view is handed back as the dialog's
            // content.
            return view;
        }
    }
}
