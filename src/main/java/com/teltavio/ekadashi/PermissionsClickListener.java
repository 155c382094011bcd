/*
 * Shows the permissions settings page by replacing the fragment in R.id.content.
 */
package com.teltavio.ekadashi;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class PermissionsClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		SettingsActivity.PermissionsPreferenceFragment permissionsPreferenceFragment = new SettingsActivity.PermissionsPreferenceFragment();
		FragmentManager fragmentManager = SettingsActivity.instance.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, permissionsPreferenceFragment, "PERMISSIONS_FRAGMENT_TAG");
		// Unlike commit(), this does not throw after the activity's state is saved. The change may
		// then be lost.
		fragmentTransaction.commitAllowingStateLoss();
	}
}
