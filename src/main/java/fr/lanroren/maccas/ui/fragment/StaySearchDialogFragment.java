/*
 * Builds a dialog telling the user which search values are required, with a single OK button. The
 * missing fields text is inserted into a string resource as its format argument.
 */
package fr.lanroren.maccas.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import fr.lanroren.maccas.R;

public class StaySearchDialogFragment extends DialogFragment {

    public StaySearchDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String missingFields = "";
        // The missing fields text is always this one line, whatever the user entered.
        missingFields += "\n- destination ou dates";

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.stay_search_values_required, missingFields))
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   // AlertDialog buttons dismiss the dialog on their own, so nothing more is
                   // needed here.
                   public void onClick(DialogInterface dialog, int id) {
                       // User clicked OK button
                   }
               });

        return builder.create();
    }
}
