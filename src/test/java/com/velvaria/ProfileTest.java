package com.velvaria;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import AllUrls.AllUrls;
import fragments.BankDetailFragment;
import fragments.DepositWitdraw;
import fragments.KycDetailFrament;
import fragments.KycFragment;
import fragments.MainDashBoardFrg;
import fragments.PersonalInfoFrg;
import fragments.SettingFrg;
import fragments.ShareAndInviteFrg;
import fragments.WebViewFragments;
import fragments.WithDrawlFrgments;
import saveprefrences.SaveImpPrefrences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-20: the profile side of the dashboard drawer, against the exchange stand-in. */
public class ProfileTest extends AppHost {

    @Test
    public void aDepositWithAGalleryReceiptIsUploadedAndCredited() throws Exception {
        JSONObject user = newUser();
        String id = user.getString("user_id");
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_depositwith, DepositWitdraw.class);
        pick(md, v.findViewById(R.id.btnUpload));
        // Polls on the name's prefix, the user id followed by "_deposit_", as the sign that the
        // receipt upload has come back.
        until("receipt upload", () -> DepositWitdraw.uploadTypeimg.startsWith(id + "_deposit_"));
        type(v, R.id.dep_dositamt, "500");
        type(v, R.id.dep_transactiondetail, "UTR123");
        type(v, R.id.dep_remarks, "bank transfer");
        // Kept to compare with the server's stored image and the transaction narration below.
        String receipt = DepositWitdraw.uploadTypeimg;
        click(v.findViewById(R.id.btnSEND));
        // The amount typed as "500" comes back with two decimals, and the balance of a fresh user
        // equals the deposit.
        untilToast("Deposit of Rs. 500.00 credited; INR balance 500.00");
        // All three fields are joined, so the check passes only if each one was cleared.
        assertEquals("", text(v.findViewById(R.id.dep_dositamt)) + text(v.findViewById(R.id.dep_transactiondetail))
                + text(v.findViewById(R.id.dep_remarks)));
        // ImageIO.read returns null when the data is not an image it can decode, so this proves
        // the stored receipt is a real picture, not merely a URL that answers.
        assertNotNull(ImageIO.read(new URL(AllUrls.imagePath + receipt)));
        // A fresh user has made no other INR transaction, so row 0 is this deposit.
        JSONObject row = post("get_transactions", "user_id", id, "type", "INR").getJSONArray("transactions").getJSONObject(0);
        assertEquals("Deposit, transaction ID UTR123: bank transfer (receipt " + receipt + ")",
                row.getString("naration"));
    }

    @Test
    public void aWithdrawalIsSentAndOneOverTheBalanceIsRefused() throws Exception {
        JSONObject user = newUser();
        post("deposit_request", "user_id", user.getString("user_id"), "amount", "1000", "transactionid", "T1", "remark", "");
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_withdrawl, WithDrawlFrgments.class);
        // Waits until the page shows the seeded 1000, so the withdrawal is sent after the balance
        // has loaded.
        until("INR balance", () -> text(v.findViewById(R.id.my_balance)).equals("₹ 1000"));
        type(v, R.id.wd_amount, "250");
        type(v, R.id.wd_remarks, "rent");
        click(v.findViewById(R.id.btnSEND));
        // 1000 - 250 = 750 is the balance left.
        untilToast("Withdrawal of Rs. 250.00 requested; INR balance 750.00");
        assertEquals("", text(v.findViewById(R.id.wd_amount)) + text(v.findViewById(R.id.wd_remarks)));
        type(v, R.id.wd_amount, "800");
        type(v, R.id.wd_remarks, "more");
        click(v.findViewById(R.id.btnSEND));
        // 800 is 50 over the 750 left, so the server refuses it.
        untilToast("Insufficient INR balance (available 750.00)");
        // The refused amount stays in its field.
        assertEquals("800", text(v.findViewById(R.id.wd_amount)));
    }

    @Test
    public void kycWithPersonalInfoAndAddressProofIsApproved() throws Exception {
        JSONObject user = newUser();
        String id = user.getString("user_id");
        MainDashboard md = dashboard(user);
        open(md, R.id.side_kyc, KycFragment.class);
        KycFragment kyc = (KycFragment) shown(md);
        View p = page(kyc, PersonalInfoFrg.class);
        type(p, R.id.edlastname, "Tester");
        type(p, R.id.spaoucename, "Father Tester");
        type(p, R.id.nationality, "Indian");
        // Each upload is awaited before the next pick, since pick rewrites the same picked.png and
        // takes the newest AlertDialog.
        pick(md, PersonalInfoFrg.img_profile);
        until("profile upload", () -> PersonalInfoFrg.strProfile.startsWith(id + "_profile_pic_"));
        pick(md, PersonalInfoFrg.imagePancard);
        until("pan card upload", () -> PersonalInfoFrg.strpancard.startsWith(id + "_pancard_"));
        pick(md, PersonalInfoFrg.imagePassport);
        until("passport upload", () -> PersonalInfoFrg.strpassort.startsWith(id + "_passport_photo_"));
        click(p.findViewById(R.id.btnValidatSubmit));
        // Page 1 shows the personal page was accepted with all three images.
        assertEquals(1, KycFragment.viewPager.getCurrentItem());

        View a = page(kyc, KycDetailFrament.class);
        type(a, R.id.etResidentAddress, "1 Main Street");
        type(a, R.id.etCity, "Pune");
        type(a, R.id.etState, "Maharashtra");
        type(a, R.id.etPostalCode, "411001");
        pick(md, KycDetailFrament.imgAddressfront);
        until("front upload", () -> KycDetailFrament.strImagefrnt.startsWith(id + "_address_proof_front_"));
        pick(md, KycDetailFrament.imgAddressback);
        until("back upload", () -> KycDetailFrament.strImageBack.startsWith(id + "_address_proof_back_"));
        click(a.findViewById(R.id.btnValidatSubmit));
        untilToast("Your KYC is approved");
        // Polled, because the app's saved user data changes some time after the toast.
        until("user data refreshed", () -> saved(md).getString("kycstatus").equals("2"));
        // The pan card name in the saved user data is the one the upload gave back.
        assertEquals(PersonalInfoFrg.strpancard, saved(md).getString("pancard"));
    }

    @Test
    public void bankDetailsOnTheThirdKycPageAreSaved() throws Exception {
        JSONObject user = newUser();
        MainDashboard md = dashboard(user);
        open(md, R.id.side_kyc, KycFragment.class);
        KycFragment kyc = (KycFragment) shown(md);
        // The two skip buttons reach the bank page without any upload; the assertion below
        // confirms page 2.
        click(page(kyc, PersonalInfoFrg.class).findViewById(R.id.btnSkip));
        click(page(kyc, KycDetailFrament.class).findViewById(R.id.btnSkip));
        assertEquals(2, KycFragment.viewPager.getCurrentItem());
        View b = page(kyc, BankDetailFragment.class);
        type(b, R.id.etAccountholder, "Test User");
        type(b, R.id.etBankName, "State Bank");
        type(b, R.id.etAccountNumber, "001122334455");
        type(b, R.id.etCode, "SBIN0001");
        type(b, R.id.etBankAddress, "Pune");
        type(b, R.id.etBranch, "Camp");
        click(b.findViewById(R.id.btnValidateSubmit));
        untilToast("Your bank details were saved");
        until("user data refreshed", () -> saved(md).getString("account_number").equals("001122334455"));
        assertEquals("SBIN0001", saved(md).getString("ifsc_code"));
        assertEquals("Camp", saved(md).getString("branch"));
        // After saving, the dashboard goes back to its home fragment.
        until("dashboard home", () -> shown(md) instanceof MainDashBoardFrg);
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        JSONObject user = newUser();
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_setting, SettingFrg.class);
        type(v, R.id.etCurrentPassword, "password1");
        type(v, R.id.etNewPassword, "newpass123");
        type(v, R.id.etConfirmPassword, "newpass123");
        click(v.findViewById(R.id.btnChangePassword));
        untilToast("Your password was changed");
        // A successful change clears the new-password field.
        assertEquals("", text(v.findViewById(R.id.etNewPassword)));
        assertEquals("true", post("login", "username", user.getString("username"), "password", "newpass123").getString("status"));
        // The old password no longer logs in, so the change reached the server.
        assertEquals("false", post("login", "username", user.getString("username"), "password", "password1").getString("status"));
    }

    @Test
    public void inviteAndEarnShowsTheReferralCodeEarnTextAndQr() throws Exception {
        JSONObject user = newUser();
        String name = user.getString("username");
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_inviteearn, ShareAndInviteFrg.class);
        until("referral code", () -> text(v.findViewById(R.id.txtqrcodeAdsress)).equals("REFERRAL CODE : " + name));
        // A fresh user has referred nobody, hence the 0.
        assertEquals("You have referred 0 users so far. Share your referral code " + name + " to invite more.",
                text(v.findViewById(R.id.referalEarn)));
        // The address the QR image is compared with is read from the server for the same user.
        String address = post("get_current_currency_rate", "user_id", user.getString("user_id"))
                .getJSONObject("address").getString("address");
        assertEquals(address, WalletTest.qr(v.findViewById(R.id.qrImage)));
        click(v.findViewById(R.id.imageCopy));
        assertEquals("Address copied !", toast());
        ClipboardManager clip = (ClipboardManager) md.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the referral-code text shown on the page.
        assertEquals("REFERRAL CODE : " + name, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theOxyTabLoadsTheUsersOxyPage() throws Exception {
        JSONObject user = newUser();
        MainDashboard md = dashboard(user);
        click(md.findViewById(R.id.txtOxy));
        until("oxy page", () -> shown(md) instanceof WebViewFragments);
        WebView web = shown(md).getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AllUrls.oxyWebView + user.getString("user_id"), url);
        // Robolectric's WebView only records the URL it was given, so the page is fetched directly
        // to check its content.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains(user.getString("username")));
        }
        // The Oxy tab's underline is shown and the BTC tab's is hidden.
        assertEquals(View.VISIBLE, md.findViewById(R.id.oxylinebarr).getVisibility());
        assertEquals(View.INVISIBLE, md.findViewById(R.id.btclinebarr).getVisibility());

        // the page's file input gets the file the user picks
        Object chrome = shadowOf(web).getWebChromeClient();
        Uri[] given = {null};
        // Looked up by name on the client's runtime class, since the variable is typed Object;
        // getMethod finds only public methods, inherited ones included.
        Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        // Needed when the declaring class is not public, such as an anonymous class; without it
        // invoke throws IllegalAccessException.
        chooser.setAccessible(true);
        // The lambda plays the page's callback and records the Uri it is handed.
        chooser.invoke(chrome, (ValueCallback<Uri>) file -> given[0] = file);
        Intent asked = shadowOf(md).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(md).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(file));
        // The Uri from the activity result is the one handed to the page's callback.
        assertEquals(file, given[0]);
    }

    /** The view of a KYC pager page. */
    private View page(KycFragment kyc, Class<? extends Fragment> type) throws Exception {
        // Unlike kycPage in the rules tests, this takes the KycFragment itself, so it never opens
        // the drawer.
        final View[] v = new View[1];
        until(type.getSimpleName(), () -> {
            for (Fragment f : kyc.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    private static JSONObject saved(Activity a) throws Exception {
        // Parses the JSON the app keeps under "user_data", the key dashboard writes before the app
        // starts.
        return new JSONObject(new SaveImpPrefrences().reterivePrefrence(a, "user_data"));
    }

    /** Taps the view, chooses "Gallery", and hands back a small PNG's file Uri as the gallery would
     *  (Robolectric's MediaStore.Images.Media.getBitmap does not read it: it gives a 100x100 bitmap). */
    private void pick(MainDashboard md, View view) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // Written before each pick, so the Uri handed back always points at a readable 40x30 PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        click(view);
        android.app.AlertDialog options = dialog(android.app.AlertDialog.class);
        click(options.getButton(DialogInterface.BUTTON_NEGATIVE));
        until("Gallery", () -> !options.isShowing());
        Intent asked = shadowOf(md).getNextStartedActivityForResult().intent;
        // Checks that the negative button really is the gallery choice.
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(md).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
