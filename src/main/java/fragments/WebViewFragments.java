/*
 * Hosts a web page inside MainDashboard. onCreateView reads user_data from saved preferences to
 * get user_id, builds the page URL from AllUrls.oxyWebView when the report_type argument is
 * oxyWebview, and passes it to loadNetWork. loadNetWork configures the WebView, shows a progress
 * dialog, installs clients for file picking, in-view navigation and load errors, then loads the
 * URL. On a load error the WebView is hidden behind a refresh icon. Clicking it clears the page
 * and calls loadNetWork again 800 ms later. A picked file returns through onActivityResult to the
 * callback held in uploadMessage.
 */
package fragments;

import AllUrls.AllUrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;

import communication.TransparentProgressDialog;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

public class WebViewFragments extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Set once in onCreateView. The refresh handler reloads from this same value.
     */
    private String lodingUrl = "";
    private ImageView refreshView;
    private WebView webview;
    private MainDashboard md;
    private JSONObject data;
    /**
     * Stays null when the preference is missing or not valid JSON. Concatenating it then adds the
     * text null to the URL.
     */
    private String user_id;

    /**
     * loadNetWork makes a new progressBar on each call, and showAlert makes a new alertDialogMsg
     * each time. Each field refers only to the newest one.
     */
    private Dialog progressBar,alertDialogMsg;
    /** The page's file input that waits for the picker started by openFileChooser. */
    private ValueCallback<Uri> uploadMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_web_view_fragments, container, false);
        try {
            // Prefixing "" turns a null preference into the text "null". That is not a JSON
            // object, so it throws and lands in the catch.
            data = new JSONObject(""
                    + new SaveImpPrefrences().reterivePrefrence(getActivity(), "user_data"));
            user_id = data.getString("user_id");
        } catch (Exception e) {

            System.out.println("Inside exception===" + e.getMessage());
        }


        webview = (WebView) v.findViewById(R.id.webview);
        refreshView = (ImageView) v.findViewById(R.id.refreshView);
        md = (MainDashboard) getActivity();
        // Only this report type sets a URL. Any other report type keeps the initial value of
        // lodingUrl.
        if (getArguments().getString("report_type").equals("oxyWebview")) {


            lodingUrl = AllUrls.oxyWebView + user_id;

        }
        System.out.println("loading url====" + lodingUrl);
        loadNetWork(lodingUrl);
        return v;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands the picked file, or null when none was picked, to the waiting file input.
        if (requestCode == 1 && uploadMessage != null) {
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null);
            // Clearing the callback stops a later result with code 1 from answering the same file
            // input twice.
            uploadMessage = null;
        }
    }

    private void loadNetWork(String lodingUrl) {


        WebSettings webSettings;
        webSettings = webview.getSettings();
        // The page's scripts run only because JavaScript is switched on here.
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        // A fully transparent ARGB value, so the layout behind the page shows through.
        webview.setBackgroundColor(0x00000000);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A new dialog is made on every call, including reloads after an error. waitingLoader and
        // onReceivedError dismiss whichever one this field refers to when they run.
        progressBar = new TransparentProgressDialog(
                (getActivity()), R.mipmap.loading, 100, 100);
        progressBar.show();
        progressBar.setCancelable(true);

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                System.out.println("inside progres=====" + progress);


            }
        });
        // Each openFileChooser variant stores the page's callback in uploadMessage. A callback
        // whose picker has not yet returned is replaced and never receives a value.
        webview.setWebChromeClient(new WebChromeClient() {
                                       // With no accept type given, the picker is limited to
                                       // images.
                                       public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                                           uploadMessage = uploadMsg;
                                           Intent i = new Intent(
                                                   Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("image/*");
                                           // Each chooser variant starts a picker with request
                                           // code 1; onActivityResult answers uploadMsg.
                                           startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                                       }

                                       // Accepts any MIME type, whatever acceptType asks for.
                                       public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                                           uploadMessage = uploadMsg;
                                           Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("*/*");
                                           startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
                                       }

                                       // Ignores acceptType and capture and again limits the
                                       // picker to images.
                                       public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                                           uploadMessage = uploadMsg;
                                           Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("image/*");
                                           startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                                       }
                                   }

        );
        webview.setWebViewClient(new WebViewClient() {

            // Every link is loaded in this same WebView. Returning true stops the system from
            // handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress dialog is not closed here. waitingLoader closes it after a fixed
                // delay.
                waitingLoader();

            }



            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // Swaps the page for the refresh icon and closes the spinner. A new click listener
                // is set on each error, replacing the one from the previous error.
                showAlert("Please connect to working internet !");
                webview.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                progressBar.dismiss();
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshView.setVisibility(View.GONE);
                        final Dialog progressBarnew = new TransparentProgressDialog(
                                md, R.mipmap.refreshimage, -1, -1);
                        progressBarnew.show();
                        progressBarnew.setCancelable(true);

                        // Below API 18, clearView blanks the page. Newer versions load about:blank
                        // to clear the old content before the retry.
                        if (Build.VERSION.SDK_INT < 18) {
                            webview.clearView();
                        } else {
                            webview.loadUrl("about:blank");
                        }

                        // After 800 ms the spinner closes and loadNetWork runs again. That
                        // reapplies the settings and clients, shows a new progress dialog and
                        // reloads lodingUrl.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBarnew.dismiss();
                                webview.setVisibility(View.VISIBLE);
                                loadNetWork(lodingUrl);

                            }
                        }, 800);

                    }
                });


            }

        });
        webview.loadUrl(lodingUrl);

    }

    private void showAlert(String msg) {
        // Any alert still showing is closed first, so only one stays on screen.
        if (null != alertDialogMsg && alertDialogMsg.isShowing())
            alertDialogMsg.dismiss();
        alertDialogMsg = new Dialog(md);
        alertDialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogMsg
                .setContentView(R.layout.alertdialogforsignup);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialogMsg.getWindow();
        lp.copyFrom(window.getAttributes());
        // Not cancelable, so only the OK button closes the alert.
        alertDialogMsg.setCancelable(false);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A transparent window background, so only the layout's own shape is visible.
        alertDialogMsg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialogMsg.show();

        // The content view was set above, so these lookups find the layout's message and button
        // views.
        TextView txtMsg = (TextView) alertDialogMsg
                .findViewById(R.id.msg);
        txtMsg.setText("" + msg);
        TextView okbtn = (TextView) alertDialogMsg
                .findViewById(R.id.okbtn);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogMsg.dismiss();
            }
        });
    }



    /**
     * Dismisses whichever dialog progressBar refers to 7000 ms after a page finishes. Each page
     * finish schedules its own dismissal, and any exception from dismiss is only printed.
     */
    private void waitingLoader() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    progressBar.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 7000);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
