/*
 * Checks the catalogue screens under Robolectric: the stored PDF viewer, the phone and tablet
 * online portfolio web views, the category tiles that read or download a zip of page images and
 * open a paged viewer, the expansion-file and fragment tiles, the bitmap sample-size helpers and
 * the steps screen. Each test starts a fresh TestServer in setUp, registers zip or video bodies on
 * it, and seeds files in the app's files directory or flags in the "AppProgress" preferences. It
 * then drives clicks and dialogs and checks the next started activity. Downloads and zip reads run
 * on worker threads, so tests wait in awaitStarted before taking the new screen with Screens.next.
 * Only then do they read static results such as TabletProductCatalog.assetsProductList or the
 * pager title.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.joanzapata.pdfview.PDFView;
import com.pridelor.qnet4u.model.MenuOptionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The catalogue: PDF, online portfolio, category zips, page viewer, steps screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Started anew for every test; tests register bodies on it with putMedia under the exact URL
     * the screen under test requests.
     */
    private TestServer server;
    /**
     * The Robolectric application context, used for the files directory where zips and the PDF are
     * seeded and for the shared preferences the screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestServer.start();
        // The download checks the zip's size against free storage, which a fresh Robolectric disk lacks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    /**
     * Builds an in-memory zip whose entries appear in argument order, each holding its own name as
     * bytes, so tests can feed unsorted or non-image names and check what the app keeps. The
     * try-with-resources closes the stream before toByteArray, which writes the zip's central
     * directory; without it the bytes would not read back as a zip.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String name : names) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes());
            }
        }
        return out.toByteArray();
    }

    /** Runs the looper (and real time, for the worker threads) until from has started screen. */
    private static void awaitStarted(Activity from, Class<?> screen) {
        Screens.await(screen.getSimpleName() + " opened", () -> {
            // peekNextStartedActivity leaves the intent queued, so Screens.next can still take the
            // started screen afterwards.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    /** After a tile whose pages can't be read: the loading dialog closes and no page screen opens. */
    private static void assertLoadingClosesWithoutPages(Activity from) {
        // Takes the latest dialog to be the loading dialog the tile just opened; the cast fails if
        // any other dialog was shown after it. After it closes, four more seconds are run so that
        // a late start would be queued before the null check proves no page screen opened.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        Screens.await("loading closed", () -> !loading.isShowing());
        Screens.run(Duration.ofSeconds(4));
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    /** Free space on the data disk, in MB (blocks of 4 KB). */
    private static void freeMegabytes(int mb) {
        // ShadowStatFs counts 4 KB blocks, so 1 MB is 256 blocks; for example 300 MB registers
        // 76,800 blocks as total, free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), mb * 256, mb * 256, mb * 256);
    }

    /**
     * Opens the tablet catalogue from a started app through the product-list button, then empties
     * the catalogue's started-activity queue so later getNextStartedActivity checks only see
     * starts caused by the test's own taps.
     */
    private static TabletProductCatalog tabletCatalog() {
        Activity menu = AppStartTest.start();
        menu.findViewById(R.id.btn_productlist).performClick();
        TabletProductCatalog catalog = Screens.next(menu);
        while (shadowOf(catalog).getNextStartedActivity() != null) ; // the menu's own starts
        return catalog;
    }

    private boolean progress(String flag) {
        // Unset flags read as false.
        return app.getSharedPreferences("AppProgress", Context.MODE_PRIVATE).getBoolean(flag, false);
    }

    private void setProgress(String... flags) {
        // commit writes synchronously, so a screen built right after this call already sees every
        // flag.
        for (String flag : flags) app.getSharedPreferences("AppProgress", Context.MODE_PRIVATE).edit().putBoolean(flag, true).commit();
    }

    /**
     * Moves the pager to position and runs the looper 100 ms so the page change reaches the title,
     * then reads the static pager of whichever description class is shown; the titles have the
     * form "1  of 5", with two spaces.
     */
    private static String counter(int position, ViewPager pager, Activity desc) {
        pager.setCurrentItem(position);
        Screens.run(Duration.ofMillis(100));
        return desc instanceof TabletProductDesc ? TabletProductDesc.pager.getTitle().toString()
                : MobileProductDesc.pager.getTitle().toString();
    }

    /**
     * A stored catalog.pdf is enough for the viewer: the file holds only a PDF header and end
     * marker, and the test checks that PDFView loaded exactly that path.
     */
    @Test
    public void pdfViewShowsTheStoredCatalog() throws IOException {
        File pdf = new File(app.getFilesDir(), "catalog.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        PdfViewActivity screen = Robolectric.buildActivity(PdfViewActivity.class).setup().get();
        assertEquals(pdf.getAbsolutePath(), ((PDFView) screen.findViewById(R.id.pdf_view)).getLoadedFile().getAbsolutePath());
    }

    /**
     * The phone portfolio loads a web page whose URL is checked by prefix only. The client
     * callbacks are called by hand: page start must show a loading dialog and page finish must
     * hide it. The first back press must set both pcStatusProgress and pcStatus and start
     * MobileMainMenu.
     */
    @Test
    public void phoneOnlinePortfolioLoadsWithDialogAndFirstExitMarksTheStep() {
        MobileProductDescOnline screen = Robolectric.buildActivity(MobileProductDescOnline.class).setup().get();
        WebView web = screen.WVProducts;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://issuu.com/qnet/docs/product_portfolio"));
        assertEquals(screen.getString(R.string.product_portfolio), screen.getActionBar().getTitle());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://issuu.com/qnet", null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, "http://issuu.com/qnet");
        assertFalse(loading.isShowing());

        screen.onBackPressed();
        assertTrue(progress("pcStatusProgress") && progress("pcStatus"));
        assertEquals(MobileMainMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Because nutrition.zip already exists, the tile opens it without asking. The six entries are
     * reduced to the five .jpg pages, sorted by name; notes.txt is left out and p3, p1, p5, p2, p4
     * become p1 to p5. The counter reads "1  of 5" on the first page and "5  of 5" on the last.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletTileWithStoredZipOpensItsSortedPagesAndTheCounterFollows() throws Exception {
        Files.write(new File(app.getFilesDir(), "nutrition.zip").toPath(),
                zip("p3.jpg", "p1.jpg", "notes.txt", "p5.jpg", "p2.jpg", "p4.jpg"));
        TabletProductCatalog catalog = tabletCatalog();
        catalog.findViewById(R.id.ll_nutrition).performClick();
        awaitStarted(catalog, TabletProductDesc.class);
        TabletProductDesc desc = Screens.next(catalog);
        assertEquals(Arrays.asList("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg"), TabletProductCatalog.assetsProductList);
        ViewPager pager = (ViewPager) desc.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("1  of 5", counter(0, pager, desc));
        assertEquals("5  of 5", counter(4, pager, desc));
    }

    /**
     * With no stored energy.zip the tile shows an options dialog whose item 1 is "Download".
     * Choosing it fetches the zip from the server. The progress text must end at "(100%)", the
     * saved file must equal the served bytes exactly, and the pages must come out sorted e1 to e4.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDownloadFetchesTheCategoryZipWithProgressThenOpensIt() throws Exception {
        byte[] energy = zip("e2.jpg", "e1.jpg", "e3.jpg", "e4.jpg");
        server.putMedia("http://203.0.113.10/qion/qnet4u/energy.zip", energy);
        TabletProductCatalog catalog = tabletCatalog();
        catalog.findViewById(R.id.ll_energy).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download", shadowOf(options).getItems()[1]);
        shadowOf(options).clickOnItem(1);
        awaitStarted(catalog, TabletProductDesc.class);
        assertTrue(catalog.cur_val.getText().toString().endsWith("(100%)"));
        assertTrue(Arrays.equals(energy, Files.readAllBytes(new File(app.getFilesDir(), "energy.zip").toPath())));
        assertEquals(Arrays.asList("e1.jpg", "e2.jpg", "e3.jpg", "e4.jpg"), TabletProductCatalog.assetsProductList);
    }

    /**
     * Item 0 of the tile's dialog opens the online portfolio at once, so Screens.next needs no
     * wait. The action bar's home item, titled "Back", must leave the screen open. Back press sets
     * pcStatusProgress and starts TabletMainMenu.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletViewOnlineOpensThePortfolioWhoseBackReloadsAndExitGoesToTheMenu() {
        TabletProductCatalog catalog = tabletCatalog();
        catalog.findViewById(R.id.ll_holidays).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TabletProductDescOnline online = Screens.next(catalog);
        WebView web = online.WVProducts;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://issuu.com/qnet/docs/product_portfolio"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/page", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Back", online.getActionBar().getTitle());
        shadowOf(online).clickMenuItem(android.R.id.home);
        assertFalse(online.isFinishing());

        online.onBackPressed();
        assertTrue(progress("pcStatusProgress"));
        assertEquals(TabletMainMenu.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The tutorial tab starts TabletTutorial. With viewProducts set, the first back press only
     * shows the "Your Progress:" dialog and starts nothing, and the second one starts
     * TabletMainMenu. The home tab must clear IR and open TabletMainSelector.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCatalogTabsAndTheOneTimeProgressDialog() {
        TabletProductCatalog catalog = tabletCatalog();
        catalog.findViewById(R.id.btn_tab_tutorial).performClick();
        assertEquals(TabletTutorial.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());

        setProgress("viewProducts");
        catalog.onBackPressed();
        assertEquals("Your Progress:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(catalog).getNextStartedActivity());
        catalog.onBackPressed();
        assertEquals(TabletMainMenu.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());

        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putBoolean("IR", true).commit();
        catalog.findViewById(R.id.btn_tab_home).performClick();
        // The default passed here is true, so reading false proves IR was written as false rather
        // than left unset.
        assertFalse(app.getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("IR", true));
        assertEquals(TabletMainSelector.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * On phones the weight tile downloads straight away with no options dialog; the three shuffled
     * pages give a pager of 3 whose counter follows the position.
     */
    @Test
    public void phoneCategoryDownloadOpensItsPagesWithACounter() throws Exception {
        server.putMedia("http://203.0.113.10/catalog/weight.zip", zip("w2.jpg", "w1.jpg", "w3.jpg"));
        MobileProductCatalog catalog = Robolectric.buildActivity(MobileProductCatalog.class).setup().get();
        catalog.findViewById(R.id.ll_weight).performClick();
        awaitStarted(catalog, MobileProductDesc.class);
        MobileProductDesc desc = Screens.next(catalog);
        ViewPager pager = (ViewPager) desc.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1  of 3", counter(0, pager, desc));
        assertEquals("2  of 3", counter(1, pager, desc));
    }

    /**
     * With only 300 MB free the four-image zip still passes the storage check and opens its pages.
     * Then a personalcare.zip holding plain text is stored, so that tile reads it, fails and must
     * close its loading dialog without opening pages.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDownloadFitsInAFewHundredMbAndAnUnreadableZipOpensNoPages() throws Exception {
        freeMegabytes(300);
        server.putMedia("http://203.0.113.10/qion/qnet4u/homecare.zip", zip("h1.jpg", "h2.jpg", "h3.jpg", "h4.jpg"));
        TabletProductCatalog catalog = tabletCatalog();
        catalog.findViewById(R.id.ll_homecare).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        awaitStarted(catalog, TabletProductDesc.class);
        // Consumes the first page screen's intent so the later null check sees only what the
        // unreadable zip causes.
        shadowOf(catalog).getNextStartedActivity();

        Files.write(new File(app.getFilesDir(), "personalcare.zip").toPath(), "not a zip".getBytes());
        catalog.findViewById(R.id.ll_personalcare).performClick();
        assertLoadingClosesWithoutPages(catalog);
    }

    /**
     * The phone version of the storage and unreadable-zip checks, with holidays.zip as the file
     * that is not a zip.
     */
    @Test
    public void phoneDownloadFitsInAFewHundredMbAndAnUnreadableZipOpensNoPages() throws Exception {
        freeMegabytes(300);
        server.putMedia("http://203.0.113.10/catalog/energy.zip", zip("e1.jpg", "e2.jpg", "e3.jpg"));
        MobileProductCatalog catalog = Robolectric.buildActivity(MobileProductCatalog.class).setup().get();
        catalog.findViewById(R.id.ll_energy).performClick();
        awaitStarted(catalog, MobileProductDesc.class);
        shadowOf(catalog).getNextStartedActivity();

        Files.write(new File(app.getFilesDir(), "holidays.zip").toPath(), "not a zip".getBytes());
        catalog.findViewById(R.id.ll_holidays).performClick();
        assertLoadingClosesWithoutPages(catalog);
    }

    /**
     * The old phone catalogue reads its pages from the expansion file in the OBB directory; one
     * education image there must still end with the loading dialog closed and no page screen
     * started.
     */
    @Test
    public void oldPhoneCatalogTileWithOneImageInTheExpansionFileClosesItsLoading() throws Exception {
        File obb = new File(APKExpansionSupport.getObbDir(app), "main.4.com.pridelor.qnet4u.obb");
        // The OBB directory may not exist on a fresh Robolectric disk, so it is created before
        // writing.
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), zip("assets/education/ed1.jpg"));
        MobileProductCatalogOld catalog = Robolectric.buildActivity(MobileProductCatalogOld.class).setup().get();
        catalog.findViewById(R.id.ll_education).performClick();
        assertLoadingClosesWithoutPages(catalog);
    }

    /**
     * The fragment is hosted in a plain Activity; commitNow attaches it before the listener runs,
     * since the listener shows its dialog through the attached fragment. The click on the
     * "accessories" tile, whose category folder is empty, passes a null view.
     */
    @Test
    public void productFragmentTileWithAnEmptyCategoryFolderClosesItsLoading() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MobileProductFragment fragment = new MobileProductFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.new ClickListenerForProducts("accessories").onClick(null);
        assertLoadingClosesWithoutPages(host);
    }

    /**
     * Both classes must agree: a 400 x 750 image asked for at 400 x 750 gives 1, and a 2000 x 3000
     * image asked for at the same size gives 2.
     */
    @Test
    public void sampleSizeIsOneForAnImageThatFitsAndAPowerOfTwoForALargerOne() {
        BitmapFactory.Options fits = new BitmapFactory.Options();
        fits.outWidth = 400;
        fits.outHeight = 750;
        BitmapFactory.Options twice = new BitmapFactory.Options();
        twice.outWidth = 2000;
        twice.outHeight = 3000;
        assertEquals(1, MobileProductFragment.calculateInSampleSize(fits, 400, 750));
        assertEquals(2, MobileProductFragment.calculateInSampleSize(twice, 400, 750));
        assertEquals(1, TabletProductCatalog.calculateInSampleSize(fits, 400, 750));
        assertEquals(2, TabletProductCatalog.calculateInSampleSize(twice, 400, 750));
    }

    /**
     * With all three step flags set, the screen shows the third-step text. Proceeding and pressing
     * the dialog's negative button starts a view intent whose data is the enrolment page.
     * Screens.run with zero duration runs the looper tasks that button queued.
     */
    @Test
    public void gamificationWithAllStepsDoneProceedsToTheEnrolPage() {
        setProgress("lvStatus", "mmStatus", "pcStatus");
        Gamification steps = Robolectric.buildActivity(Gamification.class).setup().get();
        assertEquals("You have just taken the third step to a life-changing QNET journey", steps.tvProgress.getText());
        steps.btnProceed.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.run(Duration.ZERO);
        assertEquals("http://m.enrolment-site.example/MVO/SixSteps/step1.aspx",
                shadowOf(steps).getNextStartedActivity().getDataString());
    }

    /**
     * With lvStatus and pcStatus set, the screen shows the second step, and list option 1
     * downloads the video from the server. The file must be saved as make_moneyv2.mp4 with the
     * served bytes, MakingMoney must start and mmStatus must be set.
     */
    @Test
    public void gamificationMakingMoneyDownloadSavesTheFileMakingMoneyPlays() throws Exception {
        setProgress("lvStatus", "pcStatus");
        server.putMedia("https://media-host.example/shared/static/making_money.mp4", "video".getBytes());
        Gamification steps = Robolectric.buildActivity(Gamification.class).setup().get();
        assertEquals("You have just taken the second step to a life-changing QNET journey", steps.tvProgress.getText());
        steps.btnProceed.performClick();
        ListView options = (ListView) steps.menuOptionAlert.findViewById(R.id.ll_menuoption);
        options.performItemClick(null, 1, 1);
        awaitStarted(steps, MakingMoney.class);
        assertEquals("video", new String(Files.readAllBytes(new File(app.getFilesDir(), "make_moneyv2.mp4").toPath())));
        assertTrue(progress("mmStatus"));
    }

    /**
     * With only lvStatus set, list option 1 downloads catalog.zip, opens the phone page viewer and
     * sets pcStatus.
     */
    @Test
    public void gamificationCatalogDownloadOpensItsPagesThroughCatalog() throws Exception {
        setProgress("lvStatus");
        server.putMedia("http://203.0.113.10/content/catalog.zip", zip("c4.jpg", "c2.jpg", "c1.jpg", "c3.jpg", "c5.jpg"));
        Gamification steps = Robolectric.buildActivity(Gamification.class).setup().get();
        steps.btnProceed.performClick();
        ListView options = (ListView) steps.menuOptionAlert.findViewById(R.id.ll_menuoption);
        options.performItemClick(null, 1, 1);
        awaitStarted(steps, MobileProductDesc.class);
        MobileProductDesc desc = Screens.next(steps);
        assertTrue(progress("pcStatus"));
        // On phones Catalog drops the zip's last .jpg (c5) before sorting, as coded.
        assertEquals(Arrays.asList("c1.jpg", "c2.jpg", "c3.jpg", "c4.jpg"), Catalog.assetsProductList);
        assertEquals(4, ((ViewPager) desc.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * A stored catalog.zip that is not a zip leads the proceed tap to a loading dialog, which must
     * close without opening pages.
     */
    @Test
    public void gamificationWithAnUnreadableStoredCatalogClosesItsLoading() throws Exception {
        setProgress("lvStatus");
        Files.write(new File(app.getFilesDir(), "catalog.zip").toPath(), "not a zip".getBytes());
        Gamification steps = Robolectric.buildActivity(Gamification.class).setup().get();
        steps.btnProceed.performClick();
        assertLoadingClosesWithoutPages(steps);
    }

    /**
     * List option 0 starts the phone online portfolio. After the screen is brought back, it must
     * show the second step and its step2 image, and the first option in its list must read "Play".
     */
    @Test
    public void gamificationShowsTheStepTakenOnTheOnlineCatalogWhenItReturns() {
        setProgress("lvStatus");
        ActivityController<Gamification> controller = Robolectric.buildActivity(Gamification.class).setup();
        Gamification steps = controller.get();
        steps.btnProceed.performClick();
        ((ListView) steps.menuOptionAlert.findViewById(R.id.ll_menuoption)).performItemClick(null, 0, 0);
        assertEquals(MobileProductDescOnline.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
        // Takes the screen through stop, restart and resume as a return from the online screen
        // would, before checking what it now shows.
        controller.pause().stop().restart().start().resume();

        assertEquals("You have just taken the second step to a life-changing QNET journey", steps.tvProgress.getText());
        assertEquals(R.drawable.step2, shadowOf(steps.imgProgress.getDrawable()).getCreatedFromResId());
        steps.btnProceed.performClick();
        ListView options = (ListView) steps.menuOptionAlert.findViewById(R.id.ll_menuoption);
        assertEquals("Play", ((MenuOptionItem) options.getAdapter().getItem(0)).getTitle());
    }
}
