/*
 * Hosts the main signed-in screen: one activity with a right-side navigation drawer, a toolbar
 * holding two dashboard tabs, and one content container whose fragment is swapped by the dashboard
 * and callTo* methods through frgTransition or frgTransitionforOxy. onCreate wires every drawer
 * and toolbar click, reads the stored user JSON to fill user_id and the drawer header, then shows
 * the main dashboard fragment. Fragments call back into the public helpers here for shared work:
 * getCurrencyRte fetches rates and balances into the views they pass, generateQrCode and
 * addressCopy handle addresses, scanBtc and onActivityResult deliver scan and image results, and
 * saveDetails uploads document images. State is shared through static fields, both here and in
 * PersonalInfoFrg, KycDetailFrament and DepositWitdraw.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import communication.ServerHandler;

import fragments.BuyFragments;
import fragments.DepositWitdraw;
import fragments.KycDetailFrament;
import fragments.KycFragment;
import fragments.MainDashBoardFrg;
import fragments.OrderHistoryFragment;
import fragments.PersonalInfoFrg;
import fragments.ReceiveBtcFrg;
import fragments.SellFragments;
import fragments.SendBtcFrag;
import fragments.SettingFrg;
import fragments.ShareAndInviteFrg;
import fragments.TransactionHistoryFrg;
import fragments.WalletFrgments;
import fragments.WebViewFragments;
import fragments.WithDrawlFrgments;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

public class MainDashboard extends AppCompatActivity {

    // declare variable here
    private DrawerLayout drawer;
    /**
     * Static so fragments and server callbacks can read it without holding this activity. onCreate
     * sets it from the stored user_data JSON, and every request built here sends it as user_id. It
     * stays unset if that JSON cannot be parsed.
     */
    public static String user_id;
    /**
     * Last buy_btc_rate read by getCurrencyRte. It is zero until the first successful response and
     * is overwritten on every response, whatever the mode. Being static, the value outlives this
     * activity instance.
     */
    public static double currentBtcbuyrate=0;
    private ImageView imgBtc,imgOxy;
    private TextView username;
    /**
     * Underline bars under the two toolbar tabs. frgTransition shows the btc bar and hides the oxy
     * bar. frgTransitionforOxy swaps them only when its type is 0, so the visible bar marks the
     * active tab.
     */
    private View oxylinebarr,btclinebarr;
    private LinearLayout toolbar_linear;
    /**
     * dialogLogout is rebuilt on every logout request. dialog1 is read only by animateViewdown,
     * which dismisses it.
     */
    private Dialog dialogLogout,dialog1;
    /**
     * Target field for a QR scan. scanBtc stores the caller's EditText here before launching the
     * scanner. When request code 105 returns, onActivityResult writes the scanned text into it.
     */
    private EditText scanBarcodeEdittext;
    /**
     * Kept as a field so showAppUpdateDialog can dismiss a prompt that is already showing before
     * it builds a new one.
     */
    private AlertDialog appInstallDialog;

    // method on oncreate
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set contentview layout here
        setContentView(R.layout.activity_min_dashboard);
        // Keeps the soft keyboard hidden when the window first takes focus. onResume applies the
        // same mode again each time the activity comes back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initiate and implement navigation drawer her
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A null toolbar is passed, so the toggle only tracks the drawer's state. The drawer is
        // opened by the imgDrawer click listener further down.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainDashboard.this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toggle with the drawer's current open or closed state. The listener
        // only reports changes that happen later.
        toggle.syncState();

        // The drawer's menu rows are wired before any fragment is shown, so every entry works as
        // soon as the screen appears.
        drawerListener();

        // for app version code checker

        if(getIntent().hasExtra("appversion"))
        {
            try {
                // The launching intent may carry the server's version code as a string. Any
                // mismatch with the installed versionCode, higher or lower, opens the update
                // prompt. Text that is not a number throws NumberFormatException, which the catch
                // only logs, so no prompt appears.
                int serverversioncode=Integer.parseInt(getIntent().getStringExtra("appversion"));
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                int versioncode = pInfo.versionCode;

                System.out.println("serverversion======"+serverversioncode+"====="+versioncode);

                if(serverversioncode!=versioncode)
                {
                    showAppUpdateDialog();
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // initiat toolbar item here
        imgBtc=(ImageView)findViewById(R.id.imgBtc);
        imgOxy=(ImageView)findViewById(R.id.imgOxy);
        // The oxy tab starts with its white icon and a hidden underline, because onCreate shows
        // the btc-side main dashboard first.
        imgOxy.setImageResource(R.mipmap.oxywhite);
        oxylinebarr=findViewById(R.id.oxylinebarr);
        btclinebarr=findViewById(R.id.btclinebarr);
        oxylinebarr.setVisibility(View.INVISIBLE);
        toolbar_linear=(LinearLayout)findViewById(R.id.toolbar_linear);
        TextView txtBtc=(TextView) findViewById(R.id.txtBtc);
        TextView txtOxy=(TextView) findViewById(R.id.txtOxy);

        // The icon and the text of each tab, as well as the logo, lead to the same two dashboard
        // methods. oxyDashBoard(0) also moves the underline to the oxy tab.
        imgBtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDashBord();
            }
        });

        imgOxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oxyDashBoard(0);

            }
        });

        txtBtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDashBord();

            }
        });

        txtOxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oxyDashBoard(0);

            }
        });

        findViewById(R.id.imageLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDashBord();
            }
        });


        // for side drawer image open drawer
        ImageView imgDrawer= (ImageView)findViewById(R.id.imgDrawer);
        imgDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is attached to the right edge, so it must be opened with
                // Gravity.RIGHT.
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        try{

            SaveImpPrefrences svP=new SaveImpPrefrences();
            // String concatenation turns a missing preference into the text null, which JSONObject
            // cannot parse. The catch then only logs it, so user_id stays unset, the header stays
            // empty and no fragment is shown.
            String userdata=""+svP.reterivePrefrence(MainDashboard.this,"user_data");
            JSONObject dataObj=new JSONObject(userdata);
            user_id=dataObj.getString("user_id");
            username=(TextView)findViewById(R.id.side_username);
            TextView mobile=(TextView)findViewById(R.id.side_mobile);
            ImageView userimage=(ImageView)findViewById(R.id.side_userimage);
            username.setText(dataObj.getString("username"));
            mobile.setText(dataObj.getString("mobile"));


            // The dashboard is shown before the profile image request starts, so the first screen
            // does not wait on the network. Because the call sits inside the try, it runs only
            // after the name and mobile fields were read.
            mainDashBord();

            // The stored profile_image name is appended to AllUrls.imagePath to form the URL.
            // showImage loads the default picture instead if that load fails.
            showImage(AllUrls.imagePath+dataObj.getString("profile_image"),"profile",userimage);


            userimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar in the drawer opens the KYC fragment, the same screen as
                    // the verification menu entry.
                    callToKycFrg();
                }
            });


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // method on back press
    public void onBackPressed() {
        // Back never pops the fragment back stack here. It always asks whether to exit, and Yes
        // finishes the activity.
        exitApp();
    }

    // lock the drawer closed
    public void loackDrawer()
    {
        // Keeps the drawer closed and stops it opening by swipe, until unlockDrawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    public void unlockDrawer()
    {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    public void callToOrderHistory()
    {
        // Each screen method builds a new fragment instance and hands it to frgTransition. That
        // closes the drawer, animates the toolbar and marks the btc tab as active.
        OrderHistoryFragment orderFrg =new OrderHistoryFragment();
        frgTransition(orderFrg);
    }


    // for wallet balances method
    public void callToWalletBalances()
    {
        WalletFrgments wlfrg=new WalletFrgments();
        frgTransition(wlfrg);
    }

    // for Kyc method
    public void callToKycFrg()
    {
        KycFragment kyc=new KycFragment();
        frgTransition(kyc);

    }

    // Main dashoboard method
    public void mainDashBord()
    {
        // Hiding the keyboard needs the focused view's window token. With no focused view there is
        // nothing to hide, and the check avoids calling through a null view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
        MainDashBoardFrg mainDash=new MainDashBoardFrg();
        frgTransition(mainDash);
    }

    public void callTodepositWithDraw()
    {
        DepositWitdraw dw=new DepositWitdraw();
        frgTransition(dw);
    }

    private void callToProfileFrg()
    {
        KycFragment pf=new KycFragment();
        frgTransition(pf);
    }


    public void callToWithdrawl()
    {
        System.out.println("licked withdraw=====");
        WithDrawlFrgments deposit=new WithDrawlFrgments();
        frgTransition(deposit);
    }

    public void callToSettings()
    {
        SettingFrg settings=new SettingFrg();
        frgTransition(settings);
    }

    public void oxyDashBoard(int type)
    {
        // type is only passed on. frgTransitionforOxy moves the underline to the oxy tab only for
        // 0, so other values change the content without moving the tab marker.
        WebViewFragments oxyfrg=new WebViewFragments();
        Bundle bd=new Bundle();
        bd.putString("report_type","oxyWebview");
        oxyfrg.setArguments(bd);
        frgTransitionforOxy(oxyfrg,type);
    }

    // send btc method here
    public void sendBtc(String ind)
    {
        SendBtcFrag sendBtc=new SendBtcFrag();
        Bundle bd=new Bundle();
        // ind reaches the fragment as the string argument named index. What it means is up to
        // SendBtcFrag.
        bd.putString("index",ind);
        sendBtc.setArguments(bd);
        frgTransition(sendBtc);
    }

    // receive btc method here
    public void receiveBtc()
    {
        ReceiveBtcFrg recBTc=new ReceiveBtcFrg();
        frgTransition(recBTc);
    }

    // for transction history
    public void txnHstory()
    {
        TransactionHistoryFrg txnFrg=new TransactionHistoryFrg();
        frgTransition(txnFrg);
    }


    public void callToBuySell(int index)
    {
        // Only 0 (buy) and 1 (sell) change the screen. Any other index leaves the current fragment
        // in place.
        if(index==0)
        {
            BuyFragments bsfrg=new BuyFragments();
            frgTransition(bsfrg);
        }
        else if(index==1)
        {
            SellFragments bsfrg=new SellFragments();
            frgTransition(bsfrg);
        }
    }

    // for invite earn method
    public void callToInviteEarn()
    {
        ShareAndInviteFrg shreinvite=new ShareAndInviteFrg();
        frgTransition(shreinvite);
    }

    public void callToSellBtc()
    {
        SellFragments bsfrg=new SellFragments();
        frgTransition(bsfrg);
    }

    // for setting all click on drawer layout here
    private void drawerListener()
    {
        // Each menu entry has a row layout and a separate text view. Both get a listener, so a tap
        // on either reaches the same action. The transaction history entries open the order
        // history fragment, and change password opens settings.
        LinearLayout side_hokme=(LinearLayout)findViewById(R.id.side_home);
        LinearLayout side_kyc=(LinearLayout)findViewById(R.id.side_kyc);
        LinearLayout side_logout=(LinearLayout)findViewById(R.id.side_logout);
        LinearLayout side_depositwith=(LinearLayout)findViewById(R.id.side_depositwith);
        LinearLayout side_buysell=(LinearLayout)findViewById(R.id.side_buysell);
        LinearLayout side_withdrawl=(LinearLayout)findViewById(R.id.side_withdrawl);
        LinearLayout side_sellbtc=(LinearLayout)findViewById(R.id.side_sellbtc);
        LinearLayout side_transactionhitorty=(LinearLayout)findViewById(R.id.side_transactionhitorty);
        LinearLayout side_setting=(LinearLayout)findViewById(R.id.side_setting);
        LinearLayout side_inviteEarn=(LinearLayout)findViewById(R.id.side_inviteearn);

        side_hokme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDashBord();
            }
        });
        side_kyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToKycFrg();
            }
        });
        side_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForLogout();
            }
        });
        side_depositwith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTodepositWithDraw();
            }
        });

        side_buysell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToBuySell(0);
            }
        });
        side_sellbtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToSellBtc();
            }
        });


        side_withdrawl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToWithdrawl();
            }
        });
        side_transactionhitorty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToOrderHistory();
            }
        });

        side_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToSettings();
            }
        });
        side_inviteEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToInviteEarn();
            }
        });


        //===================================== for tormenu txt ===================================================

        TextView side_txt_home=(TextView)findViewById(R.id.side_txt_home);
        TextView side_txt_verification=(TextView)findViewById(R.id.side_txt_verification);
        TextView side_txt_buybtc=(TextView)findViewById(R.id.side_txt_buybtc);
        TextView side_txt_sellbtc=(TextView)findViewById(R.id.side_txt_sellbtc);
        TextView side_txt_withdraw=(TextView)findViewById(R.id.side_txt_withdraw);
        TextView side_txt_deposit=(TextView)findViewById(R.id.side_txt_deposit);
        TextView side_txt_changepassword=(TextView)findViewById(R.id.side_txt_changepassword);
        TextView side_txt_logout=(TextView)findViewById(R.id.side_txt_logout);
        TextView side_txt_inviteearn=(TextView)findViewById(R.id.side_txt_inviteearn);
        TextView side_txt_orderhistory=(TextView)findViewById(R.id.side_txt_orderhistory);

        side_txt_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDashBord();
            }
        });
        side_txt_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToKycFrg();
            }
        });
        side_txt_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTodepositWithDraw();
            }
        });
        side_txt_buybtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToBuySell(0);
            }
        });

        side_txt_sellbtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToSellBtc();
            }
        });
        side_txt_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToWithdrawl();
            }
        });
        // This replaces the listener set earlier on the same row with one that does the same
        // thing, since a view keeps only its last click listener.
        side_transactionhitorty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToOrderHistory();
            }
        });
        side_txt_inviteearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToInviteEarn();
            }
        });
        side_txt_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToSettings();
            }
        });
        side_txt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForLogout();
            }
        });
        side_txt_orderhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToOrderHistory();
            }
        });

    }


    // method on activity result: handles picked/captured images and QR scan results
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Request code 0 takes a camera thumbnail, 1 takes a picked image by its URI, and 105 is
        // the QR scan started by scanBtc. For 0 and 1 the bitmap is shown in the form view chosen
        // by PersonalInfoFrg.uploadType and, when within the size limit, uploaded through
        // saveDetails.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Bitmap bmap=null;


        // Image results are read only when an intent came back. Without one, bmap stays null and
        // nothing is displayed or uploaded.
        if(imageReturnedIntent!=null)
        {
            switch(requestCode) {

                case 0:
                    {
                        // The camera delivers its small preview bitmap as the extra named data,
                        // and that same extra becomes bmap.
                        Bitmap thumbnail = (Bitmap) imageReturnedIntent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        bmap=(Bitmap) imageReturnedIntent.getExtras().get("data");

                    }
                    break;
                case 1:

                    // A picked image is loaded at full size from its content URI and then scaled
                    // with maxSize set to half its width. Example: 4000x3000 becomes 2000x1500,
                    // and 3000x4000 becomes 1125x1500. If loading fails, the error is logged and
                    // bmap stays null.
                    if (resultCode == RESULT_OK) {

                        try {

                            Uri selectedimg   = imageReturnedIntent.getData();
                            bmap= MediaStore.Images.Media.getBitmap(getContentResolver(), selectedimg);
                            bmap=getResizedBitmap(bmap,bmap.getWidth()/2);

                        } catch (Exception e) {
                            System.out.println("Exception during conversion--"+e.getMessage());
                        }
                    }
                    break;

            }


        if(bmap!=null)
        {
            // uploadType is a static field set by the fragment that started the picker, and it
            // picks which preview gets the image. The tag 1 marks that preview as holding a newly
            // chosen image. A type that matches none of these branches still reaches the upload
            // below.
            if(PersonalInfoFrg.uploadType.equals("pancard"))
            {
                PersonalInfoFrg.imagePancard.setImageBitmap(bmap);
                PersonalInfoFrg.imagePancard.setTag("1");
            }
            else if(PersonalInfoFrg.uploadType.equals("passport_photo"))
            {
                PersonalInfoFrg.imagePassport.setImageBitmap(bmap);
                PersonalInfoFrg.imagePassport.setTag("1");
            }
            else if(PersonalInfoFrg.uploadType.equals("profile_pic"))
            {
                PersonalInfoFrg.img_profile.setImageBitmap(bmap);
                PersonalInfoFrg.img_profile.setTag("1");
            }


            else if(PersonalInfoFrg.uploadType.equals("address_proof_front"))
            {
                KycDetailFrament.imgAddressfront.setImageBitmap(bmap);
                KycDetailFrament.imgAddressfront.setTag("1");
            }
            else if(PersonalInfoFrg.uploadType.equals("address_proof_back"))
            {
                KycDetailFrament.imgAddressback.setImageBitmap(bmap);
                KycDetailFrament.imgAddressback.setTag("1");
            }

            System.out.println("image size ongoing=="+bmap.getHeight()+"==="+bmap.getWidth());

            try {

                System.out.println("image size after=="+bmap.getHeight()+"==="+bmap.getWidth());

                // only upload images up to 2500x2500 pixels
                if(bmap.getWidth()<=2500 && bmap.getHeight()<=2500)
                {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value has no effect. The bytes are turned
                    // into Base64 text so they can travel as an ordinary string field, and
                    // Base64.DEFAULT wraps that text with newlines.
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream .toByteArray();
                    saveDetails(Base64.encodeToString(byteArray, Base64.DEFAULT));
                }
                else
                {
                    Toast.makeText(MainDashboard.this,"Image is too large please select another one ",Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e)
            {
                Toast.makeText(MainDashboard.this,""+e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

        }

        // This check sits outside the intent null check. With RESULT_OK the scanner puts the
        // decoded text in SCAN_RESULT, and concatenation writes null as text if that extra is
        // absent.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            String contents = imageReturnedIntent.getStringExtra("SCAN_RESULT");
            scanBarcodeEdittext.setText(""+contents);

        }

    }

    // for getting resize bitmap code here
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        // Scales so the longer side equals maxSize while keeping the aspect ratio; the int cast
        // truncates the shorter side. Example: 4000x3000 with maxSize 2000 gives ratio 1.333, so
        // 2000x1500. A square image takes the else branch and becomes maxSize on both sides. As
        // onActivityResult calls it, with half the width, it always shrinks.
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    // method for post image to server
    private void saveDetails(String buffer)
    {
        // The request sends the Base64 image together with the user id, a fixed png extension and
        // the current uploadType. On success, the server's name field is stored in the static
        // field that matches the type, where the owning fragment reads it.
        Map<String, String> m1 = new HashMap<String, String>();
        m1.put("user_id",user_id);
        m1.put("image",buffer);
        m1.put("extension", "png");
        m1.put("type",PersonalInfoFrg.uploadType);

        if(AllUrls.hnd == null){
            AllUrls.hnd = new ServerHandler();
        }

        // The callback receives the raw response text. getString returns both a string and a
        // boolean status as text, so either form of true passes the check below.
        Splashscreen.hnd.sendToServer(MainDashboard.this, AllUrls.upload_document_post, m1, 0, new CallBack() {
            public void getRespone(String data, ArrayList<Object> respons) {
                try
                {
                    JSONObject obj=new JSONObject(data);
                    if(obj.getString("status").equals("true"))
                    {
                        if(PersonalInfoFrg.uploadType.equals("pancard"))
                        {
                            PersonalInfoFrg.strpancard=obj.getString("name");
                        }
                        else if(PersonalInfoFrg.uploadType.equals("passport_photo"))
                        {
                            PersonalInfoFrg.strpassort=obj.getString("name");
                        }
                        else
                        if(PersonalInfoFrg.uploadType.equals("profile_pic"))
                        {
                            PersonalInfoFrg.strProfile=obj.getString("name");
                        }
                        else
                        if(PersonalInfoFrg.uploadType.equals("address_proof_front"))
                        {
                            KycDetailFrament.strImagefrnt = obj.getString("name");
                        }
                        else
                        if(PersonalInfoFrg.uploadType.equals("address_proof_back"))
                        {
                            KycDetailFrament.strImageBack = obj.getString("name");
                        }
                        else if(DepositWitdraw.uploadType.equals("deposit"))
                        {
                            DepositWitdraw.uploadTypeimg=obj.getString("name");
                        }

                    }
                    else
                    {
                        // A status other than true only shows a toast, so no file name is stored.
                        // A response that is not JSON, or that lacks status, is logged by the
                        // catch with no message to the user.
                        Toast.makeText(MainDashboard.this,"Some technical accured !",Toast.LENGTH_LONG).show();
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    // for drawer logout method here
    private void showAlertForLogout()
    {
        // The drawer is closed first so the confirmation covers the content. Any older dialog
        // still showing is dismissed, so only one exists at a time.
        drawer.closeDrawers();

        if(dialogLogout!=null && dialogLogout.isShowing())
            dialogLogout.dismiss();

        dialogLogout = new Dialog(MainDashboard.this);
        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLogout.setContentView(R.layout.logout_layout);
        WindowManager.LayoutParams lp= new WindowManager.LayoutParams();

        Window window = dialogLogout.getWindow();
        lp.copyFrom(window.getAttributes());

        // The dialog is not cancelable, so Back and taps outside do nothing; only the yes and no
        // buttons close it. The window is stretched to full size with a transparent background, so
        // only the layout's own card is visible.
        dialogLogout.setCancelable(false);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialogLogout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLogout.show();

        // setAnimation attaches the zoom to the card that has just been shown, and it plays on the
        // card's next draw.
        animateRoundZoom(dialogLogout.findViewById(R.id.logoutlinear));



        dialogLogout.findViewById(R.id.logoutno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLogout.dismiss();
            }
        });

        dialogLogout.findViewById(R.id.logoutyes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLogout.dismiss();
                calltologout();
            }
        });




    }

    private void calltologout()
    {
        try {

            SharedPreferences sharedPreferences =getSharedPreferences("velvaria", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Every key in this preferences file is cleared. commit writes that change
            // synchronously before the activities are closed.
            editor.clear();
            editor.commit();
            editor.apply();

            // finishAffinity closes this activity and those below it in the task that share its
            // affinity. Back from the new splash screen then cannot return to a signed-in screen.
            finishAffinity();
            Intent i = new Intent(MainDashboard.this, Splashscreen.class);
            startActivity(i);

        }catch (Exception e)
        {
            System.out.println("exception===logout=>"+e.getMessage());
        }
    }


    // show image here; if the path is empty or loading fails, set the default image
    private void showImage(String path, String type, final ImageView imageView)
    {

        try
        {
            // An empty path loads the bundled default picture. Any other path is loaded by Picasso
            // in the background, and the onError callback swaps in the same default. A null path
            // throws at equals, and the catch leaves the view unchanged.
            if (path.equals("") )
            {
                Picasso.with(this).load(R.mipmap.profilepicture).into(imageView);
                System.out.println("inside if");

            } else
            {
                Picasso.with(this).load(path).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        Picasso.with(MainDashboard.this).load(R.mipmap.profilepicture).into(imageView);
                    }
                });
            }
        }
        catch(Exception e)
        {
            System.out.println("Inide exception   ==="+e.getMessage());
        }
    }

    public double roundOff(String data)
    {
        // Rounds to two decimals with Math.round, then formats with at most four fraction digits
        // and parses the result back. Example: "0.123456" becomes 0.12, and "1234.5" stays 1234.5.
        // Null input gives 0.0, and text that is not a number throws NumberFormatException to the
        // caller. The format writes a point in every locale, so parseDouble can read it back.
        double finalvalue=0.0;
        if(data !=null)
        {

            Double d=Double.parseDouble(data);
            double dval = Math.round(d * 100.0) / 100.0;
            DecimalFormat formatter = new DecimalFormat("#############.####", DecimalFormatSymbols.getInstance(Locale.US));
            try
            {
                System.out.println("formatter value===="+formatter.format(dval));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finalvalue=Double.parseDouble(formatter.format(dval));

        }
        return finalvalue;
    }

    public String roundOffnew(String data)
    {
        // Same rounding as roundOff, but the formatted text is returned, so whole values lose
        // their fraction. Example: "2.0" gives "2" and "5.678" gives "5.68". Null input gives the
        // string 0.
        String finalvalue="0";
        if(data !=null)
        {

            Double d=Double.parseDouble(data);
            double dval = Math.round(d * 100.0) / 100.0;
            DecimalFormat formatter = new DecimalFormat("#############.####");
            try
            {
                System.out.println("formatter value===="+formatter.format(dval));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finalvalue=formatter.format(dval);

        }
        return finalvalue;
    }

    // for address copy method here
    public void addressCopy(TextView qrcodeaddress1)
    {
        // The toast is shown before the copy runs. The view's current text goes to the primary
        // clipboard as plain text with the label data.
        Toast.makeText(MainDashboard.this,"Address copied !",Toast.LENGTH_LONG).show();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", qrcodeaddress1.getText());
        clipboard.setPrimaryClip(clip);
    }

    // for generate QR Code
    public void generateQrCode(String address, ImageView qrImg)
    {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Encodes the text as a QR matrix requested at 150 by 150, then paints each cell black
            // or white into an RGB_565 bitmap of the matrix's own size. Encoding errors, such as
            // empty contents, are caught and leave the image view unchanged.
            BitMatrix bitMatrix = writer.encode(address, BarcodeFormat.QR_CODE, 150, 150);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.parseColor("#ffffff"));
                }
            }
            qrImg.setImageBitmap(bmp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // for animate view
    public   void animateView(View animateview)
    {
        // setFillAfter keeps the view at the animation's end state once it finishes. setAnimation
        // only attaches the animation, which starts when the view is next drawn.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialogup);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        animateview.setAnimation(anim);
    }




    public void animateRoundZoom(View animateview)
    {
        // Same set-up as animateView but with the zoom-and-rotate animation. showAlertForLogout
        // uses it on the logout card.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomandrotation);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        animateview.setAnimation(anim);
    }




    // for animate view down
    private void animateViewdown()
    {
        // dialog1 is dismissed right after the down animation is attached to its layout, so the
        // dialog closes without waiting for the animation to play.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialogdown);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        RelativeLayout relative=(RelativeLayout) dialog1.findViewById(R.id.mainrelatve);
        relative.setAnimation(anim);
        dialog1.dismiss();

    }

    // for circular  rotation
    public  void circularAnimation(View animateview)
    {
        // Turns the view half a turn about its own centre over 700 ms at constant speed.
        // Fill-after is not set, so the view returns to its starting angle when the animation
        // ends.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        animateview.startAnimation(rotate);
    }

    // for get current currency rate
    public  void getCurrencyRte(final TextView txtAddress, final TextView mybtcAmt, final TextView totalruppes,final ImageView imageviewQr, final int mode, final EditText receivingAddress)
    {
        // One request returns the rates, the user's address and balance, the balances and the
        // fees. mode picks which of the passed views are filled, so views a mode never touches
        // may be null. Modes: 0 address, balance, INR value, receiving field and QR; 1 balance and
        // INR value; 2 and 10 address and QR; 3 address, balance and send fee; 4 INR balance; 5
        // and 7 balance; 6 INR balance, buy rate and buy fee; 8 BTC balance, sell rate and fee; 9
        // referral code, earn text and QR.
        Map<String, String> m1 = new HashMap<String, String>();
        m1.put("user_id",user_id);

        if(AllUrls.hnd == null)
        {
            AllUrls.hnd = new ServerHandler();
        }
        Splashscreen.hnd.sendToServer(MainDashboard.this, AllUrls.get_current_currency_rate, m1, 0, new CallBack() {
            public void getRespone(String data, ArrayList<Object> respons) {
                try
                {

                    JSONObject obj=new JSONObject(data);
                    if(obj.getString("status").equals("true"))
                    {
                        JSONObject bsObj=obj.getJSONObject("buy_sell_rates");
                        JSONObject addressObj=obj.getJSONObject("address");

                        double myBtc=Double.parseDouble(addressObj.getString("balance"));

                        currentBtcbuyrate=Double.parseDouble(bsObj.getString("buy_btc_rate"));

                        // The INR value is balance times buy rate, rounded to two decimals.
                        // Example: 0.015 BTC at 2000000 gives 30000.0, and setText shows it as
                        // 30000.0.
                        double amtInInr=myBtc*currentBtcbuyrate;

                        amtInInr=roundOff(amtInInr+"");

                        // At most one mode runs. 10 is tested by a separate if, but no value can
                        // match both 10 and an earlier branch.
                        if(mode==0)
                        {
                            txtAddress.setText(""+addressObj.getString("address"));

                            mybtcAmt.setText(addressObj.getString("balance"));
                            totalruppes.setText(""+amtInInr);

                            // Only mode 0 checks receivingAddress for null. Modes 3, 6 and 8 write
                            // to it directly, so callers using those modes must pass a real field.
                            if(receivingAddress !=null)
                                receivingAddress.setText(""+addressObj.getString("address"));
                            generateQrCode(""+addressObj.getString("address"),imageviewQr);
                        }
                        else if(mode==1)
                        {
                            mybtcAmt.setText(addressObj.getString("balance"));
                            totalruppes.setText(""+amtInInr);
                        }
                        else if(mode==2)
                        {
                            txtAddress.setText(""+addressObj.getString("address"));
                            generateQrCode(""+addressObj.getString("address"),imageviewQr);
                        }

                        else if(mode==3)
                        {
                            txtAddress.setText(""+addressObj.getString("address"));
                            mybtcAmt.setText("BTC :"+addressObj.getString("balance"));
                            receivingAddress.setText("Estimated Fee :"+obj.getString("send_fee"));
                            // The tag keeps the raw fee string, so callers can read the number
                            // without parsing the label text.
                            receivingAddress.setTag(obj.getString("send_fee"));

                        }
                        else if(mode==4)
                        {
                            JSONObject balances=obj.getJSONObject("balances");
                            mybtcAmt.setText(getResources().getString(R.string.Rs)+" "+roundOffnew(balances.getString("INR")));
                        }
                        else if(mode==5)
                        {
                            System.out.println("get btc balance============"+addressObj.getString("balance"));
                            mybtcAmt.setText(addressObj.getString("balance"));
                        }
                        else if(mode==6)
                        {
                            JSONObject balances=obj.getJSONObject("balances");
                            mybtcAmt.setText(getResources().getString(R.string.Rs)+" "+roundOffnew(balances.getString("INR")));
                            txtAddress.setText("1 BTC = "+getResources().getString(R.string.Rs)+"  "+roundOffnew(bsObj.getString("buy_btc_rate")));
                            receivingAddress.setText("Estimated Fee :"+obj.getString("buy_fee")+" %");
                            receivingAddress.setTag(obj.getString("buy_fee"));
                        }
                        else if(mode==8)
                        {
                            JSONObject dataBalances=obj.getJSONObject("balances");
                            mybtcAmt.setText("BTC "+roundOffnew(dataBalances.getString("BTC")));
                            txtAddress.setText("1 BTC = "+getResources().getString(R.string.Rs)+"  "+roundOffnew(bsObj.getString("sell_btc_rate")));
                            receivingAddress.setText("Fee Charges :"+obj.getString("buy_fee")+" %");
                            receivingAddress.setTag(obj.getString("buy_fee"));
                        }
                        else if(mode==7)
                        {
                            mybtcAmt.setText(addressObj.getString("balance"));
                        }
                        else if(mode==9)
                        {
                            // The referral code shown is the username text the drawer header
                            // received in onCreate, so this mode needs that set-up to have
                            // succeeded.
                            txtAddress.setText("REFERRAL CODE : "+username.getText());
                            mybtcAmt.setText(obj.getString("earn_text"));
                            generateQrCode(""+addressObj.getString("address"),imageviewQr);
                        }
                        if(mode==10)
                        {
                            txtAddress.setText(""+addressObj.getString("address"));
                            generateQrCode(""+addressObj.getString("address"),imageviewQr);
                        }
                    }

                } catch(Exception e)
                {
                    // Any parse error, missing key or null view in the chosen mode ends here and
                    // is only logged. Fields set before the failure keep their new values, and the
                    // rest keep their old ones.
                    e.printStackTrace();
                }
            }
        });
    }


    // for share dialog open method here. it move to share on social media
    public void openShareDialog(String text)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Velvaria");
            String sAux = text+"\n\n";
            // The store link's referrer value is the current drawer username text. Any failure,
            // including an unset username view, is caught silently, and the chooser is not opened.
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.velvaria&referrer=utm_source="+username.getText().toString();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e)
        {
        }
    }

    // for sharing my btc address
    public void openShareMyAddress(String text)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Velvaria");
            // The shared text is a fixed heading followed by the address string passed in.
            // Failures are swallowed just as in openShareDialog.
            String sAux = "Velvaria \n My BTC address  \n\n";
            sAux = sAux +text;
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e)
        {
        }
    }

    // for highlighting the selected bottom tab
    public void bottomView(View v, int index)
    {

        // Collects the three bottom tabs (send, receive, transactions) in that fixed order, so
        // index 0, 1 and 2 match them. A non-null v searches inside that fragment view; null
        // searches the activity's own layout.
        ArrayList<ImageView> imgAr=new ArrayList<>();
        ArrayList<TextView>txtAr=new ArrayList<>();

        if(v !=null)
        {

            imgAr.add((ImageView)v.findViewById(R.id.tab_sendimg));
            imgAr.add((ImageView)v.findViewById(R.id.tab_recimg));
            imgAr.add((ImageView)v.findViewById(R.id.tab_txnimg));

            txtAr.add((TextView)v.findViewById(R.id.tab_sendtxt));
            txtAr.add((TextView)v.findViewById(R.id.tab_rectxt));
            txtAr.add((TextView)v.findViewById(R.id.tab_txntxt));


            changeImageColor("#ffffff", "#7c868d", imgAr, txtAr, index);
        }
        else
        {
            imgAr.add((ImageView)findViewById(R.id.tab_sendimg));
            imgAr.add((ImageView)findViewById(R.id.tab_recimg));
            imgAr.add((ImageView)findViewById(R.id.tab_txnimg));

            txtAr.add((TextView)findViewById(R.id.tab_sendtxt));
            txtAr.add((TextView)findViewById(R.id.tab_rectxt));
            txtAr.add((TextView)findViewById(R.id.tab_txntxt));

            changeImageColor("#ffffff", "#7c868d", imgAr, txtAr, index);
        }


    }

    private void changeImageColor(String defcolorcode, String selectedColorcode, ArrayList<ImageView> imgAr, ArrayList<TextView>txtAr, int selected)
    {
        // Every label is first reset to the default colour. Only the tab at position selected then
        // gets the selected colour and its grey icon, and the other icons are not changed. An
        // index outside 0 to 2 leaves all labels in the default colour.
        for(int x=0; x<imgAr.size(); x++)
        {
            txtAr.get(x).setTextColor(Color.parseColor(defcolorcode));
            if(selected==0 && x==0)
            {

                txtAr.get(x).setTextColor(Color.parseColor(selectedColorcode));
                imgAr.get(x).setImageResource(R.mipmap.greysend);

            }
            else if(selected==1 && x== 1)
            {
                txtAr.get(x).setTextColor(Color.parseColor(selectedColorcode));
                imgAr.get(x).setImageResource(R.mipmap.greyrec);
            }

            else if(selected==2  && x==2)
            {
                txtAr.get(x).setTextColor(Color.parseColor(selectedColorcode));
                imgAr.get(x).setImageResource(R.mipmap.greytrasaction);
            }

        }
    }


    // for scan bar code here
    public void scanBtc(EditText edtView)
    {
        try {

            // The target field is stored before launching so onActivityResult can fill it. If no
            // installed app handles the scan action, startActivityForResult throws
            // ActivityNotFoundException, and the catch opens the scanner app's store page instead.
            scanBarcodeEdittext=edtView;
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 105);
        } catch (Exception e)
        {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }
    }



    // frg transator code here
    private void frgTransition(Fragment frg)
    {
        // Animates the toolbar, closes the drawer, then replaces the content container's fragment
        // and adds the change to the back stack. The btc underline is shown for every screen that
        // goes through here. onBackPressed never pops these entries.
        toolBarAnimation();
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enterfrg, R.anim.exitfrg);
        transaction.replace(R.id.content_min_dashboard, frg);
        transaction.addToBackStack(null);
        transaction.commit();
        oxylinebarr.setVisibility(View.INVISIBLE);
        btclinebarr.setVisibility(View.VISIBLE);
    }

    private void frgTransitionforOxy(Fragment frg,int x)
    {
        // Same replace and back-stack step as frgTransition, but without the toolbar animation.
        // The underline moves to the oxy tab only when x is 0.
        drawer.closeDrawers();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enterfrg, R.anim.exitfrg);
        transaction.replace(R.id.content_min_dashboard, frg);
        transaction.addToBackStack(null);
        transaction.commit();
        if(x==0)
        {
            oxylinebarr.setVisibility(View.VISIBLE);
            btclinebarr.setVisibility(View.INVISIBLE);
        }
    }



    // for toolbar animation method
    private void toolBarAnimation()
    {
        // Slides the toolbar row in from the right on every frgTransition. Fill-after keeps the
        // row at its final position.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        toolbar_linear.setAnimation(anim);
    }


    // for exit from app here
    private void exitApp()
    {
        // Yes calls finish, which closes only this activity, and then dismisses the dialog while
        // the window still exists. No simply dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(MainDashboard.this).create();
        alertDialog.setTitle("Velvaria");
        alertDialog.setMessage("Do you want to exit !");

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        // Button colours are set after show() because AlertDialog creates its buttons only then;
        // before that, getButton returns null.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
    }





    // for app update dialogs

    private void showAppUpdateDialog()
    {
        // Any prompt still showing is dismissed first, so repeated version checks never stack
        // dialogs.
        if(appInstallDialog!=null && appInstallDialog.isShowing())
            appInstallDialog.dismiss();
        appInstallDialog = new AlertDialog.Builder(MainDashboard.this).create();
        appInstallDialog.setTitle("Velvaria");
        appInstallDialog.setMessage("New app version found,Please update it !");

        // Setting OK Button
        appInstallDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update Now",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        appInstallDialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velvaria&hl=en"));
                        // The store page opens in an external viewer. Not Now only closes the
                        // prompt, so the app keeps running on the installed version.
                        startActivity(i);
                    }
                });

        appInstallDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                appInstallDialog.dismiss();
            }
        });
        appInstallDialog.show();

        appInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
        appInstallDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The hidden-keyboard mode is applied again on each return to the activity, so the
        // keyboard stays closed when the screen comes back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
