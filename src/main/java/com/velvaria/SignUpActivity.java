/*
 * Runs the sign-up screen: it checks the registration form, makes the user read and accept the
 * terms and then the privacy policy in a full-screen WebView dialog, and posts the details to the
 * signup endpoint through the shared Splashscreen.hnd handler. A reply whose status is "false"
 * shows its message as a toast. Any other reply opens a dialog that can't be cancelled, whose OK
 * button moves on to LoginActivity. The webview and dialog1 fields are shared by
 * showTermsAndCondition and loadNetWork, so a page can only be loaded after the dialog that owns
 * the WebView has been built. onStart and onStop bracket an App Indexing view action on a
 * GoogleApiClient.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import communication.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import validation.Validation;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener
{

    private EditText etFullName, etEMailID, etMobile, etPassword, etConfirmPAssword,etRefferal;
    private TextView txtSignIn;
    private Button signup_button;
    /**
     * Its tag holds the acceptance state as a string: "0" means not accepted and "1" means
     * accepted; the sign-up check in onClick reads this tag.
     */
    private ImageView termcheck;
    private Validation vd;
    private Dialog alertDialogMsg;
    /**
     * Reassigned each time the terms dialog is built, so loadNetWork always drives the WebView of
     * the most recently shown dialog.
     */
    private WebView webview;
    private Dialog dialog1;
    public static TextView textMobile;
    private Dialog progressBar;
    private GoogleApiClient client;
    /**
     * Counts Accept presses in the terms flow: it is 0 while the terms are showing and 1 once the
     * privacy policy has been opened, which stops a third dialog.
     */
    int count=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().hide();
        // Keeps the soft keyboard closed when the screen opens, even though init gives the name
        // field focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        customizActionBar();
        vd = new Validation(this);
        init();
        // Only built here; the connection is opened in onStart and closed in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void init()
    {
        signup_button=(Button)findViewById(R.id.signup_button);
        txtSignIn=(TextView)findViewById(R.id.txtSignIn);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEMailID = (EditText) findViewById(R.id.etEMailID);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPAssword=(EditText)findViewById(R.id.etConfirmPAssword);
        etRefferal=(EditText)findViewById(R.id.etRefferal);
        etFullName.requestFocus();
        // A stored referral of "0" is treated as none, so the field stays empty; any other value
        // is pre-filled as the sponsor.
        if(!InstallReferrerReceiver.myReferral.equals("0"))
            etRefferal.setText(InstallReferrerReceiver.myReferral);

        TextView iacceptterms=(TextView)findViewById(R.id.iacceptterms);
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iacceptterms.setText(Html.fromHtml("I agree to our <u>Terms and Conditions</u> and <u>Anti-Spam Policy.</u>" ,Html.FROM_HTML_MODE_LEGACY));
        } else {
            iacceptterms.setText(Html.fromHtml("I agree to our <u>Terms and Conditions</u> and <u>Anti-Spam Policy.</u>"));
        }
        txtSignIn.setOnClickListener(this);
        signup_button.setOnClickListener(this);
        termcheck = (ImageView) findViewById(R.id.termcheck);
        termcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView v1 = (ImageView) v;
                // Checking the box opens the terms dialog at once, and that dialog can still reset
                // the box if the user refuses; unchecking needs no dialog.
                if (v1.getTag().toString().equals("0")) {
                    termcheck.setImageResource(R.mipmap.terms);
                    termcheck.setTag("1");
                    showTermsAndCondition(0,"Terms And Conditions");
                } else {
                    termcheck.setImageResource(R.mipmap.unckeckcircle);
                    termcheck.setTag("0");
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Checks run in order and stop at the first failure, so only one message shows at a time.
        // Name, e-mail and password messages come from Validation; the others are toasts.
        if(v==signup_button)
        {
            System.out.println("herererreee");
            if(!vd.checkNullString(etFullName))
                return;
            if(!vd.checkEmail(etEMailID))
                return;
             if(etMobile.getText().length()<=0)
             {
                 Toast.makeText(this, "Please enter valid mobile number !", Toast.LENGTH_LONG).show();
                 return;
             }
             if(!vd.checkNullString(etPassword))
                 return;
            // The length check uses the trimmed text that is sent, e.g. "abc" (3 chars) is
            // rejected here before the match check runs.
            if(etPassword.getText().toString().trim().length()<8)
            {
                Toast.makeText(this, "Password must be minimum of 8 characters !", Toast.LENGTH_LONG).show();
                return;
            }
            if(!etPassword.getText().toString().equals(etConfirmPAssword.getText().toString()))
            {
                Toast.makeText(this, "Password does not match !", Toast.LENGTH_LONG).show();
                return;
            }
            // The tag is an Object, but equals compares it with the String "0" that the toggle and
            // the Deny button store.
            if(termcheck.getTag().equals("0"))
            {
                Toast.makeText(this, "Please accept terms and conditions !", Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
                saveDetail();
            }
        }
        // Finishing after the start means Back from the login screen doesn't return to sign-up.
        if(v==txtSignIn)
        {
            Intent in=new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Name and password are trimmed; mobile, e-mail and sponsor are sent as typed. The referral
     * key is spelled "sponser" as the server expects it.
     */
    private void saveDetail()
    {
        Map<String,String>m1=new HashMap<>();
        m1.put("name",etFullName.getText().toString().trim());
        m1.put("password",etPassword.getText().toString().trim());
        m1.put("mobile",""+etMobile.getText());
        m1.put("email",""+etEMailID.getText());
        m1.put("sponser",""+etRefferal.getText());
        // Request code 0 goes to the shared handler, whose reply comes back through the CallBack.
        Splashscreen.hnd.sendToServer(this, AllUrls.signup,m1, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
               try
               {
                   JSONObject obj = new JSONObject(data);
                   // Only a status of "false" (in any case) counts as a failure; any other value,
                   // including a missing msg-free success, goes to the success dialog.
                   if(obj.getString("status").equalsIgnoreCase("false"))
                   {
                       Toast.makeText(SignUpActivity.this,""+obj.get("msg"),Toast.LENGTH_LONG).show();
                       return;
                   }
                   else
                   {
                       showAlert(obj.getString("msg"));
                   }
                   }
               catch (Exception e)
               {
                   e.printStackTrace();
                   Toast.makeText(SignUpActivity.this, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();
               }
            }
        });
    }

    /**
     * Shows the server's message in a dialog that can't be cancelled. Its only button always opens
     * LoginActivity and finishes this screen, so this is used for outcomes that should leave
     * sign-up.
     */
    private void showAlert(String msg)
    {
        // Dismisses any earlier message first so two of these dialogs never stack.
        if (alertDialogMsg != null && alertDialogMsg.isShowing()) {
            alertDialogMsg.dismiss();
        }
        alertDialogMsg = new Dialog(this);
        alertDialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogMsg.setContentView(R.layout.alertdialogforsignup);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialogMsg.getWindow();
        lp.copyFrom(window.getAttributes());
        alertDialogMsg.setCancelable(false);
        // The layout params are copied from the window and then widened, so the dialog fills the
        // screen width and is as tall as its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialogMsg.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogMsg.show();
        // The views are looked up after show(); they exist once setContentView has run on the
        // dialog.
        TextView txtMsg = (TextView) alertDialogMsg.findViewById(R.id.msg);
        txtMsg.setText(""+msg);
        final TextView okbtn = (TextView) alertDialogMsg.findViewById(R.id.okbtn);
        okbtn.setText("OK");
        final TextView canelbtn = (TextView) alertDialogMsg.findViewById(R.id.canelbtn);
        // The cancel button is hidden, so OK is the only way out.
        canelbtn.setVisibility(View.GONE);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogMsg.dismiss();
                Intent i=new Intent(SignUpActivity.this,LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * Loads url into the WebView last assigned by showTermsAndCondition, with JavaScript on and a
     * cancellable progress dialog over it until the page has finished.
     */
    private void loadNetWork(String url) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // A loader still showing for the previous page is closed first, so two never stack.
        if (progressBar != null && progressBar.isShowing())
            progressBar.dismiss();
        progressBar = new TransparentProgressDialog(this, R.mipmap.applogo, 100, 100);
        progressBar.show();
        progressBar.setCancelable(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                System.out.println("inside progres====="+progress);

            }
        });
        webview.setWebViewClient(new WebViewClient() {

            // Returning true after loading the link in the same view keeps navigation inside the
            // dialog instead of handing it to a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.dismiss();
            }

            // On a load error the user gets the showAlert dialog, whose OK leads to the login
            // screen, and the progress dialog is closed.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showAlert("Please connect to working internet !");
                progressBar.dismiss();
            }

        });
        System.out.println("load url==="+url);
        webview.loadUrl(url);
    }

    /**
     * Puts a custom layout into the support action bar, which onCreate has already hidden. Its
     * views are then found through the activity, titled with an empty string, given a dark
     * background and a white-tinted logo that closes the screen.
     */
    private void customizActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.customactionbar, null);
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, layoutParams);
        final Toolbar parent = (Toolbar) view.getParent();
        // Zero insets let the custom view span the toolbar edge to edge.
        parent.setContentInsetsAbsolute(0, 0);
        final TextView text = (TextView) findViewById(R.id.txt_user_name);
        text.setText("");
        final LinearLayout Linear = (LinearLayout) findViewById(R.id.Linear);
        Linear.setBackgroundColor(Color.parseColor("#192325"));
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changeImageColor("#ffffff", logo);
    }

    /**
     * Tints the image by parsing a "#rrggbb" string into an int color, e.g. "#ffffff" gives white.
     */
    private void changeImageColor(String colorcode, ImageView imgview) {
        int color = Color.parseColor(colorcode);
        imgview.setColorFilter(color);

    }
    /**
     * Builds a new full-screen terms dialog each time it is called. index 0 loads the terms page
     * itself. Any other index leaves the page to the caller, which must call loadNetWork after
     * this returns so that webview already points at the new dialog.
     */
    private void showTermsAndCondition(final int index,String title) {
        // Reset here on every call, so the Accept handler's count++ must run after its nested call
        // for the gate to hold.
        count=0;
        if (dialog1 != null && dialog1.isShowing())
            dialog1.dismiss();
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.terms_conditions_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        dialog1.setCancelable(false);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();
        animateView();
        webview = (WebView) dialog1.findViewById(R.id.webview);
        final TextView title_box = (TextView)dialog1.findViewById(R.id.title_box);
        title_box.setText(title);
        final TextView denied = (TextView) dialog1.findViewById(R.id.denied);
        // Refusing either page clears the acceptance and resets the checkbox, so the user must
        // tick it again.
        denied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog1.dismiss();
                termcheck.setTag("0");
                termcheck.setImageResource(R.mipmap.unckeckcircle);
                count=0;
            }
        });
        final TextView accept = (TextView) dialog1.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Trace: first Accept sees count 0, opens "Privacy Policies" (which resets count
                // to 0), loads that page, then sets count to 1. The second Accept sees 1 and only
                // closes the dialog, leaving the box ticked.
                if(count==0) {
                    showTermsAndCondition(1,"Privacy Policies");
                    loadNetWork(AllUrls.privacy_policies);
                    count++;
                }
            }
        });
        if (index == 0)
            loadNetWork(AllUrls.terms_and_conditions);
    }
    /**
     * Reads the layout from dialog1, so it must run after dialog1.setContentView. setFillAfter
     * keeps the final frame of the slide-up animation.
     */
    private void animateView() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialogup);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        LinearLayout relative = (LinearLayout) dialog1.findViewById(R.id.mainrelatve);
        relative.setAnimation(anim);
    }

    /**
     * Describes this screen as a completed view action for the App Indexing calls made in onStart
     * and onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("SignUp Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The index action starts only after connect has been requested on the client.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The view is ended before disconnecting, matching the start/connect order in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
