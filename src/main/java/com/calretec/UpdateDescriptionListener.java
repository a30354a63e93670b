/*
 * Saves the text typed into a dialog's EditText as the note of the long-pressed image. It updates
 * the jpg_images rows whose name matches the record's title and whose tab_group matches its group
 * field. It then restarts the owning activity without animation so the list reloads with the new
 * description.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import app.data.ImageDbHelper;
import app.data.ImageRecord;

public class UpdateDescriptionListener implements DialogInterface.OnClickListener {
    public final ImageItemLongClickListener itemListener;
    public final int position;
    public final EditText input;

    public UpdateDescriptionListener(ImageItemLongClickListener itemListener, int position, EditText input) {
        this.itemListener = itemListener;
        this.position = position;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        itemListener.owner.listView.setSelection(0);

        ImageDbHelper db = new ImageDbHelper(itemListener.owner);

        String imageTitle = ((ImageRecord)(itemListener.records.get(position))).title;
        String groupTitle = ((ImageRecord)(itemListener.records.get(position))).group;

        String newNotes = input.getText().toString();

        SQLiteDatabase database = db.getWritableDatabase();

        String TABLE_NAME = "jpg_images";
        String TITLE = "name";
        String NOTE = "note";
        String TAB_NAME = "tab_group";

        // Bound parameters carry the note, title and group, so quotes in the typed text become
        // part of the value, not the SQL; every row with that name in that group receives the new
        // note.
        database.execSQL("UPDATE " +
                TABLE_NAME +
                " SET " + NOTE + "=?" +
                " WHERE " + TITLE + "=? And " + TAB_NAME + "=?",
                new Object[]{newNotes, imageTitle, groupTitle});

        // Reusing the current intent gives the relaunched screen the same tab extras, so it
        // queries the same group.
        Intent intent = itemListener.owner.getIntent();
        itemListener.owner.overridePendingTransition(0,0);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
        itemListener.owner.finish();
        itemListener.owner.overridePendingTransition(0,0);
        itemListener.owner.startActivity(intent);

    }
}
