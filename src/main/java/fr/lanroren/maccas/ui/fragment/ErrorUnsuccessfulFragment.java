package fr.lanroren.maccas.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import fr.lanroren.maccas.R;

/**
 * Alert dialog for a request the server answered with an error.
 */
public class ErrorUnsuccessfulFragment extends DialogFragment {

    /**
     * DialogFragment is rebuilt by the system through this constructor, for example after a
     * rotation, so it must stay public and take no arguments.
     */
    public ErrorUnsuccessfulFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.error_unsuccessful))
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   // Nothing to do here: AlertDialog dismisses itself after a button press, so OK
                   // only closes the dialog.
                   public void onClick(DialogInterface dialog, int id) {
                       // User clicked OK button
                   }
               });

        return builder.create();
    }
}
