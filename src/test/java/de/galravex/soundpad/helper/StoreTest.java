/*
 * Writes test data and checks how both preference stores read it back. ValueStoringHelper keeps
 * '|'-joined strings in the "SOUND_PATH" preferences, with one key per value and board, such as
 * "path" plus the board name. ValueStoreV2Importer copies that data into ValueStoringHelperV2,
 * which the test then finds under "storeKeySoundboards" in the preferences named after the
 * package. The reload test builds a second Host before calling getInstance again. SoundBoardUtils
 * and Soundboard are checked without preferences.
 */
package de.galravex.soundpad.helper;

import android.app.Application;

import de.galravex.soundpad.Host;
import de.galravex.soundpad.model.SoundItem;
import de.galravex.soundpad.model.Soundboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The old '|' store, its import, the Gson store, and the helpers they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = new Host().app;
    }

    @Test
    public void oldStoreSplitsValuesAtThePipe() {
        // "A||B|" gives only A and B, so an empty segment is not a board name. Among item values,
        // the empty first title keeps its index and reads as null. The volume list holds one value
        // for two paths, so index 1 is null. Length 2 is the path count of the active board B.
        app.getSharedPreferences("SOUND_PATH", 0).edit()
                .putString("soundboards", "A||B|")
                .putString("ActiveSoundboard", "B")
                .putString("pathB", "x.mp3|y.mp3|")
                .putString("titleB", "|Y|")
                .putString("volumeProgressB", "80|")
                .commit();
        ValueStoringHelper old = new ValueStoringHelper(app);

        assertEquals(Arrays.asList("A", "B"), old.getSoundboardNames());
        assertEquals(2, old.getLength());
        assertNull(old.getTitle(0));
        assertEquals("Y", old.getTitle(1));
        assertEquals(80, (int) old.getVolume(0));
        assertNull(old.getVolume(1));
    }

    @Test
    public void oldStoreSwapsMissingValuesAndHandsTheFirstBoardOn() {
        app.getSharedPreferences("SOUND_PATH", 0).edit()
                .putString("soundboards", "A|B|")
                .putString("ActiveSoundboard", "A")
                .putString("pathA", "x.mp3|y.mp3|")
                .putString("titleA", "X|")
                .putString("volumeProgressA", "80|")
                .commit();
        ValueStoringHelper old = new ValueStoringHelper(app);

        // The swap also moves values that are missing: item 1 had no title or volume, so item 0
        // now has neither. Item 1 gets x.mp3, "X" and 80, and a loop state that was never stored
        // stays null.
        old.swapItem(0, 1);
        assertEquals("y.mp3", old.getPath(0));
        assertNull(old.getTitle(0));
        assertNull(old.getVolume(0));
        assertEquals("x.mp3", old.getPath(1));
        assertEquals("X", old.getTitle(1));
        assertEquals(80, (int) old.getVolume(1));
        assertNull(old.getLoopState(1));

        // Removing the active board A at index 0 makes B, now first, the active board at drawer
        // position 0.
        old.removeSoundboard(0);
        assertEquals(Collections.singletonList("B"), old.getSoundboardNames());
        assertEquals("B", old.getActiveSoundboardName());
        assertEquals(0, old.getActiveDrawerListPosition());
    }

    @Test
    public void importKeepsStoredValuesAndFillsTheRestWithDefaults() {
        app.getSharedPreferences("SOUND_PATH", 0).edit()
                .putString("soundboards", "Old|")
                .putString("pathOld", "/music/My%20Song.mp3||/music/b.mp3|")
                .putString("titleOld", "||Two|")
                .putString("colorOld", "||-65536|")
                .putString("volumeProgressOld", "||30|")
                .putString("balanceProgressOld", "||20|")
                .putString("checkBoxLoopOld", "||true|")
                .commit();

        // The first item has only a path. Its title is the decoded file name without extension
        // ("My%20Song.mp3" gives "My Song"), and its other values take the defaults: colour
        // 0x99FFFFFF, volume 100, balance 50 and no loop. The stored colour -65536 is 0xFFFF0000
        // and is kept without being dimmed.
        ValueStoreV2Importer.importFromV1(app);

        // The item without a path is skipped, and the rest is imported and stored.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getString("storeKeySoundboards", "").contains("b.mp3"));
        // The imported board "Old" is the first board of the V2 store.
        List<SoundItem> items = ValueStoringHelperV2.getInstance(app).getSoundboardList().get(0).getSoundItemList();
        assertEquals(2, items.size());
        SoundItem plain = items.get(0);
        assertEquals("My Song", plain.getTitle());
        assertEquals(0x99FFFFFF, plain.getColor());
        assertEquals(100, plain.getVolume());
        assertEquals(50, plain.getVolumeBalance());
        assertFalse(plain.isInLoopState());
        SoundItem kept = items.get(1);
        assertEquals("Two", kept.getTitle());
        assertEquals(0xFFFF0000, kept.getColor());
        assertEquals(30, kept.getVolume());
        assertEquals(20, kept.getVolumeBalance());
        assertTrue(kept.isInLoopState());
    }

    @Test
    public void savedBoardsComeBackInANewProcess() throws Exception {
        ValueStoringHelperV2 store = ValueStoringHelperV2.getInstance(app);
        store.addSoundboard("A");
        store.addSoundboard("B");
        store.getSoundboardList().get(1).addSoundItem("/music/x.mp3");
        // storeChanges writes the boards out, and the reload below reads them back.
        store.storeChanges();

        new Host();
        ValueStoringHelperV2 reloaded = ValueStoringHelperV2.getInstance(app);
        assertEquals(Arrays.asList("A", "B"), reloaded.getSoundboardNames());
        // The item was added by path only, so its title is the file name "x" cut from
        // "/music/x.mp3".
        assertEquals("x", reloaded.getSoundboardList().get(1).getSoundItem(0).getTitle());
    }

    @Test
    public void fileNamesAreCutFromDecodedPaths() {
        // %20 is decoded to a space and the extension after the name's last dot is dropped. The
        // dot in "dir.d" belongs to a folder, so "dir.d/song" is returned whole.
        assertEquals("b c", SoundBoardUtils.getFilename("a/b%20c.mp3"));
        assertEquals("dir.d/song", SoundBoardUtils.getFilename("dir.d/song"));
    }

    @Test
    public void onlyOpaqueColoursAreDimmed() {
        // Alpha 0xFF becomes 0x99 and the RGB part is kept; a colour with alpha 0x40 comes back
        // unchanged.
        assertEquals(0x99112233, SoundBoardUtils.adjustColorAlpha(0xFF112233));
        assertEquals(0x40112233, SoundBoardUtils.adjustColorAlpha(0x40112233));
    }

    @Test
    public void swapSoundItemsMovesOneItem() {
        Soundboard board = new Soundboard("S");
        for (String path : new String[]{"A.mp3", "B.mp3", "C.mp3", "D.mp3"}) board.addSoundItem(path);

        // Each call moves one item rather than exchanging two: moving A from 0 to 2 turns ABCD
        // into BCAD, then moving D from 3 to 0 gives DBCA. A plain exchange would give DBAC.
        // Titles are the file names without ".mp3".
        board.swapSoundItems(0, 2);
        board.swapSoundItems(3, 0);

        StringBuilder order = new StringBuilder();
        for (SoundItem item : board.getSoundItemList()) order.append(item.getTitle());
        assertEquals("DBCA", order.toString());
    }
}
