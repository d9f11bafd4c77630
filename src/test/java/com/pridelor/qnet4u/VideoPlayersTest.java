/*
 * Drives the app's video screens under Robolectric with scripted media players and video views,
 * then checks what they leave behind: the resume point and watched flags in the AppProgress
 * preferences, the next screen started, a toast, and the player state. The downloaded players play
 * a placeholder file that Robolectric's MediaPlayer reports as a 60 s video; the tablet players
 * play entries of a test expansion zip read back through the content provider. A watched flag
 * needs more than half of the video actually played, never counts time away or paused, and is
 * never set for an IR. The SRT parser is also checked directly.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.pridelor.qnet4u.subtitle.utils.Caption;
import com.pridelor.qnet4u.subtitle.utils.FormatSRT;
import com.pridelor.qnet4u.subtitle.utils.TimedTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The video players: downloaded (LivingProof, MakingMoney), online, and tablet from the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
    /**
     * Every scripted video is 60 s long, so past half means more than 30000 ms of play.
     */
    private static final int LENGTH = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences progress = app.getSharedPreferences("AppProgress", Context.MODE_PRIVATE);
    /**
     * Set by the create listener, so it is the player most recently created by the screen under
     * test.
     */
    private ShadowMediaPlayer player;

    @Test
    public void livingProofResumesShowsTheCaptionAndStoresPlayingTimeOnBack() throws Exception {
        // Resume point of 5 s, which the player should seek to on start.
        progress.edit().putLong("storedProgressLV", 5000).commit();
        LivingProof screen = play(LivingProof.class, "living_proofv2.mp4");
        TextView subtitle = screen.findViewById(R.id.offLine_subtitleText);
        // Waits up to 100 × 100 ms = 10 s for the subtitles to load before checking the caption.
        for (int i = 0; i < 100 && subtitle.getText().toString().startsWith("Loading"); i++)
            Screens.run(Duration.ofMillis(100));
        Screens.run(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // resumed at 5 s: the jellies_subs caption of 4.5 s to 8.5 s, two lines
        assertEquals("Real people,\nreal stories.", subtitle.getText().toString());

        Screens.run(Duration.ofSeconds(30));
        // Touches the screen before using the pause button, as a user would.
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View pause = screen.findViewById(R.id.btn_mc_pause);
        pause.performClick();
        Screens.run(Duration.ofSeconds(60)); // paused time is not playing time
        pause.performClick();
        Screens.run(Duration.ofSeconds(5));
        pause.performClick();
        // The position at the last pause; the 10 s that follow are paused and must not move it.
        int pausedAt = player.getCurrentPositionRaw();
        Screens.run(Duration.ofSeconds(10));
        screen.findViewById(R.id.btn_close).performClick();
        // Close starts the menu; back then starts another, which the last check consumes.
        assertNextScreen(screen, MobileMainMenu.class);
        screen.onBackPressed();

        // About 5 s resume + 30 s + 5 s of play, so roughly 40000 ms, within 100 ms of the paused
        // position.
        assertEquals(pausedAt, progress.getLong("storedProgressLV", -1), 100);
        assertTrue(progress.getBoolean("lvStatusProgress", false)); // 40 s of a 60 s video
        assertNextScreen(screen, MobileMainMenu.class);
    }

    @Test
    public void makingMoneyPlayedToTheEndIsMarkedWatchedAndReleasesItsPlayer() throws Exception {
        ActivityController<MakingMoney> built = build(MakingMoney.class, "make_moneyv2.mp4");
        MakingMoney screen = built.get();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // 61 s runs past the 60 s end so the completion handling fires.
        Screens.run(Duration.ofMillis(LENGTH + 1000));

        assertTrue(progress.getBoolean("mmStatusProgress", false));
        // The flag of the other video stays unset, so each screen writes only its own key.
        assertFalse(progress.getBoolean("lvStatusProgress", false));
        assertNextScreen(screen, MobileMainMenu.class);
        built.pause().stop().destroy(); // the system ends the finished screen
        // END is the state a released MediaPlayer reaches, so destroying the screen frees its
        // player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void makingMoneysSeekBarMovesOnAfterADragAndAPause() throws Exception {
        MakingMoney screen = play(MakingMoney.class, "make_moneyv2.mp4");
        SeekBar seeker = screen.findViewById(R.id.seeker);
        // Holds the seek bar for 2 s as a drag would, then releases it.
        screen.onStartTrackingTouch(seeker);
        Screens.run(Duration.ofSeconds(2));
        screen.onStopTrackingTouch(seeker);
        Screens.run(Duration.ofSeconds(10));
        // The bar seems to run 0 to 1000 over the video: at 12 s that is 12000 × 1000 / 60000 =
        // 200, and 20 allows 2% of drift.
        assertEquals(player.getCurrentPositionRaw() * 1000 / LENGTH, seeker.getProgress(), 20);

        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View pause = screen.findViewById(R.id.btn_mc_pause);
        pause.performClick();
        Screens.run(Duration.ofSeconds(2));
        pause.performClick();
        Screens.run(Duration.ofSeconds(10));
        // The same proportion must hold after a pause and resume, so the bar keeps following
        // playback.
        assertEquals(player.getCurrentPositionRaw() * 1000 / LENGTH, seeker.getProgress(), 20);
    }

    @Test
    public void aMissingVideoFileShowsAnError() throws Exception {
        for (Class<? extends Activity> type : List.of(LivingProof.class, MakingMoney.class)) {
            File file = new File(app.getFilesDir(), type == LivingProof.class ? "living_proofv2.mp4" : "make_moneyv2.mp4");
            // No file is written; the registered exception makes setting this data source fail as
            // a missing file would.
            ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new FileNotFoundException());
            ShadowMediaPlayer.setCreateListener((mp, shadow) -> emulate(shadow));
            // Clears earlier toasts so the latest toast comes from this screen.
            ShadowToast.reset();
            Robolectric.buildActivity(type).setup();
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void progressCountsPastHalfAndNeverForAnIr() throws Exception {
        LivingProof screen = play(LivingProof.class, "living_proofv2.mp4");
        Screens.run(Duration.ofSeconds(10));
        int position = player.getCurrentPositionRaw();
        screen.onBackPressed();
        long stored = progress.getLong("storedProgressLV", -1);
        // The stored point matches the player's position within 100 ms.
        assertEquals(position, stored, 100);
        assertFalse(progress.getBoolean("lvStatusProgress", false)); // 10 s is not past half

        // an IR starts from 0, stores nothing and never marks the video watched
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putBoolean("IR", true).commit();
        screen = play(LivingProof.class, "living_proofv2.mp4");
        // Under 1000 ms proves the 10 s point stored above was not used.
        assertTrue(player.getCurrentPositionRaw() < 1000); // not resumed at 10 s
        Screens.run(Duration.ofSeconds(40));
        screen.onBackPressed();
        // Unchanged from the first run, so 40 s of an IR's play stores nothing.
        assertEquals(stored, progress.getLong("storedProgressLV", -1));
        assertFalse(progress.getBoolean("lvStatusProgress", false));

        // at the end an IR's stored point is cleared
        progress.edit().putLong("storedProgressMM", 20000).commit();
        MakingMoney mm = play(MakingMoney.class, "make_moneyv2.mp4");
        Screens.run(Duration.ofMillis(LENGTH + 1000));
        // The preset 20 s point is reset to 0 when an IR plays to the end, and no watched flag is
        // set.
        assertEquals(0, progress.getLong("storedProgressMM", -1));
        assertFalse(progress.getBoolean("mmStatusProgress", false));
        assertNextScreen(mm, MobileMainMenu.class);
    }

    @Test
    public void srtTimesTextAndOrder() throws Exception {
        // Blocks arrive out of order, one with a byte-order mark and CRLF endings, one without a
        // valid timing line, and two sharing a 5 s start.
        String srt = "\uFEFF2\r\n00:00:05,000 --> 00:00:06,000\r\nSecond\r\n\r\n"
                + "1\n01:02:03,456 --> 01:02:04,000\n<i>Line one</i>\nline two\n\n"
                + "x\nnot a timing line\ndropped\n\n"
                + "3\n00:00:05,000 --> 00:00:07,500\nSame start\n";
        TimedTextObject parsed = new FormatSRT().parseFile("t.srt",
                new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));

        List<Caption> captions = new ArrayList<>(parsed.captions.values());
        // The block without a timing line is dropped, leaving three.
        assertEquals(3, captions.size());
        // Captions come out ordered by start time, so the 5 s blocks precede the one at over an
        // hour.
        assertEquals("Second", captions.get(0).content);
        assertEquals("Same start", captions.get(1).content);
        assertEquals(5000, captions.get(1).start.mseconds);
        assertEquals(7500, captions.get(1).end.mseconds);
        Caption last = captions.get(2);
        // 01:02:03,456 is 3600000 + 120000 + 3000 + 456 = 3723456 ms.
        assertEquals(3723456, last.start.mseconds);
        assertEquals(3724000, last.end.mseconds);
        // The two text lines are joined with a <br /> tag and inline markup is kept as is.
        assertEquals("<i>Line one</i><br />line two", last.content);
    }

    @Test
    public void onlinePlayersPlayTheServersVideoAndReturnToTheMenu() {
        LivingProofStream lp = Robolectric.buildActivity(LivingProofStream.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) lp.findViewById(R.id.videoView1));
        assertEquals("https://media.example/shared/static/living-proof.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion is invoked by hand since the shadow view plays nothing.
        video.getOnCompletionListener().onCompletion(null);
        assertNextScreen(lp, MobileMainMenu.class);

        MakingMoneyStreamNew mm = Robolectric.buildActivity(MakingMoneyStreamNew.class).setup().get();
        assertEquals("https://media.example/shared/static/making-money.mp4",
                shadowOf((VideoView) mm.findViewById(R.id.videoView1)).getVideoURIString());
        mm.onBackPressed();
        assertNextScreen(mm, MobileMainMenu.class);
    }

    @Test
    public void videoViewPlayersCountNeitherTimeAwayNorAnUnknownLength() {
        // the viewing time is kept in statics, which outlive a test
        TabletLivingProof.timeInMilliseconds = 0;
        TabletMakingMoney.timeInMilliseconds = 0;
        MakingMoneyOld.timeInMilliseconds = 0;
        List<Class<? extends Activity>> players =
                List.of(TabletLivingProof.class, TabletMakingMoney.class, MakingMoneyOld.class);
        for (Class<? extends Activity> type : players) {
            // plays 10 s, is left by its close button for 40 s, plays 5 s more: 15 s of 60 s
            ActivityController<? extends Activity> built = Robolectric.buildActivity(type).setup();
            // Gives the view a known 60 s length; the view's default length is not set here.
            shadowOf((VideoView) built.get().findViewById(R.id.videoView1)).setDuration(LENGTH);
            Screens.run(Duration.ofSeconds(10));
            built.get().findViewById(R.id.btn_close).performClick();
            // Pausing and stopping models leaving the screen, so the 40 s that follow must not
            // count.
            built.pause().stop();
            Screens.run(Duration.ofSeconds(40));
            built.restart().resume();
            Screens.run(Duration.ofSeconds(5));
            built.get().onBackPressed();
        }
        // 10 s + 5 s = 15 s of 60 s is not past half, so no flag is set for any of the three
        // players.
        assertFalse(progress.getBoolean("lvStatusProgress", false));
        assertFalse(progress.getBoolean("mmStatusProgress", false));

        for (Class<? extends Activity> type : players) {
            for (boolean back : new boolean[] {true, false}) {
                // left before the video is prepared or while the stream reports no length (-1), by
                // back or by the completion that follows a playback error
                Activity screen = Robolectric.buildActivity(type).setup().get();
                ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView1));
                // A length of -1 stands for an unprepared view or an unknown stream length, so no
                // share of it can be computed.
                video.setDuration(-1);
                Screens.run(Duration.ofSeconds(20));
                if (back) screen.onBackPressed(); else video.getOnCompletionListener().onCompletion(null);
            }
        }
        // Neither 20 s of unknown length nor a completion after an error marks a video watched.
        assertFalse(progress.getBoolean("lvStatusProgress", false));
        assertFalse(progress.getBoolean("mmStatusProgress", false));
    }

    @Test
    public void makingMoneyOldResumesWherePlaybackWasLeft() {
        // The resume point lives in a static, so it carries from one screen instance to the next.
        MakingMoneyOld.videoProgress = 0; // a static, which outlives a test
        MakingMoneyOld screen = Robolectric.buildActivity(MakingMoneyOld.class).setup().get();
        VideoView video = screen.findViewById(R.id.videoView1);
        shadowOf(video).setDuration(LENGTH);
        video.seekTo(20000);
        // The shadow view does not advance on its own, so the position stays at 20 s.
        Screens.run(Duration.ofSeconds(50)); // paused or buffering at 20 s
        screen.onBackPressed();

        screen = Robolectric.buildActivity(MakingMoneyOld.class).setup().get();
        // A new screen seeks to the point stored by the previous one's back press.
        assertEquals(20000, ((VideoView) screen.findViewById(R.id.videoView1)).getCurrentPosition());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPlayersPlayTheExpansionFileThroughTheProvider() throws Exception {
        byte[] living = "living proof video".getBytes(StandardCharsets.UTF_8);
        byte[] making = "making money video, another".getBytes(StandardCharsets.UTF_8);
        // The zip goes where the expansion library looks for the app's expansion files, named
        // main.<version>.<package>.obb.
        File dir = APKExpansionSupport.getObbDir(app);
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, "main.4.com.pridelor.qnet4u.obb")))) {
            // Entries are stored uncompressed, so each one lies contiguous in the file and can be
            // opened as a descriptor over an offset and length.
            stored(zip, "assets/living_proof.mp4", living);
            stored(zip, "assets/making_money.mp4", making);
        }

        Activity lp = tabletPlayer(TabletLivingProof.class, living);
        // 40 s of 60 s is past half, so the tablet player marks the video watched at completion.
        assertTrue(progress.getBoolean("lvStatusProgress", false));
        assertTrue(lp.isFinishing());

        Activity mm = tabletPlayer(TabletMakingMoney.class, making);
        assertTrue(progress.getBoolean("mmStatusProgress", false));
        // Completion of a tablet player starts the tablet menu, while the close button started the
        // phone menu.
        assertNextScreen(mm, TabletMainMenu.class);
    }

    /** Opens the player, reads its video back through the provider, closes, then plays 40 s of 60 s. */
    private Activity tabletPlayer(Class<? extends Activity> type, byte[] expected) throws Exception {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView1));
        // The view was given a URI and told to start on creation.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Uri uri = Uri.parse(video.getVideoURIString());
        // The URI names the app's provider rather than a file, so playback goes through the
        // provider.
        assertEquals("com.pridelor.qnet4u.provider", uri.getAuthority());
        try (AssetFileDescriptor afd = app.getContentResolver().openAssetFileDescriptor(uri, "r");
                InputStream in = afd.createInputStream()) {
            // The descriptor's length is the entry size, so reading that many bytes must give
            // exactly the bytes written into the zip.
            byte[] read = new byte[(int) afd.getLength()];
            new DataInputStream(in).readFully(read);
            assertArrayEquals(expected, read);
        }
        screen.findViewById(R.id.btn_close).performClick();
        // Consumes the intent from the close button, so a later check sees only the next one.
        assertNextScreen(screen, MobileMainMenu.class);

        // The length is set after closing, so the watched check uses the 40 s played afterwards.
        video.setDuration(LENGTH);
        Screens.run(Duration.ofSeconds(40));
        video.getOnCompletionListener().onCompletion(null);
        return screen;
    }

    private static void stored(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // STORED entries require size and CRC to be set before the entry is written, which this
        // method computes from the data.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /** Builds the screen over a file in filesDir that Robolectric's MediaPlayer knows as a 60 s video. */
    private <T extends Activity> T play(Class<T> type, String file) throws Exception {
        return build(type, file).get();
    }

    private <T extends Activity> ActivityController<T> build(Class<T> type, String file) throws Exception {
        File video = new File(app.getFilesDir(), file);
        // 16 zero bytes only make the file exist; the media player shadow takes the length from
        // the info registered below.
        Files.write(video.toPath(), new byte[16]);
        // MediaInfo gives a 60 s length and no preparation delay, keyed by the file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new MediaInfo(LENGTH, 0));
        // Each player the screen creates is kept in player and switched to device-like state
        // checking.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> emulate(shadow));
        // setup runs the activity through create, start and resume, so the player is normally
        // already started when this returns.
        return Robolectric.buildActivity(type).setup();
    }

    /** Keeps the player, which throws on a call its state does not allow, as a device's does. */
    private void emulate(ShadowMediaPlayer shadow) {
        player = shadow;
        // With EMULATE the shadow reacts to a call its state forbids as a device's player does
        // instead of ignoring it.
        shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    private static void assertNextScreen(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts and an absent start fails with a null intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }
}
