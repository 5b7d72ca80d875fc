/*
 * Robolectric tests, built on AppHost's helpers, of the rules beneath the account screens. They
 * step through sign-up's checks field by field and feed install-referrer intents straight to the
 * receiver. They also take the network away through the ConnectivityManager shadow, count Volley
 * dispatcher threads while a reply sends again, and call Validation and roundOff directly. The
 * tests that need an account create one on the server first with newUser and go through the app's
 * ServerHandler.
 */
package com.velvaria;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import AllUrls.AllUrls;
import communication.ServerHandler;
import communication.TransparentProgressDialog;
import validation.Validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under the account jobs: sign-up checks, referrals, offline, formats. */
public class AccountRulesTest extends AppHost {

    /**
     * The checks run in a fixed order and each click reports only the first failure, so every step
     * fixes one field and clicks again.
     */
    @Test
    public void signUpChecksItsFormInOrderAndShowsTheServersRefusal() throws Exception {
        // The e-mail of a user just created is already taken, so the final submit must be refused.
        String taken = newUser().getString("username") + "@mail.example";
        // A fresh handler lets sendToServer work without Splashscreen having run.
        Splashscreen.hnd = new ServerHandler();
        SignUpActivity s = launch(SignUpActivity.class, null);
        View go = s.findViewById(R.id.signup_button);
        click(go);
        assertEquals("Please enter Full name !", toast());
        type(s, R.id.etFullName, "New Person");
        type(s, R.id.etEMailID, "not-an-email");
        click(go);
        assertEquals("Please enter valid email address !", toast());
        // A failed check also moves the focus to the offending field.
        assertTrue(s.findViewById(R.id.etEMailID).hasFocus());
        type(s, R.id.etEMailID, taken);
        click(go);
        assertEquals("Please enter valid mobile number !", toast());
        type(s, R.id.etMobile, "9876543210");
        // "short12" has 7 characters, one short of the minimum of 8.
        type(s, R.id.etPassword, "short12");
        click(go);
        assertEquals("Password must be minimum of 8 characters !", toast());
        type(s, R.id.etPassword, "password1");
        type(s, R.id.etConfirmPAssword, "password2");
        click(go);
        assertEquals("Password does not match !", toast());
        type(s, R.id.etConfirmPAssword, "password1");

        // The tag records acceptance of the terms: "0" after denying, "1" after accepting both
        // pages, as AccountTest shows.
        View termcheck = s.findViewById(R.id.termcheck);
        click(termcheck);
        click(shownWith(R.id.denied).findViewById(R.id.denied));
        assertEquals("0", termcheck.getTag());
        assertNull(shownWith(R.id.denied));
        click(go);
        assertEquals("Please accept terms and conditions !", toast());

        click(termcheck);
        click(go);
        // The server's refusal arrives as a toast, with no success dialog, and the sign-up screen
        // stays open.
        untilToast("An account with this e-mail already exists");
        assertNull(shownWith(R.id.okbtn));
        assertFalse(s.isFinishing());
    }

    /**
     * A value that is empty, equal to "google-play" or undecodable never replaces the stored
     * referral. A URL-encoded source is decoded wherever it sits in the query: "Ref%20Code%2B1"
     * becomes "Ref Code+1".
     */
    @Test
    public void installReferrerKeepsOnlyAUsableUtmSource() {
        Context c = RuntimeEnvironment.getApplication();
        InstallReferrerReceiver r = new InstallReferrerReceiver();
        r.onReceive(c, new Intent());
        // "0" stands for no referral.
        assertEquals("0", InstallReferrerReceiver.myReferral);
        r.onReceive(c, referrer("utm_source=google-play&utm_medium=organic"));
        assertEquals("0", InstallReferrerReceiver.myReferral);
        r.onReceive(c, referrer("utm_source=&utm_medium=x"));
        assertEquals("0", InstallReferrerReceiver.myReferral);
        r.onReceive(c, referrer("utm_medium=x&utm_source=Ref%20Code%2B1"));
        assertEquals("Ref Code+1", InstallReferrerReceiver.myReferral);
        // A malformed escape keeps the previous value instead of resetting it to "0".
        r.onReceive(c, referrer("utm_source=bad%zz"));
        assertEquals("Ref Code+1", InstallReferrerReceiver.myReferral);
    }

    @Test
    public void offlineNothingIsSentAndOnlyACallWithLoaderZeroSaysSo() throws Exception {
        String name = newUser().getString("username");
        LoginActivity login = launch(LoginActivity.class, null);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.etUsername, name);
        type(login, R.id.etPassword, "password1");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("Sorry internet Connection Seems to be offline! ", toast());

        // Counts the toasts so far. A call with loader 1 made while offline must add none and
        // never reach its callback.
        int toasts = ShadowToast.shownToastCount();
        boolean[] offlineReply = {false}, onlineReply = {false};
        Map<String, String> form = new HashMap<>();
        form.put("username", name);
        form.put("password", "password1");
        Splashscreen.hnd.sendToServer(login, AllUrls.login, form, 1, (data, args) -> offlineReply[0] = true);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the network back, the same call goes out and replies. The offline callback still
        // never fires, so the earlier request was dropped, not queued.
        shadowOf(cm).setActiveNetworkInfo(online);
        Splashscreen.hnd.sendToServer(login, AllUrls.login, form, 1, (data, args) -> onlineReply[0] = true);
        until("the online reply", () -> onlineReply[0]);
        assertFalse(offlineReply[0]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The first reply sends a second request from inside its own callback.
     */
    @Test
    public void requestsShareOneQueueAndAReplyClosesOnlyItsOwnLoader() throws Exception {
        String name = newUser().getString("username");
        LoginActivity login = launch(LoginActivity.class, null);
        Map<String, String> form = new HashMap<>();
        form.put("username", name);
        form.put("password", "password1");
        boolean[] replied = {false}, loaderShown = {false};
        int[] addedThreads = {-1};
        Splashscreen.hnd.sendToServer(login, AllUrls.login, form, 0, (data, args) -> {
            // a reply that sends again, as saving bank details starts the refresh; looked at once it is handled
            new Handler(Looper.getMainLooper()).post(() -> loaderShown[0] = dialog(TransparentProgressDialog.class) != null);
            // Counts live NetworkDispatcher threads around the nested send; adding 0 means the
            // second request reused the existing queue.
            int before = dispatchers();
            Splashscreen.hnd.sendToServer(login, AllUrls.login, form, 0, (d, a) -> replied[0] = true);
            addedThreads[0] = dispatchers() - before;
        });
        until("the second reply", () -> replied[0]);
        assertTrue(loaderShown[0]);
        assertEquals(0, addedThreads[0]);
    }

    @Test
    public void validationNamesTheFieldByItsHintElseGenerically() {
        Validation v = new Validation(RuntimeEnvironment.getApplication());
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // Three spaces trim to nothing, and a field with no hint is called "this field".
        field.setText("   ");
        assertFalse(v.checkNullString(field));
        assertEquals("Please enter this field !", toast());
        // Surrounding spaces are trimmed before the address is matched.
        field.setText(" someone@mail.example ");
        assertTrue(v.checkEmail(field));
    }

    @Test
    public void roundOffGivesTwoDecimalsWithGroupingAndZeroZeroForNull() {
        // Built without any lifecycle, since roundOff needs no running screen. "1234.567" rounds
        // to two decimals with a grouping comma; null gives "00".
        LoginActivity login = new LoginActivity();
        assertEquals("1,234.57", login.roundOff("1234.567"));
        assertEquals("00", login.roundOff(null));
    }

    /**
     * Counts the Volley worker threads alive anywhere in the JVM at this moment.
     */
    private static int dispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        }
        return n;
    }

    /**
     * Builds the Play install-referrer broadcast, carrying the raw query string as the "referrer"
     * extra.
     */
    private static Intent referrer(String value) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
    }
}
