/*
 * Holder pairing a DialogHost with the AlertDialog it owns, stored as a plain Dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogHolder {
    public final DialogHost owner;
    public final Dialog dialog;

    public DialogHolder(DialogHost owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
