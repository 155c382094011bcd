/*
 * Opens the system screen with this app's notification settings when the preference is tapped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

/**
 * Opens the system notification settings of this app.
 */
public final class NotificationSettingsClickListener implements Preference.OnPreferenceClickListener {

    public final Context context;

    public NotificationSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // NEW_TASK lets startActivity work when the stored context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
        // True tells the preference framework that the click was handled.
        return true;
    }
}
