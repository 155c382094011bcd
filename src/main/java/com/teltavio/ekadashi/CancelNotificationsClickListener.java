/*
 * Negative button of the notifications revoke dialog; its click handler does nothing.
 */
package com.teltavio.ekadashi;

import android.content.DialogInterface;

public final class CancelNotificationsClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
