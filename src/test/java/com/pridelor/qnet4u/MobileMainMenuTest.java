/*
 * Drives the phone main menu end to end under Robolectric: each test seeds the server's media and
 * the "User" preferences, boots through SplashScreen with start(), then clicks buttons and dialog
 * rows and checks the screen started, the files in the app's files directory and the keys stored.
 * Downloads and header requests finish on other threads, so checks poll through Screens.await
 * while the main looper runs, and Screens.next builds whatever screen was started last. setUp's
 * media, free space and player info must be in place before start(), because the menu asks the
 * server for file names as soon as it opens.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The phone main menu's jobs, each run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MobileMainMenuTest {
    /**
     * Media URLs the menu downloads; setUp and several tests register bytes under them, sometimes
     * with a server-side file name that the menu then records.
     */
    private static final String LP = "https://media.example/shared/static/living-proof.mp4";
    private static final String MM = "https://media.example/shared/static/making-money.mp4";
    private static final String PC = "https://media.example/shared/static/product-catalog.pdf";
    /**
     * A minimal PDF body, so the catalogue download yields a file the PDF screen can load.
     */
    private static final byte[] PDF = "%PDF-1.4\n% catalogue\n%%EOF\n".getBytes();

    /**
     * Started fresh for every test, so media registered in one test never leaks into the next.
     */
    private TestServer server;
    /**
     * Kept from the latest start() so a test can read the menu again after it is recreated, as the
     * language test does.
     */
    private ActivityController<MobileMainMenu> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Each video gets 2000 patterned bytes; tests that need a server file name or a larger
        // size register the URL again.
        server.putMedia(LP, bytes(2000));
        server.putMedia(MM, bytes(2000));
        server.putMedia(PC, PDF);
        // A phone with 1 GB free on its data partition.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        // The host's media player plays the downloaded videos.
        for (String video : new String[] {"living_proofv2.mp4", "make_moneyv2.mp4"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(filesDir(video).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /**
     * Fills byte i with i cast to byte, so values wrap every 256 (i = 300 gives 44); any truncated
     * or reordered download fails assertArrayEquals.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    /**
     * The same preferences file the app uses, so tests can seed or read its keys directly.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /**
     * Downloaded media and the catalogue land here under fixed local names, whatever the server
     * calls them.
     */
    private static File filesDir(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Starts the app (tutorial already seen) and returns the menu; controller keeps it across recreate. */
    private MobileMainMenu start() {
        // With IS_FRESH false the splash skips the tutorial and starts the main menu.
        user().edit().putBoolean("IS_FRESH", false).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Three seconds of looper time let the splash finish its delayed hand-off to the next
        // screen.
        Screens.run(Duration.ofSeconds(3));
        Intent open = shadowOf(splash).getNextStartedActivity();
        // Fails early if the splash started anything other than the menu, such as the tutorial.
        assertEquals(MobileMainMenu.class.getName(), open.getComponent().getClassName());
        // Built from the splash's own intent so the menu sees exactly the extras the app sent.
        controller = Robolectric.buildActivity(MobileMainMenu.class, open).setup();
        return controller.get();
    }

    /**
     * Every wait goes through Screens.await, which runs the main looper between 100 ms sleeps for
     * up to 30 s.
     */
    private static void waitFor(String what, BooleanSupplier done) {
        Screens.await(what, done);
    }

    private static void waitForScreen(Activity from) {
        // Peeks rather than takes, so Screens.next can still consume the same intent afterwards.
        waitFor("a screen opens", () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Clicks a menu button and returns the option dialog's list (row 0 online, row 1 download). */
    private static ListView options(Activity menu, int button) {
        menu.findViewById(button).performClick();
        // Ten milliseconds of looper time let the option dialog show before it is looked up.
        Screens.run(Duration.ofMillis(10));
        return ShadowDialog.getLatestDialog().findViewById(R.id.ll_menuoption);
    }

    private static void choose(ListView options, int row) {
        // Passes the row as both position and id, which is how the option adapter's rows are
        // addressed.
        options.performItemClick(options.getChildAt(row), row, row);
    }

    /**
     * Reads the standard AlertDialog message view, so it works for any alert built with
     * setMessage.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startStoresTheServersFileNames() {
        // Server names differ from the local file names, which proves the stored values come from
        // the server.
        server.putMedia(LP, "living-proof-v3.mp4", bytes(10));
        server.putMedia(MM, "making-money-v2.mp4", bytes(10));
        server.putMedia(PC, "product-catalog-2024.pdf", PDF);
        start();
        // The names arrive from background requests, so the test waits for all three keys before
        // comparing.
        waitFor("SOURCE_FILE_*", () -> user().contains("SOURCE_FILE_LIVING_PROOF")
                && user().contains("SOURCE_FILE_MAKING_MONEY") && user().contains("SOURCE_FILE_PRODUCT_CATALOG"));
        assertEquals("living-proof-v3.mp4", user().getString("SOURCE_FILE_LIVING_PROOF", ""));
        assertEquals("making-money-v2.mp4", user().getString("SOURCE_FILE_MAKING_MONEY", ""));
        assertEquals("product-catalog-2024.pdf", user().getString("SOURCE_FILE_PRODUCT_CATALOG", ""));
    }

    @Test
    public void headerAnswerWithoutAFileNameKeepsTheStoredNameAndCrashesNothing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from every thread, because a crash in a request callback would not
        // fail the test thread on its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Removing LP makes its request fail, while MM and PC still answer and store their
            // keys.
            server.removeMedia(LP); // the media host answers with an error page
            // Seeds an existing name so the test can check that it survives the failed request.
            user().edit().putString("SOURCE_FILE_LIVING_PROOF", "living-proof-v2.mp4").commit();
            start();
            waitFor("SOURCE_FILE_*", () -> user().contains("SOURCE_FILE_MAKING_MONEY")
                    && user().contains("SOURCE_FILE_PRODUCT_CATALOG"));
            // Gives the failing LP request time to reach its callback after the other two keys
            // appear.
            Thread.sleep(500);
            // Compares the list's text, so any failure message shows the exceptions that were
            // caught.
            assertEquals("[]", crashes.toString());
            assertEquals("living-proof-v2.mp4", user().getString("SOURCE_FILE_LIVING_PROOF", ""));
        } finally {
            // Restored in finally so later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
    }

    @Test
    public void shareUrlBootstrapStoresThePlinkAnswer() {
        MobileMainMenu menu = start();
        // The share URL is stored and also copied to the menu's field by the time setup returns.
        assertEquals("https://qnet4u.app.example/get", user().getString("shareURL", ""));
        assertEquals("https://qnet4u.app.example/get", menu.shareLink);
    }

    @Test
    public void languagePickIsStoredShownAndAppliedOnTheNextStart() {
        MobileMainMenu menu = start();
        // Opening the language picker adds a DialogFragment tagged LANGUAGE_DIALOG.
        menu.findViewById(R.id.select_language).performClick();
        Screens.run(Duration.ofMillis(10));
        Dialog picker = ((DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("LANGUAGE_DIALOG")).getDialog();
        RecyclerView rows = picker.findViewById(R.id.recycler_languages);
        // Row 1 of the language list is expected to be Russian; the following checks depend on
        // that order.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.run(Duration.ofMillis(10));

        // Running the looper after the click lets the stored locale and the activity recreation
        // both complete.
        assertEquals("RU", user().getString("LOCALE", ""));
        MobileMainMenu recreated = controller.get();
        // A different instance from the controller proves the menu was recreated rather than
        // merely updated.
        assertNotSame(menu, recreated);
        assertEquals("Русский", ((TextView) recreated.findViewById(R.id.language_label)).getText().toString());
        assertEquals(R.drawable.ic_flag_ru, shadowOf(((ImageView) recreated.findViewById(R.id.language_icon))
                .getDrawable()).getCreatedFromResId());

        // A new process starts in the phone's language; the splash applies the stored one.
        Configuration english = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Resets the app's resources to English so the next check can only pass if the splash
        // reapplies LOCALE.
        english.setLocale(Locale.ENGLISH);
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(english, null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("ru", splash.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void livingProofDownloadShowsProgressRecordsTheVersionAndPlays() throws Exception {
        // Three MiB (3 × 1024 × 1024 = 3,145,728 bytes), large enough to show progress; the dialog
        // reports it as 3.00MB.
        byte[] video = bytes(3 * 1024 * 1024);
        server.putMedia(LP, "living-proof-v3.mp4", video);
        MobileMainMenu menu = start();
        ListView options = options(menu, R.id.btn_livingproof);
        // Row 0's title confirms the option list is the one with Play as its first choice.
        assertEquals("Play", ((TextView) options.getChildAt(0).findViewById(R.id.tv_menuoption_title)).getText());
        choose(options, 1);
        // The progress dialog is captured now so its final text can be read after it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForScreen(menu);

        assertEquals(LivingProof.class, Screens.next(menu).getClass());
        // The final counters read full size and 100% once the transfer ends and LivingProof opens.
        assertEquals("3.00MB / 3.00MB", ((TextView) progress.findViewById(R.id.cur_pg_tv)).getText().toString());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.cur_pg_tv_percentage)).getText().toString());
        assertFalse(progress.isShowing());
        // The bytes are saved under the fixed local name, not under the server's v3 name.
        assertArrayEquals(video, Files.readAllBytes(filesDir("living_proofv2.mp4").toPath()));
        // KEY_LIVING_PROOF is written after the screen opens, so it needs its own wait.
        waitFor("KEY_LIVING_PROOF", () -> user().contains("KEY_LIVING_PROOF"));
        assertEquals("living-proof-v3.mp4", user().getString("KEY_LIVING_PROOF", ""));
    }

    @Test
    public void makingMoneyAndCatalogDownloadsOpenTheirScreens() {
        MobileMainMenu menu = start();
        // Each download choice needs its own menu, because Screens.next consumes the screen
        // started from the old one.
        choose(options(menu, R.id.btn_makingmoney), 1);
        waitForScreen(menu);
        assertEquals(MakingMoney.class, Screens.next(menu).getClass());

        menu = start();
        choose(options(menu, R.id.btn_productlist), 1);
        waitForScreen(menu);
        PdfViewActivity pdf = Screens.next(menu);
        // The catalogue is saved as catalog.pdf and PdfViewActivity loads that file.
        assertEquals(filesDir("catalog.pdf"), ((PDFView) pdf.findViewById(R.id.pdf_view)).getLoadedFile());
    }

    @Test
    public void storedCopyOpensDirectly() throws Exception {
        // The server name matches the stored key below, so no newer version is offered.
        server.putMedia(MM, "making-money-v2.mp4", bytes(10));
        Files.write(filesDir("make_moneyv2.mp4").toPath(), bytes(10));
        user().edit().putString("KEY_MAKING_MONEY", "making-money-v2.mp4").commit();
        MobileMainMenu menu = start();
        // The menu compares names only after the server name arrives; before that it cannot tell
        // whether the copy is current.
        waitFor("SOURCE_FILE_MAKING_MONEY", () -> user().contains("SOURCE_FILE_MAKING_MONEY"));
        menu.findViewById(R.id.btn_makingmoney).performClick();
        // The screen opens straight from the button, with no option dialog and no looper run in
        // between.
        assertEquals(MakingMoney.class, Screens.next(menu).getClass());
    }

    @Test
    public void newerNameOnTheServerOffersTheNewVersion() throws Exception {
        server.putMedia(LP, "living-proof-v3.mp4", bytes(10));
        Files.write(filesDir("living_proofv2.mp4").toPath(), bytes(10));
        user().edit().putString("KEY_LIVING_PROOF", "living-proof-v2.mp4").commit();
        MobileMainMenu menu = start();
        waitFor("SOURCE_FILE_LIVING_PROOF", () -> user().contains("SOURCE_FILE_LIVING_PROOF"));
        // The stored v2 name differs from the server's v3, so the button shows an update alert
        // instead of playing.
        menu.findViewById(R.id.btn_livingproof).performClick();
        Screens.run(Duration.ofMillis(10));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.new_video_available), message(update));
        // button1 is the alert's positive button, which accepts the new version.
        update.findViewById(android.R.id.button1).performClick();
        Screens.run(Duration.ofMillis(10));
        // Accepting leads to the usual Play/Download option list.
        assertEquals(ListView.class, ShadowDialog.getLatestDialog().findViewById(R.id.ll_menuoption).getClass());
    }

    @Test
    public void cancelIconStopsTheDownloadAndRemovesThePartialFile() throws Exception {
        // Twenty MiB keeps the transfer running long enough to be cancelled part-way.
        server.putMedia(LP, bytes(20 * 1024 * 1024));
        MobileMainMenu menu = start();
        choose(options(menu, R.id.btn_livingproof), 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits off the main looper (which the transfer's updates queue on) for the first bytes.
        for (int i = 0; i < 10000 && menu.downloadedSize == 0; i++) Thread.sleep(1);
        // The cancel icon sits inside the progress dialog.
        progress.findViewById(R.id.iv_cancel_download).performClick();
        Screens.run(Duration.ofSeconds(1));

        // After a second of looper time the dialog is gone, the partial file is deleted and no
        // player screen was started.
        assertFalse(progress.isShowing());
        assertFalse(filesDir("living_proofv2.mp4").exists());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aTransferInProgressPassesForNoLocalCopy() throws Exception {
        // A new version of 512 MB (a sparse file), so the transfer is still running when checked.
        server.putMedia(LP, "living-proof-v3.mp4", bytes(10));
        // setLength extends the file to 512 MiB without writing data, so the transfer cannot
        // finish during the test.
        try (RandomAccessFile v3 = new RandomAccessFile(
                server.mediaDir().resolve("shared/static/living-proof-v3.mp4").toFile(), "rw")) {
            v3.setLength(512 * 1024 * 1024);
        }
        Files.write(filesDir("living_proofv2.mp4").toPath(), bytes(10));
        user().edit().putString("KEY_LIVING_PROOF", "living-proof-v2.mp4").commit();
        MobileMainMenu menu = start();
        waitFor("SOURCE_FILE_LIVING_PROOF", () -> user().contains("SOURCE_FILE_LIVING_PROOF"));
        menu.findViewById(R.id.btn_livingproof).performClick();
        Screens.run(Duration.ofMillis(10));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Screens.run(Duration.ofMillis(10));
        choose(ShadowDialog.getLatestDialog().findViewById(R.id.ll_menuoption), 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits off the main looper for the first bytes, then as long as a header answer takes.
        for (int i = 0; i < 10000 && menu.downloadedSize == 0; i++) Thread.sleep(1);
        // The extra 300 ms covers the header request that could write KEY_LIVING_PROOF while bytes
        // are still arriving.
        Thread.sleep(300);

        // Were the app killed now, the next start must not open the partial file as a stored copy.
        assertTrue(menu.downloadedSize < 512 * 1024 * 1024);
        // The key is cleared for the length of the transfer, so the stored v2 name no longer
        // points at a file being overwritten.
        assertEquals("", user().getString("KEY_LIVING_PROOF", ""));
        // Cancelling stops the long transfer so it does not outlive the test.
        progress.findViewById(R.id.iv_cancel_download).performClick();
    }

    @Test
    public void aFailedDownloadLeavesTheNextOneItsOwnKey() {
        MobileMainMenu menu = start();
        // A Living Proof transfer, run as the Download row's worker runs it, that fails: the media
        // host no longer has the file.
        server.removeMedia(LP);
        // Sets the same fields the Download row's worker sets before calling downloadFile, then
        // calls it on the test thread.
        menu.dwnload_file_path = LP;
        menu.showProgress(LP);
        menu.downloadingLV = true;
        // The media host no longer has LP, so this transfer fails.
        menu.downloadFile("living_proofv2.mp4");

        // Registers MM again with a server name, so the key the next download writes can be
        // recognised.
        server.putMedia(MM, "making-money-v2.mp4", bytes(2000));
        choose(options(menu, R.id.btn_makingmoney), 1);
        waitForScreen(menu);
        assertEquals(MakingMoney.class, Screens.next(menu).getClass());
        // Waits for either key, so a value written under the wrong key fails the assertions below
        // instead of timing out.
        waitFor("a KEY_*", () -> !user().getString("KEY_MAKING_MONEY", "").isEmpty()
                || !user().getString("KEY_LIVING_PROOF", "").isEmpty());
        assertEquals("making-money-v2.mp4", user().getString("KEY_MAKING_MONEY", ""));
        // The failed LP transfer must leave its own key empty and must not steal the MM key.
        assertEquals("", user().getString("KEY_LIVING_PROOF", ""));
    }

    @Test
    public void noNetworkGivesTheDownloadAlert() {
        MobileMainMenu menu = start();
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the menu treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(options(menu, R.id.btn_livingproof), 1);
        assertEquals(menu.getString(R.string.misc_004), message(ShadowDialog.getLatestDialog()));
        // The alert appears in place of a transfer, so no local file is created.
        assertFalse(filesDir("living_proofv2.mp4").exists());
    }

    @Test
    public void onlineChoicesOpenTheStreamingScreens() {
        MobileMainMenu menu = start();
        // Row 0 is the online choice; each button starts a streaming or online screen instead of
        // downloading.
        choose(options(menu, R.id.btn_livingproof), 0);
        assertEquals(LivingProofStream.class, Screens.next(menu).getClass());

        menu = start();
        choose(options(menu, R.id.btn_makingmoney), 0);
        assertEquals(MakingMoneyStreamNew.class, Screens.next(menu).getClass());

        menu = start();
        choose(options(menu, R.id.btn_productlist), 0);
        assertEquals(MobileProductDescOnline.class, Screens.next(menu).getClass());
    }

    @Test
    public void joinUsOpensTheSignupPageInTheBrowser() {
        MobileMainMenu menu = start();
        // The join button opens the signup page in an external browser with ACTION_VIEW.
        menu.findViewById(R.id.btn_joinus).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.signup.example/MVO/SixSteps/step1.aspx", browser.getDataString());
    }

    @Test
    public void iWantYouOpensSignupUnlessRegistered() {
        MobileMainMenu menu = start();
        menu.findViewById(R.id.btn_i_want_you).performClick();
        assertEquals(MobileSignup.class, Screens.next(menu).getClass());

        // The second start sees hasRegister true and turns the button off.
        user().edit().putBoolean("hasRegister", true).commit();
        menu = start();
        View iWantYou = menu.findViewById(R.id.btn_i_want_you);
        assertFalse(iWantYou.isEnabled());
        iWantYou.performClick();
        // Calling performClick directly starts nothing either, so the handler adds no path around
        // the disabled state.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void homeLogsOutToTheSelector() {
        // Both flags are set true first so the test can see that they are cleared.
        user().edit().putBoolean("IR", true).putBoolean("hasRegister", true).commit();
        MobileMainMenu menu = start();
        menu.findViewById(R.id.btn_tab_home).performClick();
        assertEquals(MobileMainSelector.class, Screens.next(menu).getClass());
        assertTrue(menu.isFinishing());
        // Defaults of true mean a flag that was never written would fail these checks; only an
        // explicit false passes.
        assertFalse(user().getBoolean("IR", true));
        assertFalse(user().getBoolean("hasRegister", true));
    }
}
