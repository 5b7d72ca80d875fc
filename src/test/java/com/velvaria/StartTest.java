/*
 * Checks where the splash screen sends the user on start. With nothing saved it opens login, and
 * the serif typeface is the app's font asset; with a saved user it opens the dashboard and stores
 * the profile fresh from the server; a server version that differs raises the update dialog.
 */
package com.velvaria;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import fragments.MainDashBoardFrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1, the start: Splashscreen routes by the saved user. */
public class StartTest extends AppHost {

    @Test
    public void withNoUserSavedTheLoginScreenOpens() throws Exception {
        launch(Splashscreen.class, null);
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        // MyApp made the serif typeface from the app's font asset
        ShadowLegacyTypeface serif = Shadow.extract(Typeface.SERIF);
        assertEquals("fonts/Entypo.ttf", serif.getFontDescription().getFamilyName());
    }

    @Test
    public void aSavedUserIsRefreshedAndTheDashboardOpens() throws Exception {
        JSONObject user = newUser();
        // The bank details go to the server before the dashboard opens, so the 12345 read back
        // from user_data can only come from the refresh.
        post("update_bank_details", "user_id", user.getString("user_id"), "account_holder_name", "Test User",
                "bank_name", "Bank", "account_number", "12345", "ifsc_code", "IFSC1", "bank_address", "Street", "iban", "");
        MainDashboard md = dashboard(user);
        assertTrue(shown(md) instanceof MainDashBoardFrg);
        assertEquals(user.getString("username"), text(md.findViewById(R.id.side_username)));
        JSONObject saved = new JSONObject(new saveprefrences.SaveImpPrefrences().reterivePrefrence(md, "user_data"));
        assertEquals("12345", saved.getString("account_number"));
    }

    @Test
    public void aServerVersionOtherThanTheAppsBringsTheUpdatePrompt() throws Exception {
        // The property is set only while the dashboard starts and is cleared in finally, so later
        // tests never see it.
        System.setProperty("exchange.appversion", "2");
        try {
            dashboard(newUser());
        } finally {
            System.clearProperty("exchange.appversion");
        }
        AlertDialog prompt = dialog(AlertDialog.class);
        assertEquals("Update Now", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
