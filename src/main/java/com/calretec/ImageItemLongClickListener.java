/*
 * Handles a long press on ShowImage2's list: it builds the dialog from dialog_layout, prefills the
 * field, and hands the position and field to UpdateDescriptionListener or NeutralButtonListener,
 * which act only when a button is pressed. Those listeners receive this object, so owner, records
 * and adapter are public for them.
 */
package com.calretec;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.data.ImageRecord;

import java.util.List;

/**
 * Opens an edit dialog for the long-pressed row, prefilled with its description. Update saves the
 * note, and Delete Record asks for confirmation. position indexes both records and adapter, since
 * both were built in the same order.
 */
public class ImageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ShowImage2 owner;
    /**
     * A raw List whose elements are cast to ImageRecord on read, so another element type fails
     * with ClassCastException at the press.
     */
    public final List records;
    public final ArrayAdapter adapter;

    public ImageItemLongClickListener(ShowImage2 owner, List records, ArrayAdapter adapter) {
        this.owner = owner;
        this.records = records;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        owner.registerForContextMenu(owner.listView);

        AlertDialog.Builder FavAlert = new AlertDialog.Builder(owner, R.style.MyAlertDialogStyle);

        LayoutInflater inflater = owner.getLayoutInflater();

        final View dialogLayout = inflater.inflate(R.layout.dialog_layout, null);
        FavAlert.setView(dialogLayout);
        final EditText input = (EditText)dialogLayout.findViewById(R.id.taskEditText);

        // A null description leaves the field empty.
        input.setText((CharSequence) ((ImageRecord) records.get(position)).description);
        FavAlert.setTitle("The Engineer - Edit description");
        // The EditText is passed, not its text, so Update gets whatever was typed by then.
        FavAlert.setPositiveButton("Update", new UpdateDescriptionListener(this,position,input))
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Delete Record", new NeutralButtonListener(this,position))
                .create();
        FavAlert.show();

        // Returning true consumes the long press, so no item click follows.
        return true;
    }

}
