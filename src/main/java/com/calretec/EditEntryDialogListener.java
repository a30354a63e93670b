/*
 * Applies a rename typed into a dialog's EditText. The manual at position is renamed in the
 * database by its name and tab group. The activity is then restarted from its own intent, so the
 * list reloads and scrolls back to that row.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.data.Manual;
import app.data.ManualDbHelper;

public class EditEntryDialogListener implements
        DialogInterface.OnClickListener {
    public final int position;
    public final ManualItemLongClickListener owner;
    public final EditText input;

    public EditEntryDialogListener(final ManualItemLongClickListener owner,
                            final int position, final EditText input) {
        this.owner = owner;
        this.position = position;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ManualDbHelper dbHelper;
        // Puts the list at row 0 before the restart; the restarted activity takes its scroll row
        // from the showManualPosition extra instead.
        owner.activity.manualList.setSelection(Integer.parseInt("0"));
        dbHelper = new ManualDbHelper(owner.activity);
        // This is what Updates the description text field based on the current position *
        dbHelper.renameManual(((Manual) owner.manuals.get(position)).name,
                ((Manual) owner.manuals.get(position)).tabGroup,
                input.getText().toString());

        //   Refresh the activity
        Intent intent = owner.activity.getIntent();
        owner.activity.overridePendingTransition(0, 0);

        // ShowManual2 reads this extra in onCreate into showManualPosition and selects that row
        // once the list is laid out.
        intent.putExtra("showManualPosition", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        owner.activity.finish();

        // Zero transitions around finish and startActivity, together with
        // FLAG_ACTIVITY_NO_ANIMATION, make the restart look like an in-place refresh.
        owner.activity.overridePendingTransition(0, 0);

        owner.activity.startActivity(intent);
    }


}
