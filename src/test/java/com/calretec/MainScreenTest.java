/*
 * Exercises MainActivity under Robolectric. It covers the three tab bars (disciplines, companies
 * and products) built from the disciplines table, the keyword field and voice commands that open
 * keyword search or change tabs, and the speaking of a chosen discipline. It also covers the
 * product page's section buttons, the notes password, the colour and theme menu items, the
 * settings restart dialog, the calendar item and the first-run storage prompt. Most tests seed six
 * discipline rows, start the screen through AppDriver, and check the started intents and their
 * mainTabText, middleTabText and productTabText extras. Helpers skip unrelated started activities
 * and feed recognizer results back as Android would.
 */
package com.calretec;

import static com.calretec.AppDriver.insertDiscipline;
import static com.calretec.AppDriver.prefs;
import static com.calretec.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Rows of the disciplines table: Fire has two companies, Security two more. */
    private static void seed() {
        // Fire/Acme has Panel and Detector. The bars sort names, so Detector comes first and is
        // the product selected by default in the later tests.
        String[][] rows = {{"Fire", "Acme", "Panel"}, {"Fire", "Acme", "Detector"}, {"Fire", "Bolt", "Sounder"},
                {"Security", "Cam Co", "Dome"}, {"Security", "Door Co", "Lock"}, {"Security", "Door Co", "Reader"}};
        for (String[] row : rows) {
            insertDiscipline(row[0], row[1], row[2]);
        }
    }

    private static MainActivity startSeeded() {
        seed();
        MainActivity main = AppDriver.start();
        // Gives the bars time to be built from the table after start.
        AppDriver.idle(1000);
        return main;
    }

    private static List<String> names(TabLayout bar) {
        List<String> names = new ArrayList<>();
        // The tabs use custom views, so each tab's text is read from the tabItem TextView rather
        // than from the tab itself.
        for (int i = 0; i < bar.getTabCount(); i++) {
            names.add(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabItem)).getText().toString());
        }
        return names;
    }

    private static void assertTabNames(Intent intent, String main, String middle, String product) {
        assertEquals(main, intent.getStringExtra("mainTabText"));
        assertEquals(middle, intent.getStringExtra("middleTabText"));
        assertEquals(product, intent.getStringExtra("productTabText"));
    }

    /** The next started activity intent with this action (Dexter's and others are passed by). */
    private static Intent startedAction(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Consumes started intents in order, dropping each one that does not match. It returns
        // null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Passes by what the app has started so far. */
    private static void drain() {
        // No started intent is expected to have an empty action, so this consumes the whole queue.
        startedAction("");
    }

    /** Says the phrases into the recognizer that the voice button starts, as Android answers it. */
    private static void say(MainActivity main, String... phrases) {
        // The floating button starts the speech recognizer, possibly after other activities.
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult asked;
        // Skips other started-for-result intents until the recognizer's.
        do {
            asked = shadowOf(main).getNextStartedActivityForResult();
        } while (!RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.intent.getAction()));
        // The result is answered with request code 0, the same code the cancelled-recognizer test
        // passes directly.
        assertEquals(0, asked.requestCode);
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases)));
        // The phrases go back under EXTRA_RESULTS, as the recognizer returns them.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        AppDriver.idle(100);
    }

    private static int colour(View view) {
        // The bars are coloured with a ColorDrawable background, which this cast depends on.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsEachDisciplineOnceAndTheFirstOnesCompaniesAndProducts() {
        MainActivity main = startSeeded();
        // Fire appears once although three rows have it.
        assertEquals(Arrays.asList("Fire", "Security"), names(main.mainTabLayout));
        assertEquals(Arrays.asList("Acme", "Bolt"), names(main.middleTabs));
        assertEquals(Arrays.asList("Detector", "Panel"), names(main.productTabs));
    }

    @Test
    public void startWithNoRowsWelcomeDialogOpensAddDiscipline() {
        MainActivity main = AppDriver.start();
        // With an empty table, start opens the welcome dialog.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to the Engineer Wizard", shadowOf(welcome).getTitle().toString());
        press(welcome, DialogInterface.BUTTON_POSITIVE);
        Intent intent = AppDriver.started(AddDiscipline.class);
        // AddDiscipline is opened as a new task that is kept out of the history.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // No product tabs exist until a discipline is added.
        assertEquals(0, main.productTabs.getTabCount());
    }

    @Test
    public void choosingAnotherDisciplineThenCompanyRebuildsTheBarsBelow() {
        MainActivity main = startSeeded();
        // Taps Security. Its first company, Cam Co, is selected, so its single product Dome shows.
        main.mainTabLayout.getTabAt(1).view.performClick();
        AppDriver.idle(100);
        assertEquals(Arrays.asList("Cam Co", "Door Co"), names(main.middleTabs));
        assertEquals(Arrays.asList("Dome"), names(main.productTabs));

        // Choosing Door Co rebuilds only the product bar.
        main.middleTabs.getTabAt(1).view.performClick();
        AppDriver.idle(100);
        assertEquals(Arrays.asList("Lock", "Reader"), names(main.productTabs));
    }

    @Test
    public void keywordAndTheKeyboardsActionOpensKeywordSearchWithTheTabNames() {
        MainActivity main = startSeeded();
        EditText keyword = main.findViewById(R.id.searchKeyword);
        // Clears the queue, so the null check below sees only what the editor action starts.
        drain();
        // the screen in front has the window focus, and the user's tap focuses the field
        keyword.getViewRootImpl().windowFocusChanged(true);
        keyword.requestFocus();
        keyword.setText("k");
        // Fires the field's IME action the way the keyboard's action key would.
        keyword.onEditorAction(keyword.getImeOptions());
        AppDriver.idle(100);
        assertNull("one character searches nothing", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // the user taps the field again (Enter moved the focus on) and types
        keyword.requestFocus();
        keyword.setText("monospace");
        keyword.onEditorAction(keyword.getImeOptions());
        AppDriver.idle(100);
        // Eight characters are enough to start keyword search.
        Intent intent = AppDriver.started(keywordSearch.class);
        assertEquals("monospace", intent.getStringExtra("keyword"));
        // The extras carry the selected tabs: Fire, Acme and the default product Detector.
        assertTabNames(intent, "Fire", "Acme", "Detector");
    }

    @Test
    public void voiceScrollToSelectsThatDiscipline() {
        MainActivity main = startSeeded();
        say(main, "scroll to security");
        // The command picks a tab by name regardless of case, so security selects Security at
        // index 1.
        assertEquals(1, main.mainTabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("Cam Co", "Door Co"), names(main.middleTabs));
    }

    @Test
    public void voiceSearchForOpensKeywordSearch() {
        MainActivity main = startSeeded();
        // The words after search for become the keyword.
        say(main, "search for pump");
        Intent intent = AppDriver.started(keywordSearch.class);
        // trim, because the extracted keyword may keep a space from the phrase.
        assertEquals("pump", intent.getStringExtra("keyword").trim());
        assertTabNames(intent, "Fire", "Acme", "Detector");
    }

    @Test
    public void voiceHelpSpeaksTheHelpText() {
        MainActivity main = startSeeded();
        say(main, "help");
        // Help speaks text that starts by explaining the scroll to command.
        assertTrue(shadowOf(main.textToSpeech).getLastSpokenText().startsWith(" if you wish to scroll to a discipline say scroll to discipline name"));
    }

    @Test
    public void voiceIgnoresAnUnknownDisciplineAndACancelledRecognizer() {
        MainActivity main = startSeeded();
        // No discipline is called plumbing, so the selection stays on Fire.
        say(main, "scroll to plumbing");
        assertEquals(0, main.mainTabLayout.getSelectedTabPosition());
        drain();
        // Calls the result handler directly with request code 0 and no data, as a cancelled
        // recognizer would; it must start nothing.
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aChosenDisciplineIsSpokenWithTheUsersOwnSpelling() {
        MainActivity main = startSeeded();
        // Prompts are stored as a JSON array of name/spoken pairs. A matching name is spoken in
        // the user's form, padded with spaces.
        prefs().edit().putString("allSpeechPrompts", "[\"security/sec you rity\"]").commit();
        main.mainTabLayout.getTabAt(1).view.performClick();
        assertEquals(" sec you rity ", shadowOf(main.textToSpeech).getLastSpokenText());
    }

    @Test
    public void aChosenDisciplineIsSpokenWithNoPromptsStoredAndWithAPromptWithoutASlash() {
        // an earlier run has finished its first-run setup, and no speech prompt is stored yet
        prefs().edit().putString("app_id", "x").putString("just_installed", "0").commit();
        MainActivity main = startSeeded();
        main.mainTabLayout.getTabAt(1).view.performClick();
        // With no prompts stored, the tab name is spoken in lower case with a space on each side.
        assertEquals(" security ", shadowOf(main.textToSpeech).getLastSpokenText());

        // the menu setup's discipline delete stores the discipline names under the prompts' key
        prefs().edit().putString("allSpeechPrompts", "[\"FIRE\"]").commit();
        // A prompt without a slash is not a name/spoken pair, and the tab name is still spoken in
        // lower case.
        main.mainTabLayout.getTabAt(0).view.performClick();
        assertEquals(" fire ", shadowOf(main.textToSpeech).getLastSpokenText());
    }

    @Test
    public void backFromTakePictureTheMainScreenStillSpeaks() {
        MainActivity main = startSeeded();
        // Child 0 of the pager is the first product page, which holds the section buttons.
        main.productPager.getChildAt(0).findViewById(R.id.txtCameras).performClick();
        AppDriver.started(AddImages.class);
        // Pausing and resuming mirrors leaving for the camera screen and coming back; the speech
        // engine must still work afterwards.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);

        main.mainTabLayout.getTabAt(1).view.performClick();
        assertFalse(shadowOf(main.textToSpeech).isShutdown());
        assertEquals(" security ", shadowOf(main.textToSpeech).getLastSpokenText());
    }

    @Test
    public void eachSectionButtonOpensItsScreenWithTheTabNames() {
        MainActivity main = startSeeded();
        View page = main.productPager.getChildAt(0);
        // The two lists run in parallel: the button at each index opens the screen at the same
        // index.
        int[] buttons = {R.id.txtCreate, R.id.txtNotes, R.id.txtManuals, R.id.txtCollections, R.id.txtDocuments,
                R.id.txtPresentations, R.id.txtImages, R.id.txtVideos, R.id.txtCameras};
        List<Class<? extends Activity>> screens = Arrays.asList(AddNote.class, ShowData.class, ShowManual2.class,
                ShowAllDocuments.class, ShowDocx.class, ShowPresentation2.class, ShowImage2.class, ShowVideo2.class, AddImages.class);
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            // Every section gets the selected tab names in its extras.
            assertTabNames(AppDriver.started(screens.get(i)), "Fire", "Acme", "Detector");
        }
    }

    @Test
    public void withSpeechOffTheChosenProductIsTheOneASectionOpens() {
        // With speech off, nothing is spoken when a product is chosen.
        prefs().edit().putBoolean("speech_enabled", false).commit();
        MainActivity main = startSeeded();
        // Picks Panel, the second product tab.
        main.productTabs.getTabAt(1).view.performClick();
        AppDriver.idle(1000);
        main.productPager.findViewById(R.id.txtManuals).performClick();
        // The section opens for Panel, the product chosen by hand.
        assertTabNames(AppDriver.started(ShowManual2.class), "Fire", "Acme", "Panel");
    }

    @Test
    public void notesAskForThePasswordFirstAndAWrongOneOnlyShowsAToast() {
        MainActivity main = startSeeded();
        // Asking for the notes password is switched on, with the expected answer stored under
        // password_account.
        prefs().edit().putBoolean("password_all_notes", true).putString("password_account", "secret").commit();
        View notes = main.productPager.getChildAt(0).findViewById(R.id.txtNotes);
        // Clears the queue, so the null check below sees only what the wrong password starts.
        drain();

        notes.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("guess");
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sorry your password is incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong password shows the toast and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        notes.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("secret");
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // The right password opens the notes list with the tab names.
        assertTabNames(AppDriver.started(ShowData.class), "Fire", "Acme", "Detector");
    }

    @Test
    public void randomColoursRecolourTheBarsAfterTheRelaunch() {
        MainActivity main = startSeeded();
        // the user has turned the preset theme off (Settings), so the bars take the stored colours
        prefs().edit().putBoolean("custom_theme", false).commit();
        // Random colours first asks for confirmation; the positive button stores new colours and
        // relaunches the screen.
        shadowOf(main).clickMenuItem(R.id.randomColour);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        MainActivity again = AppDriver.follow(MainActivity.class);
        // The relaunched bars use the colours that the random pick stored.
        assertEquals(prefs().getInt("discipline_bar_color", 0), colour(again.mainTabLayout));
        assertEquals(prefs().getInt("manufacturer_bar_color", 0), colour(again.middleTabs));
        assertEquals(prefs().getInt("product_bar_color", 0), colour(again.productTabs));
        // background_orientation is stored as one of the digits 1 to 4.
        assertTrue(prefs().getString("background_orientation", "").matches("[1-4]"));
    }

    @Test
    public void reloadThemeAppliesTheStoredBarColoursAtOnce() {
        MainActivity main = startSeeded();
        // Opaque colours, so the ColorDrawable colours compare equal to the stored values.
        prefs().edit().putInt("discipline_bar_color", 0xff112233).putInt("manufacturer_bar_color", 0xff445566)
                .putInt("product_bar_color", 0xff778899).commit();
        // Reload theme recolours the current screen at once, without a relaunch.
        shadowOf(main).clickMenuItem(R.id.reload_theme);
        assertEquals(0xff112233, colour(main.mainTabLayout));
        assertEquals(0xff445566, colour(main.middleTabs));
        assertEquals(0xff778899, colour(main.productTabs));
    }

    @Test
    public void aSettingsChangeLeadsToTheRestartDialogThatAppliesIt() {
        MainActivity main = startSeeded();
        shadowOf(main).clickMenuItem(R.id.Settings);
        // The main screen is paused as it would be with settings on top; resuming it later runs
        // the check for a restart.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        SettingsActivity settings = AppDriver.follow(SettingsActivity.class);
        // The settings fragment sits in android.R.id.content.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        screen.findPreference("discipline_font_size").performClick();
        AppDriver.idle(100);
        // The androidx preference library shows a preference's edit dialog under this tag.
        DialogFragment edit = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        androidx.appcompat.app.AlertDialog box = (androidx.appcompat.app.AlertDialog) edit.getDialog();
        ((EditText) box.findViewById(android.R.id.edit)).setText("30");
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // A changed setting stores restart as 1.
        assertEquals("1", prefs().getString("restart", ""));

        // On resume the main screen sees restart and offers the Update Settings dialog.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Settings", shadowOf(restart).getTitle().toString());
        press(restart, DialogInterface.BUTTON_POSITIVE);
        // Confirming clears the first-run flag and relaunches the main screen.
        assertEquals("0", prefs().getString("just_installed", ""));
        assertTrue(main.isFinishing());
        TabLayout disciplines = AppDriver.follow(MainActivity.class).mainTabLayout;
        TextView first = disciplines.getTabAt(0).getCustomView().findViewById(R.id.tabItem);
        // The font size entered becomes the maximum auto-size of the discipline tab text.
        assertEquals(30, TextViewCompat.getAutoSizeMaxTextSize(first));
    }

    @Test
    public void calendarSendsTheCalendarIntent() {
        MainActivity main = startSeeded();
        shadowOf(main).clickMenuItem(R.id.Calendar);
        // Skips the earlier started intents and stops at the calendar's ACTION_VIEW.
        Intent intent = startedAction(Intent.ACTION_VIEW);
        assertNotNull(intent);
        Uri uri = intent.getData();
        // The uri is CalendarContract's time uri followed by a time in milliseconds as its last
        // segment.
        assertEquals(CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build().toString(),
                uri.toString().substring(0, uri.toString().lastIndexOf('/')));
        // That time is within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(uri.getLastPathSegment())) < 60000);
    }

    @Test
    public void storagePromptStoresTheChosenFolderInThumbpathAndTheBackupWritesThere() {
        // an earlier run has finished its first-run setup but chose no storage yet
        prefs().edit().putString("app_id", "x").putString("just_installed", "0").putString("allSpeechPrompts", "[]").commit();
        MainActivity main = startSeeded();
        AlertDialog prompt = main.thumbnailDialog;
        // Because an earlier run is recorded but no folder has been chosen, the storage prompt
        // shows at start.
        assertTrue(prompt.isShowing());
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult asked;
        // Skips other started intents until the tree picker's.
        do {
            asked = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.intent.getAction()));
        // A tree on the primary volume named Data.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AData");
        // The persistable flag lets the app take the persisted permission checked below.
        Intent picked = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);

        File folder = new File(Environment.getExternalStorageDirectory(), "Data");
        // thumbpath holds the tree mapped to a path under external storage: Data on the primary
        // volume becomes the Data folder there.
        assertEquals(folder.getPath(), prefs().getString("thumbpath", null));
        assertEquals(tree, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Backup writes three text files under the chosen folder, in
        // Android/data/com.calretec/backup.
        shadowOf(main).clickMenuItem(R.id.action_backupdb);
        for (String name : new String[]{"files.txt", "notes.txt", "images.txt"}) {
            assertTrue(name, new File(folder, "Android/data/com.calretec/backup/" + name).exists());
        }
    }
}
