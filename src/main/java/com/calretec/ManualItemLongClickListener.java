/*
 * Builds the edit dialog for a long press in ShowManual2's manualList and hands the pressed
 * position to EditEntryDialogListener or DeleteEntryDialogListener, which act later and read this
 * listener's public fields. The delete chain reaches activity, adapter, manuals and dbHelper from
 * here, so this instance must be built with the list and adapter ShowManual2 is showing.
 */
package com.calretec;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.data.Manual;
import app.data.ManualDbHelper;

import java.util.List;

// Manual Entries long-click listener event

public class ManualItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    /**
     * Kept from the activity and indexed by list position, so it must stay in the adapter's order.
     */
    public final List manuals;
    /**
     * The delete chain removes rows from this adapter by position.
     */
    public final ArrayAdapter adapter;
    /**
     * Shared with the delete chain, which closes it after deleting.
     */
    public final ManualDbHelper dbHelper;
    public final ShowManual2 activity;

    public ManualItemLongClickListener(
            ShowManual2 activity, List manuals,
            ArrayAdapter adapter, ManualDbHelper dbHelper) {
        this.activity = activity;
        this.manuals = manuals;
        this.adapter = adapter;
        this.dbHelper = dbHelper;
    }

    /**
     * Opens the edit dialog for the pressed manual, pre-filled with its description. Returning
     * true consumes the press, so the item click does not also open the viewer.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {
        // Registered on each press, before the dialog is built.
        activity.registerForContextMenu(activity.manualList);
        final AlertDialog.Builder builder = new
                AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        //LayoutInflater
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_layout, null);
        builder.setView(dialog_layout);
        final EditText input =(EditText) dialog_layout.findViewById(R.id.taskEditText);
        // The field starts from the manual's name field; a null name leaves it empty.
        input.setText(((Manual) manuals.get(position)).name);
        builder.setTitle("The Engineer - Edit description");
        // "Update" renames the entry. "Delete Record" starts the delete confirmation chain.
        // "Cancel" closes the dialog without changes.
        builder.setPositiveButton("Update",
                new EditEntryDialogListener(this, position, input))
               .setNegativeButton("Cancel", null)
               .setNeutralButton("Delete Record", new DeleteEntryDialogListener(this, position))
               .create();
        builder.show();
        return true;
    }

}
