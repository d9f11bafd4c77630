/*
 * A dialog that collects an IR id and a password and sends them through the shared Connection's
 * postLogin. The result goes to the okhttp Callback given by the caller. The host activity and the
 * callback must be set before the OK button is pressed. If either field is empty, the login is not
 * sent: the mobile host shows the alert when set; otherwise the tablet host is used.
 */
package com.pridelor.qnet4u;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import okhttp3.Callback;

public class LoginDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The shared Connection instance, obtained once when the fragment is constructed.
     */
    private final Connection connection = Connection.getInstance();
    private MobileMainMenu mobileActivity = null;
    private TabletMainMenu tabletActivity;
    private EditText editTextIrid, editTextPassword;
    /**
     * Passed unchanged to postLogin; the login result goes to whatever the caller set here.
     */
    private Callback callback;

    /**
     * Set the activity
     */
    public void setActivity(MobileMainMenu mobileActivity) {
        this.mobileActivity = mobileActivity;
    }

    /**
     * Only one host is expected; onClick checks the mobile one first and uses this one only when
     * that is null.
     */
    public void setActivity(TabletMainMenu tabletActivity) {
        this.tabletActivity = tabletActivity;
    }

    /**
     * Set the callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_double_edit_text, null);

        // The first field holds the IR id and the second holds the password, in the order onClick
        // reads them.
        editTextIrid = (EditText) v.findViewById(R.id.edit_text);
        editTextPassword = (EditText) v.findViewById(R.id.edit_text2);

        // Both buttons share this fragment as listener; onClick tells them apart by the which
        // argument.
        builder.setView(v).setTitle(R.string.share).setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the OK button does anything; Cancel reaches default, and the AlertDialog dismisses
        // itself in both cases.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String irid = editTextIrid.getText().toString();
                String password = editTextPassword.getText().toString();

                if(mobileActivity != null){
                    // A field counts as empty only when it is exactly ""; whitespace-only input is
                    // still sent.
                    if (!irid.equals("") && !password.equals("")) {
                        connection.postLogin(irid, password, callback);
                    } else {
                        mobileActivity.alertUser(R.string.all_field_required);
                    }
                }else {
                    if (!irid.equals("") && !password.equals("")) {
                        connection.postLogin(irid, password, callback);
                    } else {
                        tabletActivity.alertUser(R.string.all_field_required);
                    }
                }
            // BUTTON_POSITIVE has no break, so it falls through to here, which only breaks.
            default:
                break;
        }
    }
}
