package com.velvaria;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import adapters.PageAdapter;
import communication.TransparentProgressDialog;
import fragments.BankDetailFragment;
import fragments.DepositWitdraw;
import fragments.KycDetailFrament;
import fragments.KycFragment;
import fragments.PersonalInfoFrg;
import fragments.SettingFrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths under jobs 14-20. */
public class ProfileRulesTest extends AppHost {

    /**
     * A gender saved on the server must come back into the personal page: the female image shows
     * the active mipmap, the male one the inactive one, and submitting carries the saved values on
     * into mapData.
     */
    @Test
    public void aSavedFemaleIsShownAsFemaleAndSentBackAsFemale() throws Exception {
        JSONObject user = newUser();
        String id = user.getString("user_id");
        String pan = upload(id, "pancard"), passport = upload(id, "passport_photo");
        // The KYC is saved straight through the endpoint before the app starts, so the page can
        // only show these values by reading them back.
        post("update_kyc", "user_id", id, "gender", "female", "lname", "Tester", "father_name", "Father",
                "nationality", "Indian", "maritial_status", "married", "pan_card", pan, "passport_photo", passport);
        MainDashboard md = dashboard(user);
        View p = kycPage(md, PersonalInfoFrg.class);
        // Waits until both image views carry the tag "1" before checking images or pressing
        // submit, so the upload checks below cannot fire on a page still loading.
        until("saved documents shown", () -> "1".equals(PersonalInfoFrg.imagePancard.getTag())
                && "1".equals(PersonalInfoFrg.imagePassport.getTag()));
        // getCreatedFromResId names the resource the drawable was built from, so the check
        // compares resource ids, not pixels.
        assertEquals(R.mipmap.active, shadowOf(((ImageView) p.findViewById(R.id.female)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.dactive, shadowOf(((ImageView) p.findViewById(R.id.male)).getDrawable()).getCreatedFromResId());
        click(p.findViewById(R.id.btnValidatSubmit));
        // Page 1 is the address-proof page, by the pager order checked below, so a move there
        // means every personal-page check passed.
        assertEquals(1, KycFragment.viewPager.getCurrentItem());
        // The three values are joined so one failed assertion shows all of them.
        assertEquals("female married " + pan, PersonalInfoFrg.mapData.get("gender") + " "
                + PersonalInfoFrg.mapData.get("maritial_status") + " " + PersonalInfoFrg.mapData.get("pan_card"));
    }

    @Test
    public void kycSubmitIsRefusedUntilEveryDocumentIsUploaded() throws Exception {
        JSONObject user = newUser();
        MainDashboard md = dashboard(user);
        View p = kycPage(md, PersonalInfoFrg.class);
        type(p, R.id.edlastname, "Tester");
        type(p, R.id.spaoucename, "Father");
        type(p, R.id.nationality, "Indian");
        click(p.findViewById(R.id.btnValidatSubmit));
        // With all text fields filled, the first refusal left is the missing pan card image.
        assertEquals("Please upload pan card image !", toast());
        gallery(md, PersonalInfoFrg.imagePancard);
        click(p.findViewById(R.id.btnValidatSubmit));
        // Once only the pan card is uploaded, the message moves on to the passport.
        assertEquals("Please upload passport card image !", toast());
        // A refused submit leaves the pager on page 0.
        assertEquals(0, KycFragment.viewPager.getCurrentItem());

        // Skip moves on without submitting, so the address page can be checked on its own.
        click(p.findViewById(R.id.btnSkip));
        View a = kycPage(md, KycDetailFrament.class);
        type(a, R.id.etResidentAddress, "1 Main Street");
        type(a, R.id.etCity, "Pune");
        type(a, R.id.etState, "MH");
        type(a, R.id.etPostalCode, "411001");
        click(a.findViewById(R.id.btnValidatSubmit));
        assertEquals("Please upload address proof ", toast());
        gallery(md, KycDetailFrament.imgAddressfront);
        // Clears the last toast, so the next assertion can only pass on a toast shown by the
        // second click, not on the one left from the first.
        org.robolectric.shadows.ShadowToast.reset();
        click(a.findViewById(R.id.btnValidatSubmit));
        // Only the front image was picked, and the page still refuses with the same message.
        assertEquals("Please upload address proof ", toast());
    }

    @Test
    public void aCameraImageWiderThan2500IsRefusedAndNotUploaded() throws Exception {
        MainDashboard md = dashboard(newUser());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View v = open(md, R.id.side_depositwith, DepositWitdraw.class);
        // Kept so the end of the test can show that the refused photo left the receipt name
        // unchanged.
        String before = DepositWitdraw.uploadTypeimg;
        // Waits for the progress dialogs of the page's opening requests to close, so the later
        // assertNull speaks only of the refused photo.
        until("requests done", () -> dialog(TransparentProgressDialog.class) == null);
        click(v.findViewById(R.id.btnUpload));
        android.app.AlertDialog options = dialog(android.app.AlertDialog.class);
        // The positive button is the camera choice; gallery() uses the negative one.
        click(options.getButton(DialogInterface.BUTTON_POSITIVE));
        until("Camera", () -> !options.isShowing());
        Intent asked = shadowOf(md).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // 2501 wide is one pixel over the 2500 limit; the height of 2 keeps the width the only
        // thing that can cause the refusal.
        Bitmap photo = Bitmap.createBitmap(2501, 2, Bitmap.Config.ARGB_8888);
        // The photo comes back in the "data" extra, the way an image-capture result returns its
        // bitmap.
        shadowOf(md).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("Image is too large please select another one ", toast());
        // No progress dialog means no upload was started for the refused photo.
        assertNull(dialog(TransparentProgressDialog.class));
        assertEquals(before, DepositWitdraw.uploadTypeimg);
    }

    @Test
    public void changePasswordChecksInOrderAndTheServerRefusesAWrongCurrentPassword() throws Exception {
        JSONObject user = newUser();
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_setting, SettingFrg.class);
        View button = v.findViewById(R.id.btnChangePassword);
        click(button);
        assertEquals("Please enter Current password !", toast());
        type(v, R.id.etCurrentPassword, "wrongpass");
        click(button);
        assertEquals("Please enter New password (at least 8 characters) !", toast());
        // "short12" has seven characters, one under the minimum of 8.
        type(v, R.id.etNewPassword, "short12");
        type(v, R.id.etConfirmPassword, "short12");
        click(button);
        assertEquals("Password must be minimum of 8 characters !", toast());
        // "longer123" has nine characters and passes the length check, but the confirmation still
        // holds "short12", so the mismatch check fires next.
        type(v, R.id.etNewPassword, "longer123");
        click(button);
        assertEquals("Password does not match !", toast());
        type(v, R.id.etConfirmPassword, "longer123");
        click(button);
        untilToast("The old password is wrong");
        assertEquals("longer123", text(v.findViewById(R.id.etNewPassword)));
        // The original password still logs in, so the server's refusal changed nothing.
        assertEquals("true", post("login", "username", user.getString("username"), "password", "password1").getString("status"));
    }

    @Test
    public void depositChecksFieldsInOrderAndKeepsThemWhenTheServerRefuses() throws Exception {
        JSONObject user = newUser();
        // Seeds a deposit with transaction ID UTR9, so the same ID typed later is a duplicate for
        // the server.
        post("deposit_request", "user_id", user.getString("user_id"), "amount", "10", "transactionid", "UTR9", "remark", "");
        MainDashboard md = dashboard(user);
        View v = open(md, R.id.side_depositwith, DepositWitdraw.class);
        View send = v.findViewById(R.id.btnSEND);
        click(send);
        assertEquals("Please enter deposit amount !", toast());
        type(v, R.id.dep_dositamt, "100");
        click(send);
        assertEquals("Please enter Transaction ID !", toast());
        type(v, R.id.dep_transactiondetail, "UTR9");
        click(send);
        assertEquals("Please enter Remarks !", toast());
        type(v, R.id.dep_remarks, "again");
        click(send);
        untilToast("This transaction ID was already used for a deposit");
        // After the server refuses, both fields keep what was typed.
        assertEquals("100 UTR9", text(v.findViewById(R.id.dep_dositamt)) + " " + text(v.findViewById(R.id.dep_transactiondetail)));
    }

    @Test
    public void theKycPagerHasPersonalInfoThenAddressProofThenBankDetails() {
        // The first argument is null; the test only calls getCount and getItem. The order checked
        // here is what the pager-index assertions in the other tests rely on.
        PageAdapter kyc = new PageAdapter(null, 3, "kyc");
        assertEquals(3, kyc.getCount());
        assertTrue(kyc.getItem(0) instanceof PersonalInfoFrg);
        assertTrue(kyc.getItem(1) instanceof KycDetailFrament);
        assertTrue(kyc.getItem(2) instanceof BankDetailFragment);
    }

    /** A document of this type uploaded for the user on the stand-in: its name. */
    private static String upload(String id, String type) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is built in memory and sent base64-encoded in the "image" field, as a form
        // value.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return post("upload_document", "user_id", id, "type", type, "extension", "png",
                "image", Base64.getEncoder().encodeToString(png.toByteArray())).getString("name");
    }

    /** Opens KYC from the drawer if needed; the view of its pager page of this type. */
    private View kycPage(MainDashboard md, Class<? extends Fragment> type) throws Exception {
        // Opens from the drawer only when KYC is not already shown, so a second call in one test
        // keeps the shown KycFragment instead of clicking the drawer row again.
        if (!(shown(md) instanceof KycFragment)) open(md, R.id.side_kyc, KycFragment.class);
        final View[] v = new View[1];
        until(type.getSimpleName(), () -> {
            // The child fragments are read again on every poll, since a pager page's fragment and
            // view can appear only after the pager lays out.
            for (Fragment f : shown(md).getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    /** Taps the image, chooses "Gallery" and hands back a picture; waits for its upload. */
    private void gallery(MainDashboard md, View image) throws Exception {
        click(image);
        android.app.AlertDialog options = dialog(android.app.AlertDialog.class);
        // The negative button is the gallery choice, the one the "Gallery" wait below is named
        // after.
        click(options.getButton(DialogInterface.BUTTON_NEGATIVE));
        until("Gallery", () -> !options.isShowing());
        Intent asked = shadowOf(md).getNextStartedActivityForResult().intent;
        shadowOf(md).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The upload's progress dialog closing is taken as the upload being done.
        until("upload", () -> dialog(TransparentProgressDialog.class) == null);
    }
}
