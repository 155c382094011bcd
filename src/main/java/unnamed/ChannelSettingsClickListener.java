/*
 * Looks up the reminder channel when the preference is clicked and opens its system settings page.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

/**
 * Opens the system settings of the reminder channel "my_channel_01". If the channel does not
 * exist, the click does nothing.
 */
public final class ChannelSettingsClickListener implements Preference.OnPreferenceClickListener {

    public final Context context;

    public ChannelSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = notificationManager.getNotificationChannel("my_channel_01");
        if (channel != null) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            // The given context need not be an activity, so the settings screen is started in a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            // The id is taken from the channel that was found, so it is the same channel that was
            // looked up.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
            context.startActivity(intent);
        }
        // Returns true in either case, so the click counts as handled even when nothing opened.
        return true;
    }
}
