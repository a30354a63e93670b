/*
 * Saves a new description typed into the long-click dialog and then reloads the activity. The
 * record is found by its current name and tab group, and the restart passes the row position so
 * the reloaded list can scroll back to it.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.data.Manual;
import app.data.ManualDbHelper;

public class EditUpdateListener implements DialogInterface.OnClickListener {
    public final ItemLongClickListener itemListener;
    public final int position;
    public final EditText input;

    public EditUpdateListener(ItemLongClickListener itemListener, int position, EditText input) {
        this.itemListener = itemListener;
        this.position = position;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        itemListener.activity.listView.setSelection(Integer.parseInt("0"));
        // A fresh ManualDbHelper is used here rather than the one held by itemListener.
        new ManualDbHelper(itemListener.activity).renameManual(((Manual) itemListener.manuals.get(position)).name, ((Manual) itemListener.manuals.get(position)).tabGroup, input.getText().toString());
        Intent intent = itemListener.activity.getIntent();
        itemListener.activity.overridePendingTransition(0, 0);
        // onCreate reads this extra into showPosition and selects that row once the list has been
        // laid out.
        intent.putExtra("showManualPosition", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        itemListener.activity.finish();
        itemListener.activity.overridePendingTransition(0, 0);
        itemListener.activity.startActivity(intent);
    }
}
