/*
 * End-to-end Robolectric tests of the account flows. Each starts from a screen and follows the
 * activities the app starts, using AppHost's helpers against the server behind the app's URLs.
 * Most begin with newUser, whose password is "password1", and afterwards call post to check the
 * server's state directly. Dialogs are found by their type or by a view they hold, and the waits
 * poll until a toast, view or state appears.
 */
package com.velvaria;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import communication.ServerHandler;
import communication.TransparentProgressDialog;
import saveprefrences.SaveImpPrefrences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 4, 5 and 21: log in, sign up, forgot password, OXY sign-up, log out and back. */
public class AccountTest extends AppHost {

    @Test
    public void loginShowsLivePricesAndRefusesAWrongPassword() throws Exception {
        JSONObject user = newUser();
        launch(Splashscreen.class, null);
        LoginActivity login = follow(LoginActivity.class);
        String rs = login.getString(R.string.Rs) + " ";
        // The prices arrive over the socket later, so the test waits. Each price is written as the
        // Rs string plus a space, followed by roundOff of the value the server sends.
        until("live prices", () -> text(login.findViewById(R.id.txtSell)).equals(rs + login.roundOff("1950000.00")));
        assertEquals(rs + login.roundOff("2000000.00"), text(login.findViewById(R.id.txtBuy)));
        assertEquals("1 BTC = " + rs + login.roundOff("2000000.00"), text(login.findViewById(R.id.txtmainrs)));

        type(login, R.id.etUsername, user.getString("username"));
        type(login, R.id.etPassword, "wrong-password");
        // performClick, not click, so the progress dialog can be checked at once while the request
        // is still out.
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialog(TransparentProgressDialog.class) != null); // the progress image while the request runs
        untilToast("Invalid username or password");
        // The reply closes the loader, and a wrong password leaves the login screen open.
        assertNull(dialog(TransparentProgressDialog.class));
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "password1");
        click(login.findViewById(R.id.btnLogin));
        // A correct login starts the dashboard and finishes the login screen.
        MainDashboard md = follow(MainDashboard.class);
        assertTrue(login.isFinishing());
        assertEquals(user.getString("username"), text(md.findViewById(R.id.side_username)));

        // a login screen that is destroyed leaves no price listener on the socket
        int listening = Splashscreen.skthnd.socket.listeners("response").size();
        // Runs a whole login lifecycle, from create through to destroy. The listener count must
        // return to its earlier value.
        Robolectric.buildActivity(LoginActivity.class).setup().destroy();
        assertEquals(listening, Splashscreen.skthnd.socket.listeners("response").size());
    }

    @Test
    public void signUpGoesThroughTermsAndPrivacyAndKeepsTheInstallReferral() throws Exception {
        // An existing user's name serves as the referral code.
        String sponsor = newUser().getString("username");
        // setPackage delivers the broadcast to the app's own receiver. Sign-up then shows the
        // stored referral prefilled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.velvaria").putExtra("referrer", "utm_source=" + sponsor + "&utm_medium=x"));
        launch(Splashscreen.class, null);
        click(follow(LoginActivity.class).findViewById(R.id.tvRegisterButton));
        SignUpActivity signup = follow(SignUpActivity.class);
        assertEquals(sponsor, text(signup.findViewById(R.id.etRefferal)));

        // nanoTime gives a fresh name on each run, so the e-mail is never already taken.
        String name = "acct" + System.nanoTime();
        type(signup, R.id.etFullName, "New Person");
        type(signup, R.id.etEMailID, name + "@mail.example");
        type(signup, R.id.etMobile, "9876543210");
        type(signup, R.id.etPassword, "password1");
        type(signup, R.id.etConfirmPAssword, "password1");
        View termcheck = signup.findViewById(R.id.termcheck);
        click(termcheck);
        // Ticking the box opens the terms page first; accepting it opens the privacy page.
        Dialog terms = shownWith(R.id.title_box);
        assertEquals("Terms And Conditions", text(terms.findViewById(R.id.title_box)));
        assertTrue(shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/terms_condition.php"));
        // Each page's loader must close when its page finishes loading, before Accept is pressed.
        pageFinished(terms);
        click(terms.findViewById(R.id.accept));
        Dialog privacy = shownWith(R.id.title_box);
        assertEquals("Privacy Policies", text(privacy.findViewById(R.id.title_box)));
        assertTrue(shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/privacy_policy.php"));
        pageFinished(privacy);
        click(privacy.findViewById(R.id.accept));
        assertNull(shownWith(R.id.title_box));
        assertEquals("1", termcheck.getTag());

        click(signup.findViewById(R.id.signup_button));
        until("sign-up message", () -> shownWith(R.id.okbtn) != null);
        Dialog done = shownWith(R.id.okbtn);
        // The username in the message is the e-mail's local part.
        assertEquals("Registration successful. Your username is " + name + "; log in with it and your password.",
                text(done.findViewById(R.id.msg)));
        click(done.findViewById(R.id.okbtn));
        follow(LoginActivity.class);
        assertTrue(signup.isFinishing());
        // The sponsor's earn text counts the new user, which shows the prefilled code reached the
        // server.
        String referrerId = post("login", "username", sponsor, "password", "password1").getJSONObject("data").getString("user_id");
        assertTrue(post("get_current_currency_rate", "user_id", referrerId).getString("earn_text")
                .startsWith("You have referred 1 user "));
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() throws Exception {
        JSONObject user = newUser();
        launch(Splashscreen.class, null);
        LoginActivity login = follow(LoginActivity.class);
        click(login.findViewById(R.id.forgetpassword));
        ForgetPassword forget = follow(ForgetPassword.class);
        type(forget, R.id.etEmail, user.getString("username") + "@mail.example");
        click(forget.findViewById(R.id.btnSubmit));
        // The reset toast carries the new password after "new password: ", which is cut out below.
        until("reset message", () -> toast() != null && toast().startsWith("Your password was reset."));
        assertTrue(forget.isFinishing());
        String fresh = toast().substring(toast().indexOf("new password: ") + "new password: ".length());

        type(login, R.id.etUsername, user.getString("username"));
        type(login, R.id.etPassword, fresh);
        click(login.findViewById(R.id.btnLogin));
        follow(MainDashboard.class);
        // The old "password1" no longer logs in.
        assertEquals("false", post("login", "username", user.getString("username"), "password", "password1").getString("status"));
    }

    @Test
    public void oxySignUpCreatesTheAccountAndOpensLogin() throws Exception {
        // A new handler is needed because Splashscreen is not launched in this test.
        Splashscreen.hnd = new ServerHandler();
        OxcycoinUserActivity oxy = launch(OxcycoinUserActivity.class, null);
        String name = "oxy" + System.nanoTime();
        type(oxy, R.id.etUsername, name);
        type(oxy, R.id.etPassword, "secret12");
        ((Spinner) oxy.findViewById(R.id.spselectType)).setSelection(1);
        click(oxy.findViewById(R.id.btnLogin));
        untilToast("Your standard OXY account " + name + " was created");
        follow(LoginActivity.class);
        assertTrue(oxy.isFinishing());

        // "don't have an account" leads to registration
        click(launch(OxcycoinUserActivity.class, null).findViewById(R.id.txtdontAccount));
        follow(SignUpActivity.class);
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        // dashboard opens MainDashboard already logged in as the given user.
        MainDashboard md = dashboard(newUser());
        click(md.findViewById(R.id.side_logout));
        click(shownWith(R.id.logoutyes).findViewById(R.id.logoutyes));
        // Logging out removes "user_data", which then reads back as "0".
        assertEquals("0", new SaveImpPrefrences().reterivePrefrence(md, "user_data"));
        assertTrue(md.isFinishing());
        // The app starts over at Splashscreen and, with no user saved, moves on to login.
        follow(Splashscreen.class);
        follow(LoginActivity.class);
    }

    @Test
    public void backAsksBeforeLeavingTheDashboard() throws Exception {
        MainDashboard md = dashboard(newUser());
        // The first back press only asks; it does not leave.
        md.onBackPressed();
        AlertDialog ask = dialog(AlertDialog.class);
        assertEquals("Do you want to exit !", text(ask.findViewById(android.R.id.message)));
        // the buttons answer through the dialog's handler, which waits for the next frame
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        until("No closes the question", () -> !ask.isShowing());
        // Answering No leaves the dashboard running.
        assertFalse(md.isFinishing());

        md.onBackPressed();
        click(dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        until("Yes finishes the dashboard", md::isFinishing);
    }

    /** The dialog's page finishes loading, as the WebView reports it: its loader goes with it. */
    private static void pageFinished(Dialog page) {
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertTrue(dialog(TransparentProgressDialog.class) != null);
        // Calls the WebViewClient the dialog installed, the same callback the WebView makes when a
        // load ends.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertNull(dialog(TransparentProgressDialog.class));
    }
}
