/*
 * On a long press in keywordSearch's list, builds the edit dialog and hands the pressed position
 * to KeywordUpdateDescriptionListener or DeleteRecordListener, which do the work once a button is
 * pressed. Both receive this listener and read its fields, so manuals, adapter, dbHelper and
 * activity must describe the list currently shown.
 */
package com.calretec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.data.Manual;
import app.data.ManualDbHelper;

import java.util.List;

/**
 * A long-press opens a dialog for editing the item's description, with Update, Cancel and Delete
 * Record buttons. manuals and dbHelper are shared with the listeners it creates.
 */
public class KeywordItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final List<Manual> manuals;
    public final ManualDbHelper dbHelper;
    public final ArrayAdapter adapter;
    public final keywordSearch activity;

    public boolean onItemLongClick(final AdapterView<?> parent,
                                   final View view, final int position, final long id) {

        // Runs on every long press before the dialog opens, so the activity's list stays
        // registered for a context menu.
        activity.registerForContextMenu(activity.listView);

        //Dialog to edit the description of a PDF/Manual in DB
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        final View dialoglayout = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        builder.setView(dialoglayout);
        final EditText input = dialoglayout.findViewById(R.id.taskEditText);
        // position indexes manuals directly, so manuals must line up with the adapter entries.
        final String descString = manuals.get(position).getDescription();
        // A null description leaves the field blank.
        input.setText(descString);

        builder.setTitle("The Engineer - Edit description");

        //Update saves the description, Delete Record asks before removing the entry
        builder.setPositiveButton("Update", new KeywordUpdateDescriptionListener(this, position, input))
                .setNegativeButton("Cancel", null).setNeutralButton("Delete Record", new DeleteRecordListener(this, position))
                .create();
        // Cancel has no listener and only dismisses; Delete Record gets the position but not the
        // field.
        builder.show();
        // Returning true consumes the long-press, so the normal click handler does not also fire.
        return true;
    }

    /**
     * manuals and adapter must be the same objects the activity built, in the same order, or a
     * position would edit another row.
     */
    public KeywordItemLongClickListener(keywordSearch activity, List<Manual> manuals, ArrayAdapter adapter, ManualDbHelper dbHelper) {
        this.activity = activity;
        this.manuals = manuals;
        this.adapter = adapter;
        this.dbHelper = dbHelper;
    }
}
