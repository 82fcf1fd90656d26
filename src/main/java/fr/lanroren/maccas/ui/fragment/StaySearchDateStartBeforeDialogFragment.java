package fr.lanroren.maccas.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import fr.lanroren.maccas.R;

/**
 * Alert dialog telling the user that the arrival date is past and later dates must be chosen.
 */
public class StaySearchDateStartBeforeDialogFragment extends DialogFragment {

    /**
     * DialogFragment is rebuilt by the system through this constructor, for example after a
     * rotation, so it must stay public and take no arguments.
     */
    public StaySearchDateStartBeforeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.stay_search_date_start_before_today))
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   // Nothing to do here: AlertDialog dismisses itself after a button press, so OK
                   // only closes the dialog, and the user picks other dates.
                   public void onClick(DialogInterface dialog, int id) {
                       // User clicked OK button
                   }
               });

        return builder.create();
    }
}
