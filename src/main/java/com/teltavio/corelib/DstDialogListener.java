/*
 * Handles a pick in the DST choice dialog by storing the picked index on MyLocationActivity's
 * static internetLocation, then dismissing the dialog and sending a back press to the activity.
 */
package com.teltavio.corelib;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

/**
 * @see MyLocationActivity
 */
public final class DstDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Must be a MyLocationActivity, since onClick casts it to reach the back-press dispatcher.
     */
    public final Activity activity;

    public DstDialogListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which)
    {
        Log.e("UtilsDialogs", ".................................................................... DSTindexDalog which=" + which);
        // With no internetLocation the choice is dropped, but the dialog still closes.
        if(MyLocationActivity.internetLocation != null){

            if(which == 0){
                MyLocationActivity.internetLocation.dstIndex = 0;
            }
            else if(which == 1){
                MyLocationActivity.internetLocation.dstIndex = 1;
            }
            else if(which == 2){
                MyLocationActivity.internetLocation.dstIndex = 2;
            }
            else if(which == 3){
                MyLocationActivity.internetLocation.dstIndex = 3;
            }
            else{
                // Any which outside 0 to 3 stores -1.
                MyLocationActivity.internetLocation.dstIndex = -1;
            }
        }

        Log.e("UtilsDialogs", "!.................................................................... DSTindexDalog dismiss()");
        dialog.dismiss();
        ((MyLocationActivity)activity).getOnBackPressedDispatcher().onBackPressed();

    }
}
