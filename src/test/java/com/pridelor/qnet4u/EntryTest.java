/*
 * Checks the entry screens under Robolectric: the tablet and phone selectors with their language
 * list, terms link, gateway dialog and routing; the IR login screens; the signup forms; and the
 * terms screen. Login and signup requests go to a TestServer started for each test, whose account,
 * title and country lists and recorded registrations the tests check. For failure cases gateway()
 * points XmlResultClass.post at a local HttpServer that answers with fixed XML or not at all.
 * After each test dropGateway stops that server and calls XmlResultClass.setInstancesToNull.
 * Checks read the latest dialog's message, the next started activity, stored files or the "User"
 * preferences, waiting through Screens.await for worker threads.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Entry, IR login and signup: the selectors, the login and signup screens
 * against the stand-in server, and the terms screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * Shown when either selector button is tapped while the terms box is unticked.
     */
    private static final String AGREE = "You must agree to the terms and conditions.";
    /**
     * The login screens show this for the short reply and for a request that times out.
     */
    private static final String BUSY = "Server is busy. Please try again later.";
    /** A reply with fewer entries than the places the screens read (code 2, description 4, message 6). */
    private static final String SHORT = "<Results><Code>901</Code><Description>Try again soon</Description></Results>";
    /** A reply cut short, inside a tag. */
    private static final String CUT = "<NewDataSet><Table1><Code>000</Code><Descr";
    /**
     * Fresh for each test; it holds the test IR account and records each registration as a map of
     * request fields.
     */
    private TestServer server;
    /**
     * Null until a test calls gateway(); each call replaces the previous one.
     */
    private HttpServer gateway;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @After
    public void dropGateway() {
        // A delay of zero stops the server at once instead of waiting for open exchanges, which
        // the never-answering handler would leave open.
        if (gateway != null) gateway.stop(0);
        XmlResultClass.setInstancesToNull();
    }

    // ---- selectors

    @Test
    @Config(qualifiers = "xlarge-land")
    public void languageListAppliesTheLocaleAndRebuildsTheScreen() {
        // The language label opens its list on a touch-down, and item 2 must switch the locale to
        // French. The screen must be rebuilt, so the label is a new view object, and it must read
        // "Français".
        TabletMainSelector sel = Robolectric.buildActivity(TabletMainSelector.class).setup().get();
        Object before = sel.findViewById(R.id.txt_language);
        touch(sel, R.id.txt_language);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("fr", sel.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotSame(before, sel.findViewById(R.id.txt_language));
        assertEquals("Français", text(sel, R.id.txt_language));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void termsLinkOpensTheTermsDialogAndBothButtonsNeedTheTermsBox() {
        // Calls the first clickable span on the agree text as a tap on the link would; the terms
        // dialog must open with its title.
        TabletMainSelector sel = Robolectric.buildActivity(TabletMainSelector.class).setup().get();
        TextView agree = sel.findViewById(R.id.tv_agree);
        Spanned link = (Spanned) agree.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(agree);
        AlertDialog tnc = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms & Condition", shadowOf(tnc).getTitle().toString());
        assertTrue(tnc.isShowing());

        // The terms box starts unticked, so each button must show AGREE and start nothing.
        for (int button : new int[] {R.id.btn_iamqnetir, R.id.btn_iwantmore}) {
            sel.findViewById(button).performClick();
            assertEquals(AGREE, lastMessage());
            assertNull(shadowOf(sel).getNextStartedActivity());
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSelectorRoutesByRememberMeAndTheLocalRecord() throws Exception {
        // With no flags, the IR button leads to TabletLogin and the other to TabletSignup.
        // RememberMe together with hasRememberMe sends the IR button to the menu and sets IR. A
        // stored "fileName" record sends the other button to the menu and sets hasRegister.
        assertEquals(TabletLogin.class, route(TabletMainSelector.class, R.id.btn_iamqnetir));
        assertEquals(TabletSignup.class, route(TabletMainSelector.class, R.id.btn_iwantmore));
        user().edit().putBoolean("RememberMe", true).putBoolean("hasRememberMe", true).commit();
        assertEquals(TabletMainMenu.class, route(TabletMainSelector.class, R.id.btn_iamqnetir));
        assertTrue(user().getBoolean("IR", false));
        // A record in the same line layout the signup screens write: first name, then last name.
        Files.writeString(new File(app().getFilesDir(), "fileName").toPath(), "Ann\nLee");
        assertEquals(TabletMainMenu.class, route(TabletMainSelector.class, R.id.btn_iwantmore));
        assertTrue(user().getBoolean("hasRegister", false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void gatewayDialogWritesTheGatewayFile() throws Exception {
        // The dialog's negative button saves the typed URL plus a newline into "gatewayFile"; the
        // looper is run briefly so the write is done before the file is read.
        TabletMainSelector sel = Robolectric.buildActivity(TabletMainSelector.class).setup().get();
        sel.findViewById(R.id.btn_gateway).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_gateway_url)).setText("https://gw.example/g.aspx");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.run(Duration.ofMillis(1));
        assertEquals("https://gw.example/g.aspx\n",
                Files.readString(new File(sel.getFilesDir(), "gatewayFile").toPath()));
    }

    @Test
    public void phoneSelectorIsReachedFromLoginBackAndRoutesToThePhoneScreens() throws Exception {
        // Back on the phone login opens MobileMainSelector. route accepts it, so
        // MobileMainSelector is a TabletMainSelector. Here the stored record is checked before the
        // remember-me flags are set.
        MobileLogin login = Robolectric.buildActivity(MobileLogin.class).setup().get();
        login.findViewById(R.id.btn_back).performClick();
        assertEquals(MobileMainSelector.class, Screens.next(login).getClass());
        assertEquals(MobileSignup.class, route(MobileMainSelector.class, R.id.btn_iwantmore));
        Files.writeString(new File(app().getFilesDir(), "fileName").toPath(), "Ann\nLee");
        assertEquals(MobileMainMenu.class, route(MobileMainSelector.class, R.id.btn_iwantmore));
        user().edit().putBoolean("RememberMe", true).putBoolean("hasRememberMe", true).commit();
        assertEquals(MobileMainMenu.class, route(MobileMainSelector.class, R.id.btn_iamqnetir));
    }

    // ---- login

    @Test
    public void irLoginFromTheStartStoresIrAndRememberMeAndOpensTheMenu() {
        // Logs in from a started app with the remember box ticked and the IR id typed in lower
        // case, which must still be accepted. Success must open MobileMainMenu and set IR and
        // hasRememberMe. The password must appear in no log message.
        Activity sel = selectorFromTheStart(AppStartTest.start());
        sel.findViewById(R.id.btn_iamqnetir).performClick();
        MobileLogin login = Screens.next(sel);
        login.findViewById(R.id.chk_remember).performClick();
        type(login, R.id.txt_irid, TestServer.IR_ID.toLowerCase());
        type(login, R.id.txt_password, TestServer.IR_PASSWORD);
        login.findViewById(R.id.btn_signup).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MobileMainMenu.class, Screens.next(login).getClass());
        assertTrue(user().getBoolean("IR", false));
        assertTrue(user().getBoolean("hasRememberMe", false));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(TestServer.IR_PASSWORD)));
    }

    @Test
    public void loginNeedsBothFieldsAndShowsTheServersMessageForAWrongPassword() {
        // An empty form is refused locally. A wrong password must show the server's own message,
        // start nothing and leave IR false.
        MobileLogin login = Robolectric.buildActivity(MobileLogin.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals("All fields are required.", lastMessage());
        type(login, R.id.txt_irid, TestServer.IR_ID);
        type(login, R.id.txt_password, "wrong");
        login.findViewById(R.id.btn_signup).performClick();
        await(() -> "The IR ID or password you entered is incorrect.".equals(lastMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(user().getBoolean("IR", false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLoginOpensTheMenuAndTheTutorialOnlyTheFirstTime() {
        // The first tablet login starts the tutorial as well as the menu, and the second starts
        // only the menu; both are read by draining the started-activity queue.
        assertEquals(Arrays.asList(TabletTutorial.class.getName(), TabletMainMenu.class.getName()), tabletLogin());
        assertTrue(user().getBoolean("IR", false));
        assertEquals(Arrays.asList(TabletMainMenu.class.getName()), tabletLogin());
    }

    @Test
    public void loginAnswersAShortACutOrNoReplyInsteadOfHanging() throws Exception {
        // Each loginOn waits until the loading dialog closes. A reply with too few entries must
        // show BUSY, a reply cut inside a tag must show a toast, and a server that never replies
        // must time out into BUSY rather than leave the dialog open.
        gateway(SHORT);
        loginOn(MobileLogin.class);
        assertEquals(BUSY, lastMessage());
        gateway(CUT);
        loginOn(MobileLogin.class);
        assertEquals("No Response From Server.", ShadowToast.getTextOfLatestToast());
        gateway(null); // never answers: the request times out
        loginOn(MobileLogin.class);
        assertEquals(BUSY, lastMessage());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLoginAndSignupAnswerAShortOrCutReplyInsteadOfHanging() throws Exception {
        // Touching the salutation field on the tablet signup fetches its title list through the
        // same gateway, so the short reply must close that loading dialog with the server_is_busy
        // message.
        gateway(SHORT);
        loginOn(TabletLogin.class);
        assertEquals(BUSY, lastMessage());
        TabletSignup signup = Robolectric.buildActivity(TabletSignup.class).setup().get();
        touch(signup, R.id.txt_salutation);
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing() && signup.getString(R.string.server_is_busy).equals(lastMessage()));
        gateway(CUT);
        loginOn(TabletLogin.class);
        assertEquals("No Response From Server.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gatewayDocumentRequestsGiveTheirConnectionBack() throws Exception {
        // Three plink document requests run one after another on a thread. If a request kept its
        // pooled connection, a later one would block waiting for a free one, the thread would
        // still be alive after 15 s, and the test would fail. As a daemon, a stuck thread does not
        // keep the JVM alive.
        List<NameValuePair> plink = Arrays.asList(new BasicNameValuePair("op", "plink"), new BasicNameValuePair("deviceos", "Android"));
        Thread requests = new Thread(() -> {
            for (int i = 0; i < 3; i++) XmlResultClass.getDocument(plink, false);
        });
        requests.setDaemon(true);
        requests.start();
        requests.join(15000);
        assertFalse("a request still waits for a free connection", requests.isAlive());
    }

    // ---- signup

    @Test
    public void signupFromTheStartRegistersTheFormAndOpensTheMenu() throws Exception {
        // Starts the app from a view link carrying a referrerID. The signup's referrer field must
        // show that id and be disabled.
        Activity menu = AppStartTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://qnet4u.app.link/open?referrerID=HK7654321")));
        Activity sel = selectorFromTheStart(menu);
        sel.findViewById(R.id.btn_iwantmore).performClick();
        MobileSignup signup = Screens.next(sel);
        assertEquals("HK7654321", text(signup, R.id.txt_referrerid));
        assertFalse(signup.findViewById(R.id.txt_referrerid).isEnabled());

        fillAndSubmit(signup);
        await(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(MobileMainMenu.class, Screens.next(signup).getClass());
        // The registration is the last map the server recorded. The request sends the country as
        // its code DE, while the stored "fileName" record keeps the name Germany, with an empty
        // third line between last name and email.
        Map<String, String> registration = last(server.registrations());
        assertEquals("Ann|Lee|ann@example.com|DE|HK7654321|Mr", registration.get("pfirstname") + "|" + registration.get("plastname")
                + "|" + registration.get("pemail") + "|" + registration.get("pcountrycode") + "|" + registration.get("preferrer") + "|" + registration.get("ptitle"));
        assertEquals("Ann\nLee\n\nann@example.com\nGermany\nHK7654321",
                Files.readString(new File(signup.getFilesDir(), "fileName").toPath()));
        assertTrue(user().getBoolean("hasRegister", false));
    }

    @Test
    public void signupChecksTheFormAndReportsARejectedRegistration() {
        // Each form check must come in order as fields are filled. Then an unlisted country code,
        // set through the static field, must be rejected by the server with its busy message,
        // start nothing and leave hasRegister false.
        MobileSignup signup = Robolectric.buildActivity(MobileSignup.class).setup().get();
        assertEquals(Arrays.asList("Title is required.", "First name is required.", "Last name is required.",
                "Email is required.", "Please enter a valid email address.", "Country is required."), formChecks(signup));
        MobileSignup.txtCountryCode = "XX"; // a code the server does not list
        type(signup, R.id.txt_country, "Atlantis");
        signup.findViewById(R.id.btn_signup).performClick();
        await(() -> "The server is busy. Please try again later.".equals(lastMessage()));
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertFalse(user().getBoolean("hasRegister", false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSignupChecksTheFormAndRegistersIt() throws Exception {
        // The tablet takes the referrer from the REFERRER_ID preference and asks for the title
        // with "Select Title". The form checks run on one screen, and the submission runs on a
        // second, freshly built screen.
        user().edit().putString("REFERRER_ID", "HK7654321").commit();
        TabletSignup signup = Robolectric.buildActivity(TabletSignup.class).setup().get();
        assertEquals(Arrays.asList("Select Title", "First name is required.", "Last name is required.",
                "Email is required.", "Please enter a valid email address.", "Country is required."), formChecks(signup));
        signup = Robolectric.buildActivity(TabletSignup.class).setup().get();
        // Counting before the submit lets the assertion below count only this registration.
        int before = server.registrations().size();
        fillAndSubmit(signup);
        await(() -> user().getBoolean("hasRegister", false));
        assertEquals(before + 1, server.registrations().size());
        assertEquals("DE|HK7654321", last(server.registrations()).get("pcountrycode") + "|"
                + last(server.registrations()).get("preferrer"));
        assertTrue(new File(signup.getFilesDir(), "fileName").exists());
        assertEquals(TabletMainMenu.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- terms

    @Test
    public void termsScreenShowsTheTermsAndCloses() {
        // The visible texts must start with the heading, the terms string and the Close button,
        // and Close must finish the screen.
        TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class).setup().get();
        assertTrue(Screens.visibleTexts(terms).startsWith("Terms and Conditions\n"
                + terms.getString(R.string.terms_text) + "\nClose"));
        terms.findViewById(R.id.btn_tnc_close).performClick();
        assertTrue(terms.isFinishing());
    }

    // ---- helpers

    /** The started app's menu (its first-run tutorial left aside): Home opens the selector; the terms box is ticked. */
    private static Activity selectorFromTheStart(Activity menu) {
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        // The loop above empties what the menu started at launch, such as its tutorial, so
        // Screens.next takes the selector that Home opens.
        menu.findViewById(R.id.btn_tab_home).performClick();
        Activity sel = Screens.next(menu);
        assertEquals(MobileMainSelector.class, sel.getClass());
        ((CheckBox) sel.findViewById(R.id.chk_agree)).setChecked(true);
        return sel;
    }

    /** A fresh selector, terms ticked: the screen the given button opens. */
    private static Class<?> route(Class<? extends TabletMainSelector> selector, int button) throws Exception {
        // A fresh selector of the given class with its terms box ticked; the class of the screen
        // the button starts is returned. The call fails if nothing was started.
        TabletMainSelector sel = Robolectric.buildActivity(selector).setup().get();
        ((CheckBox) sel.findViewById(R.id.chk_agree)).setChecked(true);
        sel.findViewById(button).performClick();
        return Class.forName(shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in on a fresh TabletLogin with the server's account; the screens it starts, last first. */
    private static List<String> tabletLogin() {
        // Waits for the first start and then takes every queued intent until the queue is empty,
        // so the list holds all screens the login opened.
        TabletLogin login = Robolectric.buildActivity(TabletLogin.class).setup().get();
        type(login, R.id.txt_irid, TestServer.IR_ID);
        type(login, R.id.txt_password, TestServer.IR_PASSWORD);
        login.findViewById(R.id.btn_signup).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
            started.add(i.getComponent().getClassName());
        return started;
    }

    /** Logs in with the server's account on a fresh screen of this kind; waits until its loading dialog closes. */
    private static void loginOn(Class<? extends Activity> screen) {
        // The latest dialog right after the tap is taken as the loading dialog; returning only
        // once it closes lets the caller read the final message or toast.
        Activity login = Robolectric.buildActivity(screen).setup().get();
        type(login, R.id.txt_irid, TestServer.IR_ID);
        type(login, R.id.txt_password, TestServer.IR_PASSWORD);
        login.findViewById(R.id.btn_signup).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
    }

    /** Sends the app's gateway requests to a local server that answers each with xml (null: never answers). */
    private void gateway(String xml) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is then put into the request
        // URL.
        dropGateway();
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            // Returning without a response leaves the exchange open, so the app's request hangs
            // until its own timeout.
            if (xml == null) return;
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        gateway.start();
        // Replaces the static request target of XmlResultClass, so every following gateway request
        // in this test goes to this server.
        XmlResultClass.post = new HttpPost("http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
    }

    /** Picks Mr and Germany from the server's lists, fills the rest and taps sign up. */
    private static void fillAndSubmit(Activity signup) {
        // The title list must be exactly these four in this order, and the country list must
        // include France.
        assertEquals(Arrays.asList("Mr", "Mrs", "Ms", "Dr"), pick(signup, R.id.txt_salutation, "Mr"));
        assertTrue(pick(signup, R.id.txt_country, "Germany").contains("France"));
        type(signup, R.id.txt_firstname, "Ann");
        type(signup, R.id.txt_lastname, "Lee");
        type(signup, R.id.txt_email, "ann@example.com");
        signup.findViewById(R.id.btn_signup).performClick();
    }

    /** Taps sign up as the fields are filled one by one; the message each tap shows. */
    private static List<String> formChecks(Activity signup) {
        // At step i the form is filled with values[i] in field ids[i] before tapping. Step 0 has
        // no value, so the first tap is on an empty form. Steps 4 and 5 type an invalid and then a
        // valid email. The country is never filled, so the sixth message is the country check.
        List<String> messages = new ArrayList<>();
        String[] values = {null, "Mr", "Ann", "Lee", "ann", "ann@example.com"};
        int[] ids = {0, R.id.txt_salutation, R.id.txt_firstname, R.id.txt_lastname, R.id.txt_email, R.id.txt_email};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) type(signup, ids[i], values[i]);
            signup.findViewById(R.id.btn_signup).performClick();
            messages.add(lastMessage());
        }
        return messages;
    }

    /** Touches a picker field, waits for its list and picks the item; returns the list. */
    private static List<String> pick(Activity screen, int field, String item) {
        // The list is fetched from the server on a worker thread, so the wait is for a
        // support-library AlertDialog that is showing. The item is clicked at the position of its
        // name; a missing name gives position -1 and fails the assertion below.
        touch(screen, field);
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog list = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = list.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) names.add(items.getItem(i).toString());
        list.getListView().performItemClick(null, names.indexOf(item), names.indexOf(item));
        assertEquals(item, text(screen, field));
        return names;
    }

    private static void touch(Activity screen, int id) {
        // A single ACTION_DOWN at 0,0 with no following up event; the picker fields act on
        // touch-down.
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (platform or support AlertDialog). */
    private static String lastMessage() {
        // Returns null when no dialog was shown or the dialog has no standard message view.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Waits up to 10 s for background work, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) {
        // All waits in this class share one label, which appears in the failure message when the
        // 10 s run out.
        Screens.await("the server's answer", done);
    }

    private static <T> T last(List<T> list) {
        // Fails on an empty list.
        return list.get(list.size() - 1);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences user() {
        // The preference file holding IR, RememberMe, hasRememberMe, hasRegister and REFERRER_ID
        // as the selectors, login and signup screens read and write them.
        return app().getSharedPreferences("User", Context.MODE_PRIVATE);
    }
}
