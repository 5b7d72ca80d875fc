package com.velvaria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import saveprefrences.SaveImpPrefrences;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests: runs the main looper while the app works against the
 * exchange stand-in (started for the run by exchange.ExchangeServerListener), launches the
 * activities the app starts, and makes users on the stand-in for a test to start from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    private static final AtomicInteger users = new AtomicInteger();
    protected Activity activity;
    private final List<Socket> sockets = new ArrayList<>();

    /** Frames come as the clock moves, so the app's endless animations don't hold the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Closes what a test leaves open and forgets a referral; the app keeps these in static fields. */
    @After
    public void closeDialogsAndSocket() {
        InstallReferrerReceiver.myReferral = "0";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /** Runs the main looper (moving its clock) until the condition holds; fails after 20 s. */
    protected void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Launches an activity, as the app's host would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T started = Robolectric.buildActivity(type, intent).setup().get();
        if (started instanceof Splashscreen && Splashscreen.skthnd.socket != null) {
            sockets.add(Splashscreen.skthnd.socket); // each start opens one
        }
        activity = started;
        return started;
    }

    /** Waits until the app starts an activity of this type, then launches it. */
    protected <T extends Activity> T follow(final Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        until("start of " + type.getSimpleName(), () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().equals(type.getName());
        });
        return launch(type, next[0]);
    }

    /** Starts the app from Splashscreen as a saved user, and waits for the dashboard home. */
    protected MainDashboard dashboard(JSONObject user) throws Exception {
        new SaveImpPrefrences().savePrefrencesData(RuntimeEnvironment.getApplication(), user.toString(), "user_data");
        launch(Splashscreen.class, null);
        final MainDashboard md = follow(MainDashboard.class);
        until("dashboard home", () -> shown(md) instanceof fragments.MainDashBoardFrg);
        return md;
    }

    /** The fragment shown in the dashboard's content area. */
    protected static Fragment shown(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_min_dashboard);
    }

    /** Clicks the view and waits until the dashboard shows a fragment of this type: its view. */
    protected View open(MainDashboard md, View clicked, Class<?> type) throws Exception {
        click(clicked);
        until(type.getSimpleName(), () -> type.isInstance(shown(md)) && shown(md).getView() != null);
        return shown(md).getView();
    }

    /** Opens a fragment from the dashboard's drawer row with this id. */
    protected View open(MainDashboard md, int row, Class<?> type) throws Exception {
        return open(md, md.findViewById(row), type);
    }

    /** Types the text into the field with this id under root. */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    protected void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last shown dialog of this type that is still showing, or null. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** The newest dialog still showing that holds a view with this id, or null. */
    protected static Dialog shownWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a toast with this text. */
    protected void untilToast(final String message) throws Exception {
        until("toast " + message, () -> message.equals(toast()));
    }

    /** A new user on the stand-in, logged in: the user object, as login saves it. */
    protected static JSONObject newUser() throws Exception {
        String name = "user" + System.nanoTime() + users.incrementAndGet();
        post("signup", "name", "Test User", "email", name + "@mail.example", "mobile", "9876543210",
                "password", "password1", "sponser", "");
        return post("login", "username", name, "password", "password1").getJSONObject("data");
    }

    /** Posts a form to the stand-in's endpoint, as the app does, for a test's set-up. */
    protected static JSONObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        String server = System.getProperty("velvaria.server").split(",")[0];
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/exchange/v1/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
