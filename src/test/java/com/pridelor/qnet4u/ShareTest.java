/*
 * Covers the share flow on phone and tablet: a share-tab click opens an IR login dialog, a correct
 * login stores HAS_LOGIN and IR_ID and shows a five-row share list, and each row starts the intent
 * its title names, carrying the referral link and the app description. Tests reach the menu
 * through AppStartTest.start(), fill the dialog with okLogin, and poll with waitFor while Screens
 * runs the main looper, since the login reply arrives from the server on another thread. One test
 * feeds a login reply to ConnectionParser directly, and one checks the screen names that the
 * Tracker collects for each row clicked.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.pridelor.qnet4u.model.ShareItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Share: the IR login dialog, the share links and the share list's rows. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Every shared text must begin with this description; assertText checks that prefix and the
     * link after it.
     */
    private static final String DESCRIPTION = "QNET4U is a free app to give your prospects";

    @Before
    public void setUp() {
        TestServer.start();
        // Clears the hits collected by Tracker so the row-order check sees only this test's
        // clicks.
        Tracker.SENT_HITS.clear();
    }

    /** Phone menu, not logged in: share tab, login dialog, links, and the share list. */
    @Test
    public void shareTabLogsInAndOpensTheShareList() {
        Activity menu = AppStartTest.start();
        menu.findViewById(R.id.btn_tab_share).performClick();
        // Uses the credentials TestServer accepts, so the server answers with a successful login.
        okLogin(menu, TestServer.IR_ID, TestServer.IR_PASSWORD);

        // The list appears only after the login reply is handled, hence the poll.
        ListView list = waitFor(ShareTest::shareList);
        assertEquals(List.of("Email", "SMS", "Facebook", "Twitter", "WhatsApp"), titles(list));
        SharedPreferences user = prefs();
        assertTrue(user.getBoolean("HAS_LOGIN", false));
        assertEquals(TestServer.IR_ID, user.getString("IR_ID", ""));
        // The share link carries the IR_ID just logged in as its referrerID.
        assertEquals("https://qnet4u.app.example/share?u=app.link/?referrerID=" + TestServer.IR_ID,
                ((MobileMainMenu) menu).shareLink);
    }

    /** The login dialog's reply, where an empty DisplayMessage comes before the Code. */
    @Test
    public void loginReplyWithAnEmptyDisplayMessageBeforeTheCodeIsASuccess() throws Exception {
        // Parses a reply in memory through the singleton, with no network; LOGIN selects the login
        // reply's fields.
        ConnectionParser parser = ConnectionParser.getInstance();
        parser.parse(new ByteArrayInputStream(("<NewDataSet><Table1><Description>Login successful</Description>"
                + "<DisplayMessage/><Code>000</Code></Table1></NewDataSet>").getBytes()), parser.LOGIN);
        // An empty DisplayMessage placed before Code must not hide the 000 code or the Description
        // text.
        assertTrue(parser.successful);
        assertEquals("Login successful", parser.message);
    }

    /** The login dialog's error branches, on the tablet menu that hosts it too. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void loginDialogAlertsOnEmptyFieldsAndShowsTheServersMessage() {
        Activity menu = AppStartTest.start();
        // The xlarge-land qualifier makes AppStartTest.start open the tablet menu, which hosts the
        // same login dialog.
        assertEquals(TabletMainMenu.class, menu.getClass());
        menu.findViewById(R.id.btn_tab_share).performClick();
        // An empty password is expected to trigger the local alert.
        okLogin(menu, TestServer.IR_ID, "");
        // Polls for an alert whose text starts with "All", so the earlier login dialog is not
        // taken for it.
        assertEquals("All fields are required.", waitFor(() -> alertMessage("All")));

        // Each failed attempt needs the share tab pressed again to reopen the login dialog.
        menu.findViewById(R.id.btn_tab_share).performClick();
        okLogin(menu, TestServer.IR_ID, "wrong-password");
        assertEquals("The IR ID or password you entered is incorrect.", waitFor(() -> alertMessage("The IR")));
        // The rejected login must leave HAS_LOGIN unset.
        assertFalse(prefs().getBoolean("HAS_LOGIN", false));
    }

    /** Logged in: each row of the phone menu's list sends what its title says, with link and text. */
    @Test
    public void eachShareRowSendsTheLinkAndDescription() {
        Application app = RuntimeEnvironment.getApplication();
        // INTERNET is granted so that rows which check the permission send their intent.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Activity menu = AppStartTest.start(); // each start logs out: log in as an earlier share would
        // Writing the login keys directly skips the dialog, so the share tab shows the list at
        // once.
        prefs().edit().putBoolean("HAS_LOGIN", true).putString("IR_ID", "MY7654321").commit();
        menu.findViewById(R.id.btn_tab_share).performClick();
        ListView list = waitFor(ShareTest::shareList);
        String link = "https://qnet4u.app.example/share?u=app.link/?referrerID=MY7654321";

        // The Email row starts a wrapper intent whose EXTRA_INTENT holds the real ACTION_SENDTO
        // mailto intent.
        Intent email = click(menu, list, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertText(email.getStringExtra(Intent.EXTRA_TEXT), link);

        Intent sms = click(menu, list, 1);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertText(sms.getStringExtra(Intent.EXTRA_TEXT), link);

        Intent facebook = click(menu, list, 2);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Facebook gets the link as a parameter, not inside the text.
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));

        Intent twitter = click(menu, list, 3);
        // Twitter puts the description and link in the tweet URL's text query instead of an extra.
        assertTrue(twitter.getDataString().startsWith("http://twitter.com/intent/tweet?text=" + DESCRIPTION));
        assertTrue(twitter.getDataString().endsWith(link));

        Intent whatsapp = click(menu, list, 4);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertText(whatsapp.getStringExtra(Intent.EXTRA_TEXT), link);

        List<String> views = new ArrayList<>();
        // Each click records one hit, and its screen name is read from the &cd field.
        for (Map<String, String> hit : Tracker.SENT_HITS) views.add(hit.get("&cd"));
        // The hits follow row order, one per row, in upper case.
        assertEquals(List.of("EMAIL", "SMS", "FACEBOOK", "TWITTER", "WHATSAPP"), views);
    }

    /** The tablet catalogue builds its list in another order than the menu: each row opens its title. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCatalogueRowsOpenWhatTheirTitlesSay() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity menu = AppStartTest.start();
        menu.findViewById(R.id.btn_productlist).performClick();
        Activity catalogue = Screens.next(menu);
        assertEquals(TabletProductCatalog.class, catalogue.getClass());
        catalogue.findViewById(R.id.btn_tab_share).performClick();
        ListView list = waitFor(ShareTest::shareList);
        // Titles come from the adapter, so the checks follow the catalogue's own order instead of
        // fixed indexes.
        List<String> titles = titles(list);
        assertEquals(5, titles.size());
        for (int row = 0; row < titles.size(); row++) {
            Intent sent = clickRow(catalogue, list, row);
            // Any title outside the five known ones fails through the default branch.
            switch (titles.get(row)) {
                case "Email":
                    assertEquals(Intent.ACTION_SENDTO,
                            ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
                    break;
                case "SMS":
                    assertEquals("vnd.android-dir/mms-sms", sent.getType());
                    break;
                case "Facebook":
                    assertEquals("com.facebook.FacebookActivity", sent.getComponent().getClassName());
                    break;
                case "Twitter":
                    assertTrue(sent.getDataString().startsWith("http://twitter.com/intent/tweet"));
                    break;
                case "WhatsApp":
                    assertEquals("com.whatsapp", sent.getPackage());
                    break;
                default:
                    throw new AssertionError(titles.get(row));
            }
        }
    }

    // ---- helpers

    private static SharedPreferences prefs() {
        // Same "User" file the app reads for HAS_LOGIN and IR_ID.
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /** Fills the login dialog the share tab opened and presses OK. */
    private static void okLogin(Activity menu, String irId, String password) {
        // Lets the login dialog show before it is cast to AlertDialog and filled.
        Screens.run(Duration.ofMillis(100));
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_text)).setText(irId);
        ((EditText) login.findViewById(R.id.edit_text2)).setText(password);
        // The positive button sends the entered ID and password.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's handling a moment; callers still poll for the result, which comes back
        // from the server.
        Screens.run(Duration.ofMillis(100));
    }

    /** The share list of the dialog showing last, or null. */
    private static ListView shareList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, so waitFor keeps polling until the share list
        // appears.
        return d != null && d.isShowing() ? (ListView) d.findViewById(R.id.ll_menuoption) : null;
    }

    /** The message of the alert showing last, if it starts with prefix; else null. */
    private static String alertMessage(String prefix) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d != null && d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
        String text = message == null ? "" : message.getText().toString();
        // Returns null unless the text matches the prefix, so an older alert or the login dialog
        // keeps the poll going.
        return text.startsWith(prefix) ? text : null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's ShareItems, which covers rows that were never laid out as child
        // views.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((ShareItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Clicks a row of the share list and returns the screen it started, or null. */
    private static Intent clickRow(Activity screen, ListView list, int row) {
        while (shadowOf(screen).getNextStartedActivity() != null) ; // e.g. the first start's tutorial
        // The loop above drains screens started earlier so the intent returned is this click's;
        // getView builds a fresh row view, so rows off screen can be clicked too.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screens.run(Duration.ofMillis(100));
        // Null when the row started nothing, which click turns into a failure naming the row.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent click(Activity menu, ListView list, int row) {
        // clickRow may return null; click is for rows that must start something.
        Intent sent = clickRow(menu, list, row);
        if (sent == null) throw new AssertionError("row " + row + " started nothing");
        return sent;
    }

    private static void assertText(String text, String link) {
        // Passing the text as the message shows the actual shared text when the check fails.
        assertTrue(text, text.startsWith(DESCRIPTION) && text.endsWith("\n" + link));
    }

    /** Polls up to 30 s (a loaded machine is slow), running the main looper, until the supplier gives a value. */
    private static <T> T waitFor(Supplier<T> value) {
        // The supplier is called once more after the wait, and that value is returned.
        Screens.await("a value", () -> value.get() != null);
        return value.get();
    }
}
