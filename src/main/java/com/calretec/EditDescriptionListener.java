/*
 * Writes the description typed into a dialog's text field to the record at the long-clicked
 * position. It then restarts the activity so the list shows the new text.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.data.Manual;
import app.data.ManualDbHelper;

public class EditDescriptionListener implements  DialogInterface.OnClickListener{
    public final VideoItemLongClickListener itemListener;
    public final int position;
    public final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        itemListener.video.listView.setSelection(0);
        ManualDbHelper dbHelper = new ManualDbHelper(itemListener.video);
        // renameManual receives the record's current description and hash plus the typed text. A
        // fresh helper is used here, not the shared one.
        dbHelper.renameManual(((Manual) itemListener.manuals.get(position)).description, ((Manual) itemListener.manuals.get(position)).hash, input.getText().toString());
        Intent intent = itemListener.video.getIntent();
        itemListener.video.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        itemListener.video.finish();
        itemListener.video.overridePendingTransition(0, 0);
        // Calling finish and then startActivity with the activity's own intent reloads the screen
        // without a visible transition.
        itemListener.video.startActivity(intent);
    }

    public EditDescriptionListener(VideoItemLongClickListener itemListener, int position, EditText input) {
        this.itemListener = itemListener;
        this.position = position;
        this.input = input;
    }
}
