/*
 * Runs when Update is pressed in the dialog from KeywordItemLongClickListener: it reads the manual
 * at position from that listener's list, writes the edit through renameManual, and restarts
 * keywordSearch with its own intent so the list is rebuilt.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.data.ManualDbHelper;

/**
 * Saves the edited description from the long-press dialog, then restarts the activity so the list
 * shows the change.
 */
public class KeywordUpdateDescriptionListener implements DialogInterface.OnClickListener {
    public final KeywordItemLongClickListener parent;
    public final int position;
    public final EditText input;

    public void onClick(DialogInterface dialog, int which) {
        // Scroll the list back to the top
        final ListView list = parent.activity.listView;
        final String tabGroup = keywordSearch.tabGroup;
        list.setSelection(Integer.parseInt("0"));

        //database operation
        ManualDbHelper dbHelper = new ManualDbHelper(parent.activity);
        // Passes the current description and name along with the edited text, which is read only
        // when Update is pressed.
        dbHelper.renameManual(parent.manuals.get(position).getDescription(), parent.manuals.get(position).getName(), input.getText().toString());

        // Reuses the launching intent, so the same keyword search runs again after the restart.
        Intent intent = parent.activity.getIntent();
        // Overriding the transition before finish and again before startActivity, with
        // NO_ANIMATION on the intent, makes the restart look like an in-place refresh.
        parent.activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // finish comes before startActivity on the same intent, so the old instance goes and the
        // new one reads the updated data.
        parent.activity.finish();
        parent.activity.overridePendingTransition(0, 0);
        parent.activity.startActivity(intent);
    }

    public KeywordUpdateDescriptionListener(KeywordItemLongClickListener parent, int position, EditText input) {

        this.parent = parent;
        this.position = position;
        this.input = input;
    }
}
