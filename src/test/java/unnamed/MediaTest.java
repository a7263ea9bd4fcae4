/*
 * Checks the content index, word images and word sounds against the containers bundled as raw
 * resources, reading those containers independently to get the expected bytes and offsets. A
 * bundled container is an int count, then an {id, offset} int pair per entry, then the data; an
 * entry runs from its offset to the next entry's offset or to the end of the container. Each test
 * resets the app, and media data sources are named "fd@" plus the absolute offset in the package
 * file, so a played sound can be matched to its entry. Two shadows record MediaPlayer starts with
 * their speed and SoundPool load, play and unload in static lists, which the tests clear before
 * use. Other tests write pack files into the app's folders to drive the expansion check and the
 * order in which a lookup picks its source.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * The content index, word images and word sounds, on the containers the app ships
 * (res/raw/exp_main: sounds, res/raw/exp_patch: images).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /** Length that the media player reports for every sound here, in ms. */
    private static final int SOUND_MS = 120;

    private Application app;

    /**
     * Runs before each test. The analytics tracker is set up, and SoundPlayer is initialised and
     * then released at once, so tests that play sounds call init again themselves.
     */
    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.resetApp();
        AnalyticsTracker.init(app);
        SoundPlayer.init(app);
        SoundPlayer.release();
        // The player is pointed at (file, offset): that pair names the data source; every sound
        // lasts SOUND_MS.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    // jobs ---------------------------------------------------------------------------------------

    @Test
    public void startIndexesTheContentReportingProgressAndTheEnd() throws Exception {
        // The listener is registered before the launch, so the events of the start's own indexing
        // are all recorded.
        List<String> events = new ArrayList<>();
        IndexBuilder.IndexListener listener = recorder(events);
        AppGlobal.getInstance(app).getStore().addListener(listener);

        Activity activity = startApp();

        // The list is the failure message, so a failure shows exactly what arrived.
        assertTrue(events.toString(), events.size() >= 2);
        assertEquals("end", events.get(events.size() - 1));
        // Exactly one non-progress event, which the line above requires to be "end", means no
        // error event was reported.
        assertEquals(1, events.stream().filter(e -> !e.startsWith("progress")).count());
        // The progress reaches its total; a report of 2 out of 2 must be among the events.
        assertTrue(events.contains("progress 2/2"));
        assertEquals(View.GONE, activity.findViewById(R.id.launcher_progress).getVisibility());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof ShuffleGroupFragment);

        // Every word has its sound, every node of the shipped course its image.
        IndexBuilder store = AppGlobal.getInstance().getStore();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("FELData.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The second column is 1 when the row's MediaID is some row's ParentID, that is, a node
        // with children. Every row must have an image, but only rows without children, where the
        // column is 0, must have a sound.
        try (Cursor c = db.rawQuery("SELECT MediaID, MediaID IN (SELECT ParentID FROM Media) FROM Media", null)) {
            assertTrue(c.getCount() > 0);
            while (c.moveToNext()) {
                int id = c.getInt(0);
                assertTrue("image " + id, store.getIndex(IndexContent.SearchType.ST_IMAGE).hasEntry(id));
                if (c.getInt(1) == 0) {
                    assertTrue("sound " + id, store.getIndex(IndexContent.SearchType.ST_SOUND).hasEntry(id));
                }
            }
        } finally {
            db.close();
        }
    }

    /**
     * On a low-memory device each card's image is decoded at a quarter of its size. A second
     * request for an image the provider has cached returns the same Bitmap object.
     */
    @Test
    public void lessonCardsShowTheirWordsImagesDecodedForTheDeviceAndCached() throws Exception {
        // A device of the lowest memory tier: BitmapDecoder decodes the 48 px images at a quarter.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16);
        Activity activity = startApp();
        PagerGame game = playLesson(activity);

        List<ImageView> cards = new ArrayList<>();
        collectCards(activity.getWindow().getDecorView(), cards);
        assertFalse(cards.isEmpty());
        for (ImageView card : cards) {
            // Each card is tied to its word by matching its title text against the pages'
            // readings. If no page matches, wordId stays -1 and entryBytes fails with "no entry
            // -1".
            String reading = ((TextView) ((View) card.getParent()).findViewById(R.id.text_title)).getText().toString();
            int wordId = -1;
            for (int i = 0; i < game.getCount(); i++) {
                if (game.getPage(i).reading.equals(reading)) wordId = game.getPage(i).wordId;
            }
            Bitmap shown = ((BitmapDrawable) card.getDrawable()).getBitmap();
            // 48 px decoded at a quarter gives 12 px on each side.
            assertEquals(12, shown.getWidth());
            assertEquals(12, shown.getHeight());
            byte[] entry = entryBytes(R.raw.exp_patch, wordId);
            Bitmap stored = BitmapFactory.decodeByteArray(entry, 0, entry.length);
            // The centre pixel of the stored 48 px image, (24, 24), corresponds to (6, 6) in the
            // 12 px one; the colour is compared with a tolerance because downscaling blends
            // pixels.
            assertSameColour(stored.getPixel(24, 24), shown.getPixel(6, 6));
        }

        // As PageLoader builds it: a second request is served from the cache, at once.
        ImageProvider images = new ImageProvider(AppGlobal.getInstance().getStore().getIndex(IndexContent.SearchType.ST_IMAGE),
                5, 100, 100, true, true);
        // cacheImages takes positions in this list, so position 1 below means id 1001.
        images.createIndexList(Arrays.asList(1000, 1001));
        List<Bitmap> first = new ArrayList<>(), second = new ArrayList<>();
        // The first call returns 1 and delivers the bitmap after the 500 ms settle.
        assertEquals(1, images.cacheImages(imageListener(first), Arrays.asList(1)));
        StartAppTest.settle(500);
        assertEquals(1, first.size());
        // The second call for the same position returns 0, yet its listener still receives the
        // bitmap, the very instance the first call delivered.
        assertEquals(0, images.cacheImages(imageListener(second), Arrays.asList(1)));
        assertEquals(1, second.size());
        assertSame(first.get(0), second.get(0));
    }

    /**
     * The word's sound plays first at normal speed, then slowed to 0.5, from the entry's own
     * offset. The game's time limit follows from the sound's length, and every file descriptor
     * handed to a player is closed afterwards.
     */
    @Test
    @Config(shadows = SpeedMediaPlayer.class)
    public void wordSoundPlaysNormalAndSlowWithItsDuration() throws Exception {
        List<FileDescriptor> opened = new ArrayList<>();
        // Replaces the transform set in freshApp so that every descriptor given to a player is
        // recorded while the same "fd@offset" naming is kept.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            opened.add(fd);
            return "fd@" + offset;
        });
        Activity activity = startApp();
        PagerGame game = playLesson(activity);
        int wordId = game.getCurrent().wordId;
        // entryStart adds the raw resource's start in the package file to the entry's offset in
        // the container; that is the offset the player receives.
        DataSource wordSound = DataSource.toDataSource("fd@" + (entryStart(R.raw.exp_main, wordId)));

        SpeedMediaPlayer.starts.clear();
        activity.findViewById(R.id.game_hear_it).performClick();
        StartAppTest.settle(300);
        assertEquals(1, SpeedMediaPlayer.starts.size());
        assertEquals(wordSound, SpeedMediaPlayer.starts.get(0).source);
        // No speed was ever set on this player, so the recorded speed is null, not 1.
        assertNull(SpeedMediaPlayer.starts.get(0).speed);

        // Advances the main looper's clock by 1.1 s before the slow button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(R.id.game_hear_it_SP).performClick();
        StartAppTest.settle(300);
        assertEquals(2, SpeedMediaPlayer.starts.size());
        assertEquals(wordSound, SpeedMediaPlayer.starts.get(1).source);
        assertEquals(0.5f, SpeedMediaPlayer.starts.get(1).speed, 0f);

        // The auto play waits for the sound (with its margin) and 1.5 s more.
        assertEquals(SOUND_MS + 750 + 1500, game.getTimeLimit());
        // Each entry opened for the players is closed once handed over.
        assertTrue(opened.size() >= 3);
        // valid() is false once a descriptor has been closed, so each recorded descriptor must
        // have been closed after use.
        for (FileDescriptor fd : opened) {
            assertFalse(fd.valid());
        }
    }

    /**
     * A corrupt entry makes the legacy backend release its player, and a slow sound after it still
     * plays at 0.5. The cached backend switches speed between two loads of one id, and a double
     * release must not throw.
     */
    @Test
    @Config(shadows = SpeedMediaPlayer.class)
    public void soundPlayersReleaseAFailedPlayerKeepEachSpeedAndReleaseTwice() throws Exception {
        IndexReader sounds = indexedStore(1).getIndex(IndexContent.SearchType.ST_SOUND);
        int[] ids = tableIds(R.raw.exp_main);
        // The corrupt entry's data source throws an IOException when the shadow player is given
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("fd@" + entryStart(R.raw.exp_main, ids[0])),
                new IOException("corrupt"));

        // A corrupt entry: the player dropped is released, and the next slow sound plays slow.
        LegacyBackend legacy = new LegacyBackend(app);
        legacy.createPlayer();
        // The backend's private player field is read by reflection, so the instance used for the
        // corrupt entry can be checked after load.
        MediaPlayer dropped = (MediaPlayer) TestApp.get(legacy, LegacyBackend.class, "player");
        legacy.load(sounds, ids[0]);
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dropped).getState());

        SpeedMediaPlayer.starts.clear();
        SoundPlayer.init(app).play(sounds, ids[0]);
        SoundPlayer.getInstance().playAtSpeed(sounds, ids[1], 0.5f);
        StartAppTest.settle(300);
        // the API 16-22 backend: a sound at its own speed after one at another
        CachedBackend cached = new CachedBackend(app);
        cached.loadAtSpeed(sounds, ids[1], 1f);
        cached.loadAtSpeed(sounds, ids[1], 0.5f);
        // Three starts: the slow sound played by SoundPlayer and the two cached loads. The corrupt
        // first id adds no start, which is why the first recorded start is the 0.5 one.
        assertEquals(3, SpeedMediaPlayer.starts.size());
        assertEquals(0.5f, SpeedMediaPlayer.starts.get(0).speed, 0f);
        // The third start, the second cached load, is at 0.5, right after a load of the same id at
        // 1, so the speed is reapplied rather than kept from before.
        assertEquals(0.5f, SpeedMediaPlayer.starts.get(2).speed, 0f);

        // released twice
        SoundPlayer.release();
        // The second release, after the first has already released everything, must not throw.
        SoundPlayer.release();
    }

    @Test
    @Config(shadows = RecordingSoundPool.class)
    public void soundPoolPlaysAShortSound() throws Exception {
        // A short sound goes through SoundPool: loaded from its range in the package file, played
        // and then unloaded. The listener hears a single finished event.
        IndexReader sounds = indexedStore(1).getIndex(IndexContent.SearchType.ST_SOUND);
        RecordingSoundPool.calls.clear();
        List<String> events = new ArrayList<>();
        SoundPoolPlayer.PlaybackListener listener = new SoundPoolPlayer.PlaybackListener() {
            @Override
            public void onException(Exception ex) {
                events.add("error " + ex);
            }

            @Override
            public void onPlayingSoundFinished(int soundId) {
                events.add("finished " + soundId);
            }

            @Override
            public Context getContext() {
                return app;
            }
        };

        // 1010 is a bundled sound id; the 1500 ms settle gives the player time to finish and
        // unload.
        new SoundPoolPlayer().play(listener, sounds, 1010);
        StartAppTest.settle(1500);

        // The recorded load is the absolute start plus the entry's length. 7 is the id the shadow
        // returns from load, so both play and unload must use that id; the play line reads as
        // sound id, left volume and rate.
        assertEquals(Arrays.asList("load " + entryStart(R.raw.exp_main, 1010) + "+" + entryRange(R.raw.exp_main, 1010)[1], "play 7 0.99 1.0", "unload 7"),
                RecordingSoundPool.calls);
        assertEquals(Arrays.asList("finished 1010"), events);
    }

    /**
     * The launch runs the expansion check for data version 1; with everything bundled it finds
     * nothing to download and reports the version complete.
     */
    @Test
    public void expansionCheckAtDataVersionOneListsNothingToFetch() throws Exception {
        // the start runs the check, for the app's downloader
        startApp();
        ExpansionFileChecker checker = AppGlobal.getInstance().getExpansionFileChecker();
        TestApp.waitFor("the expansion check", () -> checker.getResult() != null);

        assertEquals(1, checker.getVersion());
        ExpansionFileChecker.FileListResult result = checker.getResult();
        assertEquals(0, result.getDownloadCount());
        assertEquals(ExpansionFileChecker.FileListResult.CheckStatus.ESS_OK, result.getCheckStatus());
        assertTrue(result.isVersionComplete(1));
    }

    // rules and error paths ----------------------------------------------------------------------

    @Test
    public void entriesRunFromTheirOffsetToTheNextEntryOrTheEndOfTheContainer() throws Exception {
        IndexBuilder store = indexedStore(1);
        int[] ids = tableIds(R.raw.exp_main);
        // The middle id ends where the next entry starts, and the last id ends at the container's
        // size; these are the two branches of entryRange.
        for (int id : new int[]{ids[ids.length / 2], ids[ids.length - 1]}) {
            assertEntry(store.getIndex(IndexContent.SearchType.ST_SOUND), R.raw.exp_main, id);
        }
        int[] imageIds = tableIds(R.raw.exp_patch);
        // The image container's last entry covers the end-of-container branch for images too.
        assertEntry(store.getIndex(IndexContent.SearchType.ST_IMAGE), R.raw.exp_patch, imageIds[imageIds.length - 1]);
    }

    @Test
    public void aMissingEntryGivesNothingToPlayAndAWhitePlaceholderImage() throws Exception {
        IndexBuilder store = indexedStore(1);
        IndexReader sounds = store.getIndex(IndexContent.SearchType.ST_SOUND);
        // 999 and 1048 are absent from the sound index, so the stream and entry lookups return
        // null rather than throwing.
        for (int id : new int[]{999, 1048}) {
            assertFalse(sounds.hasEntry(id));
            assertNull(sounds.openStream(id));
            assertNull(sounds.openEntry(id));
        }
        // getDuration reports -1 for an id with no entry, and playing that id must not throw.
        assertEquals(-1, (int) SoundPlayer.init(app).getDuration(sounds, 999));
        SoundPlayer.getInstance().play(sounds, 999);

        // This constructor takes five arguments, one fewer than the one used in the caching test.
        ImageProvider images = new ImageProvider(store.getIndex(IndexContent.SearchType.ST_IMAGE), 100, 100, true, true);
        images.createIndexList(Arrays.asList(999));
        List<Bitmap> loaded = new ArrayList<>();
        images.cacheImages(imageListener(loaded), Arrays.asList(0));
        StartAppTest.settle(500);
        assertEquals(1, loaded.size());
        // A missing image is delivered as a 10 px placeholder, white at its centre, not as an
        // error; the AssertionError in imageListener would fail the test otherwise.
        assertEquals(10, loaded.get(0).getWidth());
        assertEquals(Color.WHITE, loaded.get(0).getPixel(5, 5));

        // A cleared list, then a new one: its image loads.
        assertNull(images.createIndexList(null));
        images.createIndexList(Arrays.asList(1000));
        assertEquals(1, images.cacheImages(imageListener(loaded), Arrays.asList(0)));
        StartAppTest.settle(500);
        assertEquals(2, loaded.size());
        assertTrue(loaded.get(1).getWidth() > 10);
    }

    /**
     * Writes packs and other files into the two data folders and runs the check for version 2.
     * Only the sound pack, whose MD5 does not match the stored one, is listed for download and
     * deleted, together with the stale and foreign files; .nomedia and the image pack, whose MD5
     * matches, stay.
     */
    @Test
    public void aPackFailingItsMd5IsDeletedAndListedForDownloadWithStaleAndForeignFiles() throws Exception {
        AppGlobal.getInstance(app);
        File[] folders = IndexSource.getFolders(app);
        // folders[0] holds the sound packs (.mp3) and folders[1] the image packs (.jpg), as
        // written below.
        File sounds = write(new File(folders[0], "data2_2.mp3"), "damaged".getBytes(StandardCharsets.UTF_8));
        File stale = write(new File(folders[0], "data2_1.mp3"), new byte[]{1});
        File foreign = write(new File(folders[0], "notes.txt"), new byte[]{1});
        File hidden = write(new File(folders[0], ".nomedia"), new byte[0]);
        File images = write(new File(folders[1], "data2_2.jpg"), "images".getBytes(StandardCharsets.UTF_8));
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // The stored MD5 is that of different text than the file holds, so the pack fails its
        // check.
        settings.setMd5("data2_2.mp3", md5Of("intact"));
        // The image pack's stored MD5 is computed by the app's own routine from the file, so it
        // matches.
        settings.setMd5("data2_2.jpg", AppUtils.computeMd5(images.getPath()));

        List<ExpansionFileChecker.FileListResult> results = new ArrayList<>();
        AppGlobal.getInstance().getExpansionFileChecker().loadFiles(2, filesListener(results));
        StartAppTest.settle(500);

        ExpansionFileChecker.FileListResult result = results.get(0);
        // Exactly one download, for the damaged sound pack; its local path is where the deleted
        // file stood.
        assertEquals(1, result.getDownloadCount());
        assertEquals(sounds.getPath(), result.getDownloadPath(0));
        assertTrue(result.getDownloadUrl(0), result.getDownloadUrl(0).endsWith("/Audio/pt/data2_2.mp3"));
        assertEquals(result.getDownloadUrl(0) + ".md5", result.getMd5Url(0));
        assertEquals(2, result.getVersion(0));
        assertTrue(result.isVersionComplete(2));
        // The damaged pack, the pack of the older version 1 and the unrelated text file are all
        // deleted.
        assertFalse(sounds.exists());
        assertFalse(stale.exists());
        assertFalse(foreign.exists());
        assertTrue(hidden.exists());
        assertTrue(images.exists());
        // The failed pack's stored MD5 is reset to the empty string.
        assertEquals("", settings.getMd5("data2_2.mp3"));
    }

    /**
     * With a downloaded data pack, a version 2 pack and the bundled container all present, an id
     * is looked up in that order, each source winning over the ones after it.
     */
    @Test
    public void anIdIsServedByTheDownloadedDataPackFirstThenTheBundledContainerThenTheVersionPacks() throws Exception {
        AppGlobal.getInstance(app);
        File[] folders = IndexSource.getFolders(app);
        // container makes each entry's bytes the prefix followed by the id, so the text read back
        // names the file it came from.
        write(new File(folders[0], "data1.mp3"), container(new int[]{1000}, "named"));
        write(new File(folders[0], "data2_2.mp3"), container(new int[]{1000, 1001, 5000}, "v2"));

        IndexReader sounds = indexedStore(2).getIndex(IndexContent.SearchType.ST_SOUND);

        // Both packs hold 1000; the data pack's "named1000" wins over the version pack's "v21000".
        assertEquals("named1000", new String(readAll(sounds.openStream(1000)), StandardCharsets.UTF_8));
        // 1001 is in the version pack too, but the bytes must equal the bundled entry's, so the
        // bundled container comes before the version packs.
        assertArrayEquals(entryBytes(R.raw.exp_main, 1001), readAll(sounds.openStream(1001)));
        // 5000 exists only in the version pack, so it comes from there.
        assertEquals("v25000", new String(readAll(sounds.openStream(5000)), StandardCharsets.UTF_8));
        // The packs were written only to the sound folder, so the image index does not gain id
        // 5000.
        assertFalse(AppGlobal.getInstance().getStore().getIndex(IndexContent.SearchType.ST_IMAGE).hasEntry(5000));
    }

    // the app ------------------------------------------------------------------------------------

    /** Launches the app; on a first run the user picks English in the language chooser. */
    private static Activity startApp() throws Exception {
        // Launches and settles for 2 s, after which the latest dialog, if it contains the language
        // list, is the first-run chooser.
        Activity activity = StartAppTest.launch();
        StartAppTest.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lvLanguages) != null) {
            ListView languages = (ListView) dialog.findViewById(R.id.lvLanguages);
            int pos = 0;
            // The last row whose text contains ", en," is chosen; if none matches, the first row
            // is clicked.
            for (int i = 0; i < languages.getCount(); i++) {
                if (String.valueOf(languages.getItemAtPosition(i)).contains(", en,")) pos = i;
            }
            languages.performItemClick(languages.getChildAt(pos), pos, languages.getItemIdAtPosition(pos));
            dialog.findViewById(R.id.btnOK).performClick();
            StartAppTest.settle(3000);
        }
        return activity;
    }

    /** Shuffle, then play: the lesson's first game, the vocabulary cards. */
    private static PagerGame playLesson(Activity activity) throws Exception {
        // Ids 2 and 1 are the shuffle and play views, as in LauncherTest. Each tap is followed by
        // a 3 s settle so the reels and then the game can load.
        activity.findViewById(2).performClick();
        StartAppTest.settle(3000);
        activity.findViewById(1).performClick();
        StartAppTest.settle(3000);
        // The first game of a lesson is taken to be a PagerGame; the cast fails otherwise.
        return (PagerGame) AppGlobal.getInstance().getSessionManager().getCurrentGame().getGame();
    }

    /** The store of AppGlobal, indexed as the launcher does it, for the given data version. */
    private IndexBuilder indexedStore(int version) throws Exception {
        // Indexes the shared store for a given data version and waits until it reports the end.
        IndexBuilder store = AppGlobal.getInstance(app).getStore();
        List<String> events = new ArrayList<>();
        IndexBuilder.IndexListener listener = recorder(events);
        store.addListener(listener);
        // Polls at most 200 times at 50 ms, 10 s of settle in all, stopping as soon as the end is
        // recorded.
        store.startIndexing(version, null);
        for (int i = 0; i < 200 && !events.contains("end"); i++) {
            StartAppTest.settle(50);
        }
        assertTrue(events.toString(), events.contains("end"));
        return store;
    }

    /**
     * Turns each listener callback into a string such as "progress 2/2", "end" or "error ...", in
     * the format the assertions compare against.
     */
    private static IndexBuilder.IndexListener recorder(List<String> events) {
        return new IndexBuilder.IndexListener() {
            @Override
            public void onISPIndexException(Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onISPIndexFinished() {
                events.add("end");
            }

            @Override
            public void onISPIndexProgress(int progress, int total) {
                events.add("progress " + progress + "/" + total);
            }
        };
    }

    /**
     * Collects every delivered bitmap in order. A load failure becomes an AssertionError, raised
     * on whatever thread reports it.
     */
    private static ImageProvider.ImageListener imageListener(List<Bitmap> loaded) {
        return new ImageProvider.ImageListener() {
            @Override
            public void onImageStarted(int progress) {
            }

            @Override
            public void onImageLoaded(int imageId, Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onImagesCached(List<Integer> imageIds) {
            }

            @Override
            public void onException(Exception ex) {
                throw new AssertionError(ex);
            }
        };
    }

    /**
     * Collects the check's results. An exception reported by the check becomes an AssertionError.
     */
    private static ExpansionFileChecker.FilesListener filesListener(List<ExpansionFileChecker.FileListResult> results) {
        return new ExpansionFileChecker.FilesListener() {
            @Override
            public void onFilesToDownloadFound(ExpansionFileChecker.FileListResult result) {
                results.add(result);
            }

            @Override
            public void onFilesToDownloadException(Exception ex) {
                throw new AssertionError(ex);
            }
        };
    }

    /**
     * Walks the whole view tree from the given view down.
     */
    private static void collectCards(View view, List<ImageView> out) {
        // Only image_main views that already hold a BitmapDrawable are taken, so a card whose
        // image has not arrived yet is skipped.
        if (view.getId() == R.id.image_main && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            out.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) within 12 each and ignores
     * alpha. For example, 0xff102030 and 0xff1a2a3a differ by 10 in every channel and pass.
     */
    private static void assertSameColour(int expected, int actual) {
        // shift takes the values 0, 8 and 16, so the top byte is never looked at.
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 12);
        }
    }

    // the containers, read independently of the app ---------------------------------------------

    /** The table of a bundled container: {id, offset} per entry. */
    private int[][] table(int rawId) throws IOException {
        try (DataInputStream in = new DataInputStream(app.getResources().openRawResource(rawId))) {
            // The first int gives the entry count; each entry is then read as an id followed by an
            // offset from the container's start.
            int[][] table = new int[in.readInt()][];
            for (int i = 0; i < table.length; i++) {
                table[i] = new int[]{in.readInt(), in.readInt()};
            }
            return table;
        }
    }

    /**
     * The ids in the order of the container's table.
     */
    private int[] tableIds(int rawId) throws IOException {
        return Arrays.stream(table(rawId)).mapToInt(e -> e[0]).toArray();
    }

    /** {offset in the container, length} of an entry. */
    private long[] entryRange(int rawId, int id) throws IOException {
        // The length comes from the next entry's offset, or from the resource's size for the last
        // entry. With offsets 20 and 35, for example, the first entry is 15 bytes long.
        int[][] table = table(rawId);
        long size;
        try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(rawId)) {
            size = fd.getLength();
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == id) {
                long end = i + 1 < table.length ? table[i + 1][1] : size;
                return new long[]{table[i][1], end - table[i][1]};
            }
        }
        // Reached only when the id is not in the table.
        throw new AssertionError("no entry " + id);
    }

    /** Where the entry starts in the app's package file. */
    private long entryStart(int rawId, int id) throws IOException {
        // The resource's start in the package file plus the entry's offset is the absolute offset
        // that the app's players and EntryInfo report.
        try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(rawId)) {
            return fd.getStartOffset() + entryRange(rawId, id)[0];
        }
    }

    private byte[] entryBytes(int rawId, int id) throws IOException {
        long[] range = entryRange(rawId, id);
        byte[] all = readAll(app.getResources().openRawResource(rawId));
        // Reads the whole resource and cuts the entry out of it; the casts to int assume the
        // container fits in an int.
        return Arrays.copyOfRange(all, (int) range[0], (int) (range[0] + range[1]));
    }

    /**
     * The reader's stream must yield the entry's bytes, and its EntryInfo must report the absolute
     * start and the length. The info is closed at the end, since it holds an open entry.
     */
    private void assertEntry(IndexReader reader, int rawId, int id) throws IOException {
        assertArrayEquals("entry " + id, entryBytes(rawId, id), readAll(reader.openStream(id)));
        IndexReader.EntryInfo info = reader.openEntry(id);
        assertEquals(entryStart(rawId, id), info.offset);
        assertEquals(entryRange(rawId, id)[1], info.length);
        info.close();
    }

    /** A container of the shipped format: entry id holds prefix + id. */
    private static byte[] container(int[] ids, String prefix) throws IOException {
        // Builds a container in the bundled layout, with the table first and the data after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(ids.length);
        // The data starts after the 4-byte count and 8 bytes per entry. For ids {1000} with prefix
        // "named" this gives offset 12 and the 9 bytes "named1000"; for {1000, 1001, 5000} with
        // "v2" the offsets are 28, 34 and 40.
        int offset = 4 + 8 * ids.length;
        for (int id : ids) {
            out.writeInt(id);
            out.writeInt(offset);
            // Offsets step by the text's length in chars; writeBytes writes one byte per char, so
            // the two agree for ASCII text.
            offset += (prefix + id).length();
        }
        for (int id : ids) {
            out.writeBytes(prefix + id);
        }
        return bytes.toByteArray();
    }

    /**
     * Closes the given stream whether or not the read succeeds.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * Creates the parent folders first, so a file can be written into a folder that does not exist
     * yet.
     */
    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Lowercase hex, two digits per byte of the UTF-8 bytes' digest.
     */
    private static String md5Of(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // the platform where Robolectric leaves it out ----------------------------------------------

    /** MediaPlayer with playback speed (native in Android): records each start with its speed. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static and shared by all instances and tests; tests clear it before the calls they
         * check.
         */
        static final List<Start> starts = new ArrayList<>();
        private PlaybackParams params = new PlaybackParams();
        /**
         * null until setPlaybackParams is called, which lets a test tell "never set" apart from an
         * explicit 1.
         */
        private Float speed;

        static final class Start {
            final DataSource source;
            final Float speed;

            Start(DataSource source, Float speed) {
                this.source = source;
                this.speed = speed;
            }
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
            // The speed is taken from the params at the moment they are set.
            this.speed = params.getSpeed();
        }

        @Override
        @Implementation
        protected void _reset() {
            // A reset clears the speed, so a reused player does not report the speed of its
            // previous sound.
            super._reset();
            params = new PlaybackParams();
            speed = null;
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            // Each start records the player's data source with the speed then in force.
            starts.add(new Start(getDataSource(), speed));
        }

        /** The speed it plays at: 1 when none was set. */
        float getSpeed() {
            // Maps an unset speed to 1.
            return speed == null ? 1f : speed;
        }
    }

    /** SoundPool loading from a file range (native in Android): records load, play and unload. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static and shared; tests clear it before the calls they check.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority) {
            calls.add("load " + offset + "+" + length);
            // Every load returns sound id 7, so play and unload can be checked against that value.
            return 7;
        }

        @Implementation
        protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate,
                            int playerIId) {
            // Records the sound id, the left volume and the rate; the right volume, priority and
            // loop are left out of the record.
            calls.add("play " + soundId + " " + leftVolume + " " + rate);
            return 1;
        }

        @Implementation
        protected boolean unload(int soundId) {
            calls.add("unload " + soundId);
            return true;
        }
    }
}
