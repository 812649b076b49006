/*
 * Drives MainActivity end to end under Robolectric, as a user or the system would: through menus,
 * views, dialogs, permission answers and activity results. setUp builds a fresh Host, which resets
 * the app's statics and binds the player service and the store service; each test then seeds
 * preferences, sounds or store items before host.start(), since the activity reads them when it
 * starts. The helpers read state back from three places: the views on screen, the boards saved
 * through ValueStoringHelperV2, and the SoundPlayerService held by the host.
 */
package de.galravex.soundpad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galravex.soundpad.helper.ItemTouchHelperAdapter;
import de.galravex.soundpad.helper.SimpleItemTouchHelperCallback;
import de.galravex.soundpad.helper.ValueStoringHelperV2;
import de.galravex.soundpad.model.SoundItem;
import de.galravex.soundpad.model.Soundboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of the app, each through MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced inside the tests that restart the app, so the helpers read the current host's
     * activity.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /**
     * The controller's current activity, which is a new instance after recreate or a settings
     * change.
     */
    private MainActivity activity() {
        return host.controller.get();
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /**
     * The same singleton the activity uses, because the Host clears its cached static before each
     * test.
     */
    private ValueStoringHelperV2 store() {
        return ValueStoringHelperV2.getInstance(host.app);
    }

    private Soundboard board() {
        return store().getActiveSoundboard();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (SoundItem item : board().getSoundItemList()) titles.add(item.getTitle());
        return titles;
    }

    private RecyclerView grid() {
        return activity().findViewById(R.id.recyclerView);
    }

    /**
     * Idles first so pending layout and adapter updates apply; the position must be laid out,
     * since findViewHolderForAdapterPosition gives null otherwise.
     */
    private View item(int position) {
        Host.idle();
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private ToggleButton play(int position) {
        return item(position).findViewById(R.id.bt_play);
    }

    private String toolbarTitle() {
        return ((Toolbar) activity().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Visibility of the empty-grid hint: VISIBLE on a board with no sounds, INVISIBLE once it has
     * some.
     */
    private int hint() {
        return activity().findViewById(R.id.tv_emtygrid).getVisibility();
    }

    @Test
    public void firstStartCreatesTheDefaultBoard() throws Exception {
        host.start();

        assertEquals("Soundboard", toolbarTitle());
        assertEquals(View.VISIBLE, hint());
        assertEquals(Collections.singletonList("Soundboard"), store().getSoundboardNames());
    }

    @Test
    public void firstStartImportsTheOldStoreOnce() throws Exception {
        // The older storage format: board names and item fields end with '|', and each board's
        // keys are built from its name, here pathParty and titleParty.
        host.app.getSharedPreferences("SOUND_PATH", 0).edit()
                .putString("soundboards", "Party|")
                .putString("pathParty", "/sdcard/horn.mp3|")
                .putString("titleParty", "Horn|")
                .commit();
        host.start();

        assertEquals("Party", toolbarTitle());
        assertEquals(Collections.singletonList("Horn"), titles());
        assertEquals(View.INVISIBLE, hint());

        // Destroying the activity and building a new Host clears the statics, so the second start
        // reads only saved data; still one board and one sound means the old store was not
        // imported again.
        host.controller.pause().stop().destroy();
        host = new Host();
        host.start();
        assertEquals(Collections.singletonList("Party"), store().getSoundboardNames());
        assertEquals(Collections.singletonList("Horn"), titles());
    }

    /**
     * A document provider that names its documents and gives no file path.
     */
    public static class DocumentProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers with one row holding only the display name, which the app then
            // uses as the title while the URI itself becomes the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Doorbell.ogg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addSoundsAsksForPermissionAndAddsThePickedMedia() throws Exception {
        host.start();
        ShadowActivity shadow = shadowOf(activity());
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;

        host.menu(R.id.menu_add);
        assertEquals(read, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as an activity started for result, with the request
        // code that the denial below is sent back with.
        assertEquals(9999, shadow.getNextStartedActivityForResult().requestCode);
        activity().onRequestPermissionsResult(9999, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial no picker is started; granting the permission and choosing add again
        // opens ACTION_OPEN_DOCUMENT.
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(host.app).grantPermissions(read);
        host.menu(R.id.menu_add);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // The pick mixes a sound, a text file, a folder holding one sound directly and one in a
        // subfolder, and a content URI with no file path.
        File horn = host.wav("horn.wav", 500);
        File notes = new File(host.dir, "notes.txt");
        assertTrue(notes.createNewFile());
        File folder = new File(host.dir, "pack");
        assertTrue(new File(folder, "deeper").mkdirs());
        host.wav("pack/drum.wav", 500);
        host.wav("pack/deeper/bass.wav", 500);
        Robolectric.setupContentProvider(DocumentProvider.class, "docs.example");
        Uri document = Uri.parse("content://docs.example/audio/7");

        ClipData clip = ClipData.newRawUri("", Uri.fromFile(horn));
        clip.addItem(new ClipData.Item(Uri.fromFile(notes)));
        clip.addItem(new ClipData.Item(Uri.fromFile(folder)));
        clip.addItem(new ClipData.Item(document));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        Host.idle();

        // Only horn, drum and the document are added: notes.txt and the subfolder's bass are not,
        // horn's title has no extension, and the document keeps its display name.
        assertEquals(Arrays.asList("horn", "drum", "Doorbell.ogg"), titles());
        assertEquals(document.toString(), board().getSoundItem(2).getPath());
        // The new path is already in the app's preferences under storeKeySoundboards, without any
        // pause or stop, so an add is saved straight away.
        assertTrue(host.app.getSharedPreferences(host.app.getPackageName(), 0)
                .getString("storeKeySoundboards", "").contains(horn.getPath()));

        host.menu(R.id.menu_add);
        picker = shadow.getNextStartedActivityForResult();
        // A single pick arrives as the result's data instead of clip data; picking horn again is
        // refused with a toast and the list stays at three.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(horn)));
        assertEquals("Ignored duplicate file(s) ", ShadowToast.getTextOfLatestToast());
        assertEquals(3, board().getSoundItemList().size());
    }

    @Test
    public void recorderAnswerAddsTheRecording() throws Exception {
        host.start();

        host.menu(R.id.menu_record);
        ShadowActivity.IntentForResult recorder = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.intent.getAction());
        // The recorder is started for request code 12345; the URI in its answer becomes the new
        // item's path and is shown in a toast.
        assertEquals(12345, recorder.requestCode);

        File take = host.wav("take.wav", 300);
        shadowOf(activity()).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
        assertEquals(take.getPath(), board().getSoundItem(0).getPath());
        assertEquals("Saved: " + take.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playButtonPlaysAndUnchecksWhenTheSoundEnds() throws Exception {
        host.sounds(1000);
        String gone = new File(host.dir, "gone.wav").getPath();
        // The decoder shadow throws for this path, so the board's second pad holds a sound that
        // cannot be loaded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
        board().addSoundItem(gone);
        host.start();

        play(0).performClick();
        // Loading and starting happen off the main thread, so the test waits on the service
        // instead of checking at once.
        Host.waitUntil(() -> host.player.isPlaying(0));
        assertTrue(play(0).isChecked());

        // Moving the main looper's clock on by the sound's 1000 ms lets the media player shadow
        // reach the end and report completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(host.player.isPlaying(0));
        Host.waitUntil(() -> !play(0).isChecked());
        assertFalse(board().getSoundItem(0).isInPlayState());

        // A file that cannot be read is told and its pad unchecks.
        play(1).performClick();
        Host.waitUntil(() -> "I'm sorry this file is not supported or missing".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitUntil(() -> !play(1).isChecked());
        assertFalse(board().getSoundItem(1).isInPlayState());
    }

    /**
     * After the setting changes the adapter is told its data changed, so every pad is bound again.
     */
    private void playMode(String mode) {
        settings().edit().putString("playmode", mode).commit();
        grid().getAdapter().notifyDataSetChanged();
        Host.idle();
    }

    /**
     * Starts a pad, waits until the service plays it, then runs millis of looper time; 0 only
     * waits for the start.
     */
    private void playing(int position, int millis) throws Exception {
        play(position).performClick();
        Host.waitUntil(() -> host.player.isPlaying(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playModesDecideWhatASecondClickDoes() throws Exception {
        host.sounds(5000, 5000);
        host.start();

        // With no mode set (Play/Stop, as the settings screen shows), a second click stops the
        // sound and puts it back at 0.
        playing(0, 1000);
        play(0).performClick();
        Host.idle();
        assertFalse(host.player.isPlaying(0));
        assertEquals(0, host.player.getTimeCurrent(0));

        // Play/Pause stops the sound but keeps its position at 1000 ms or later.
        playMode("Play/Pause");
        playing(0, 1000);
        play(0).performClick();
        Host.idle();
        assertFalse(host.player.isPlaying(0));
        assertTrue(host.player.getTimeCurrent(0) >= 1000);

        // Replay goes back to 0, keeps playing and keeps the pad checked.
        playMode("Replay");
        playing(0, 500);
        play(0).performClick();
        Host.idle();
        assertTrue(host.player.isPlaying(0));
        assertTrue(play(0).isChecked());
        assertEquals(0, host.player.getTimeCurrent(0));

        // Single unloads the sound of pad 0 when pad 1 starts, so only one sound is held.
        playMode("Single");
        playing(1, 100);
        assertFalse(host.player.isSoundLoaded(0));
        assertTrue(host.player.isPlaying(1));
    }

    @Test
    public void stopAllStopsEverySound() throws Exception {
        host.sounds(5000, 5000);
        host.start();
        playing(0, 0);
        playing(1, 0);

        // Stop all leaves the service playing nothing, unchecks both pads and clears the saved
        // play state.
        host.menu(R.id.menu_stop_all);

        assertFalse(host.player.isPlaying());
        assertFalse(play(0).isChecked());
        assertFalse(play(1).isChecked());
        assertFalse(board().getSoundItem(1).isInPlayState());
    }

    @Test
    public void editItemChangesTitleLevelsLoopColourAndDeletes() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player created is recorded, so players.get(0) is the one of the first pad
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host.sounds(5000, 5000);
        host.start();
        playing(0, 0);
        SoundItem sound = board().getSoundItem(0);

        ((EditText) item(0).findViewById(R.id.et_title)).setText("Airhorn");
        assertEquals("Airhorn", sound.getTitle());

        SeekBar volume = item(0).findViewById(R.id.seekBarVolume);
        // setProgress alone changes nothing saved; calling onStopTrackingTouch acts as the end of
        // a drag, which is when the value is stored.
        volume.setProgress(40);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(40, sound.getVolume());

        SeekBar balance = item(0).findViewById(R.id.seekBarBalance);
        balance.setProgress(45);
        shadowOf(balance).getOnSeekBarChangeListener().onStopTrackingTouch(balance);
        // Balance 45 is saved as 50 and leaves both sides at the volume 40, that is 0.4; balance
        // 75 keeps the right at 0.4 and lowers the left to 0.2.
        assertEquals(50, sound.getVolumeBalance());
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
        assertEquals(0.4f, players.get(0).getRightVolume(), 0.001f);
        balance.setProgress(75);
        shadowOf(balance).getOnSeekBarChangeListener().onStopTrackingTouch(balance);
        assertEquals(75, sound.getVolumeBalance());
        assertEquals(0.2f, players.get(0).getLeftVolume(), 0.001f);
        assertEquals(0.4f, players.get(0).getRightVolume(), 0.001f);

        item(0).findViewById(R.id.btn_loop).performClick();
        assertTrue(sound.isInLoopState());

        item(0).findViewById(R.id.btn_color_picker).performClick();
        Host.idle();
        DialogFragment picker = (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag("colorpicker");
        // The swatches sit as the first child of the dialog's custom view; clicking the second one
        // sets the item's colour.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(1).performClick();
        Host.idle();
        assertEquals(0x9900BCD4, sound.getColor());

        playing(1, 0);
        // Clearing pad 0 while pad 1 plays leaves only sound1, now at position 0; its running
        // playback follows it there, so one click on that pad stops it.
        item(0).findViewById(R.id.bt_clear).performClick();
        assertEquals(Collections.singletonList("sound1"), titles());
        play(0).performClick();
        Host.idle();
        assertFalse(host.player.isPlaying());
    }

    @Test
    public void padModeScalesTheGridByTheSettings() throws Exception {
        // With these sizes the normal grid has two spans, and pad mode one span with pads 150
        // pixels high and the title shown in txt_title.
        settings().edit().putString("gridsizew", "2").putString("gridsizeh", "1.5").commit();
        host.sounds(1000, 1000);
        host.start();
        GridLayoutManager layout = (GridLayoutManager) grid().getLayoutManager();
        assertEquals(2, layout.getSpanCount());

        host.menu(R.id.menu_pad_mode);

        assertTrue(((Toolbar) activity().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_pad_mode).isChecked());
        assertTrue(store().isLayoutPadMode());
        assertEquals(1, layout.getSpanCount());
        assertEquals("sound0", ((TextView) item(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(150, item(0).getHeight());
    }

    @Test
    public void reorderMovesTheItemAndItsPlayer() throws Exception {
        host.sounds(5000, 5000, 5000);
        host.start();
        playing(0, 0);

        // The drag callback's onMove is called directly, moving item 0 to position 2; the playing
        // sound follows to position 2 and nothing stays loaded at 0.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) grid().getAdapter())
                .onMove(grid(), grid().findViewHolderForAdapterPosition(0), grid().findViewHolderForAdapterPosition(2));

        assertEquals(Arrays.asList("sound1", "sound2", "sound0"), titles());
        assertTrue(host.player.isPlaying(2));
        assertFalse(host.player.isSoundLoaded(0));
        // Pausing and stopping the activity saves the new order to the app's preferences.
        host.controller.pause().stop();
        assertTrue(host.app.getSharedPreferences(host.app.getPackageName(), 0)
                .getString("storeKeySoundboards", "").matches(".*sound1.*sound2.*sound0.*"));
    }

    /**
     * A long click opens a confirm dialog, and its positive button deletes that board.
     */
    private void drawerLongClick(int position) {
        ListView list = activity().findViewById(R.id.drawer_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Host.idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void drawerAddsSwitchesAndDeletesBoards() throws Exception {
        host.sounds(5000);
        host.start();
        playing(0, 0);
        EditText name = activity().findViewById(R.id.drawer_et_addSoundboard);
        View add = activity().findViewById(R.id.drawer_bt_addSoundboard);
        ListView list = activity().findViewById(R.id.drawer_list);

        // A blank name adds nothing and a taken name is refused with a toast, so only Party is
        // added.
        name.setText("  ");
        add.performClick();
        name.setText("Soundboard");
        add.performClick();
        assertEquals("Name already exists", ShadowToast.getTextOfLatestToast());
        name.setText("Party");
        add.performClick();
        Host.idle();
        assertEquals(Arrays.asList("Soundboard", "Party"), store().getSoundboardNames());
        assertEquals(2, list.getCount());

        // Switching boards stops the old board's sound and shows the hint for the new, empty
        // board.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle();
        assertEquals("Party", toolbarTitle());
        assertEquals(View.VISIBLE, hint());
        assertFalse(host.player.isPlaying());

        drawerLongClick(1);
        assertEquals(Collections.singletonList("Soundboard"), store().getSoundboardNames());
        assertEquals("Soundboard", toolbarTitle());

        // Deleting the only board leaves a board named Soundboard with no sounds.
        drawerLongClick(0);
        assertEquals(Collections.singletonList("Soundboard"), store().getSoundboardNames());
        assertTrue(board().getSoundItemList().isEmpty());
    }

    @Test
    public void settingsShowChoicesAndRecreateAfterAChange() throws Exception {
        host.start();
        MainActivity first = activity();

        host.menu(R.id.menu_settings);
        // The settings screen is a framework fragment in content_frame, so it is found through
        // getFragmentManager, not the support manager.
        Preferences screen = (Preferences) first.getFragmentManager().findFragmentById(R.id.content_frame);
        ListPreference mode = (ListPreference) screen.findPreference("playmode");
        // Summaries show the current values: Play/Stop and 1x at first, and the new mode at once
        // after it is set.
        assertEquals("Play/Stop", mode.getSummary().toString());
        assertEquals("1x", screen.findPreference("gridsizew").getSummary().toString());

        mode.setValue("Replay");
        assertEquals("Replay", mode.getSummary().toString());

        // Going back after a change creates a new activity, which is current afterwards and shows
        // the grid again.
        first.onBackPressed();
        Host.settle();
        assertNotSame(first, activity());
        assertEquals("Replay", settings().getString("playmode", ""));
        assertTrue(activity().findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void remainingTimeShowsWhilePlaying() throws Exception {
        settings().edit().putBoolean("displaytimer", true).commit();
        host.sounds(5000);
        host.start();

        play(0).performClick();
        TextView timer = item(0).findViewById(R.id.tv_timer);
        Host.waitUntil(() -> timer.getVisibility() == View.VISIBLE);
        // The timer shows the remaining time as mm:ss, so for a 5-second sound that has just
        // started it reads between 00:01 and 00:05.
        assertTrue(timer.getText().toString().matches("00:0[1-5]"));
    }

    @Test
    public void nightModeAppliesTheNightTheme() throws Exception {
        settings().edit().putBoolean("nightmode", true).commit();
        host.start();

        // The night setting is applied as AppCompat's default mode, and the activity's
        // configuration is in night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    private boolean removeAdsShown() {
        Host.idle();
        return ((Toolbar) activity().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_remove_ads).isVisible();
    }

    @Test
    public void unpaidShowsTheBannerUntilTheItemIsBought() throws Exception {
        host.start();
        View banner = activity().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(removeAdsShown());

        // Before anything is offered, the store service refuses the buy and its code is shown in a
        // toast.
        host.menu(R.id.menu_remove_ads);
        assertEquals("Unable to buy item (response: 4)", ShadowToast.getTextOfLatestToast());

        // Once offered, the buy screen is started through an IntentSender; its result is handed to
        // onActivityResult with the same request code, carrying the purchase JSON.
        host.store.setForSale("remove_ads");
        host.menu(R.id.menu_remove_ads);
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity()).getLastIntentSenderRequest();
        shadowOf(activity()).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}"));
        // The successful purchase hides both the banner and the remove-ads menu item.
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(removeAdsShown());
    }

    @Test
    public void ownedItemHidesBannerAndMenuItem() throws Exception {
        // Set before start, so the inventory query made at start finds the item and hides the ads.
        host.store.setOwned("remove_ads");
        host.start();

        assertEquals(View.GONE, activity().findViewById(R.id.adView).getVisibility());
        assertFalse(removeAdsShown());
    }

    @Test
    public void boardsPersistAndSoundsOutliveAConfigurationChange() throws Exception {
        host.sounds(5000);
        host.start();
        ((EditText) item(0).findViewById(R.id.et_title)).setText("Kept");
        playing(0, 0);

        // The sound keeps playing across recreate because it lives in the bound service, not the
        // activity.
        host.controller.recreate();
        Host.settle();
        assertTrue(host.player.isPlaying(0));

        // Finishing and destroying the activity stops every sound.
        activity().finish();
        host.controller.pause().stop().destroy();
        assertFalse(host.player.isPlaying());

        // A new Host resets the statics, so the title read back comes from what was saved.
        host = new Host();
        host.start();
        assertEquals(Collections.singletonList("Kept"), titles());
    }
}
