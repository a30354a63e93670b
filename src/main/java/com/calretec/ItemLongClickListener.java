/*
 * Opens an edit dialog when a list row is long-pressed, with the manual's name in a text field.
 * Update leads to EditUpdateListener, and Delete Record starts the DeleteConfirmListener chain.
 * Both receive this object and the row position, and they reach the activity, manuals, adapter and
 * database helper through its public fields.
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

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ShowAllDocuments activity;
    /**
     * Must stay index-aligned with the adapter's entries, because a list position is used directly
     * to look up the manual.
     */
    public final List manuals;
    public final ArrayAdapter thumbAdapter;
    public final ManualDbHelper dbHelper;

    public ItemLongClickListener(ShowAllDocuments activity, List manuals, ArrayAdapter thumbAdapter, ManualDbHelper dbHelper) {
        this.activity = activity;
        this.manuals = manuals;
        this.thumbAdapter = thumbAdapter;
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        activity.registerForContextMenu(activity.listView);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.dialog_layout, null);
        dlgAlert.setView(dialogView);
        final EditText input = (EditText) dialogView.findViewById(R.id.taskEditText);
        input.setText(((Manual) manuals.get(position)).name);
        dlgAlert.setTitle("The Engineer - Edit description");
        // Cancel has no listener, so it simply closes the dialog.
        dlgAlert.setPositiveButton("Update",
                new EditUpdateListener(this, position, input))
                .setNegativeButton("Cancel", null).setNeutralButton("Delete Record", new DeleteConfirmListener(this, position))
                .create();
        dlgAlert.show();
        // Returning true consumes the long press, so the list's normal item click does not also
        // fire.
        return true;
    }
}
