/*
 * Builds an edit dialog from dialog_layout, with its text field prefilled from the Manual at the
 * pressed position. Each button's listener receives this object together with the position, so
 * that listener works through the same video, manuals, adapter and dbHelper that the list was
 * built with.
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

/**
 * Opens an edit dialog for the long-pressed row. "Update" renames the entry and "Delete Record"
 * starts the delete confirmation chain. manuals and adapter must keep the same order, because one
 * position indexes both.
 */
public class VideoItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ShowVideo2 video;
    public final List manuals;
    public final ArrayAdapter adapter;
    public final ManualDbHelper dbHelper;

    public VideoItemLongClickListener(ShowVideo2 video, List manuals, ArrayAdapter adapter, ManualDbHelper dbHelper) {
        this.video = video;
        this.manuals = manuals;
        this.adapter = adapter;
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // This runs on every long press, before the dialog is built.
        video.registerForContextMenu(video.listView);
        AlertDialog.Builder alert_box = new AlertDialog.Builder(video, R.style.MyAlertDialogStyle);
        LayoutInflater inflater = video.getLayoutInflater();

        View convertView = inflater.inflate(R.layout.dialog_layout, null);
        alert_box.setView(convertView);
        final EditText input = (EditText) convertView.findViewById(R.id.taskEditText);
        // The cast requires manuals to hold Manual objects, and a position past the end of manuals
        // throws here.
        input.setText(((Manual) manuals.get(position)).description);
        alert_box.setTitle("The Engineer - Edit description");
        // The field itself is passed, not its current text, so the Update listener can see
        // whatever the user has typed by the time they press it.
        alert_box.setPositiveButton("Update", new EditDescriptionListener(this, position, input))
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Delete Record", new VideoDeleteConfirmListener(this, position));
        AlertDialog alertDialog = alert_box.create();
        alert_box.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
