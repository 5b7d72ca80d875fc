/*
 * Sends POST requests with form parameters through one shared Volley queue, and also offers
 * network checks and a simple alert. sendToServer first runs CheckInternetState. It then builds a
 * StringRequest whose listeners pass the reply text to CallBack.getRespone with a null list, or
 * show a toast on error. After queuing the request it shows a progress dialog kept in the
 * per-instance progressdlg field. The showloader argument sets the feedback: zero or less keeps
 * the dialog and allows the offline and error toasts, and one or more closes the dialog at once
 * and silences those toasts.
 */
package communication;

import Interfaces.CallBack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvaria.R;

import java.util.Map;

public class ServerHandler {

    private Context _context;

    public ServerHandler() {

    }

    public ServerHandler(Context context) {
        this._context = context;
    }
    Dialog progressdlg;
    /** One queue for the whole app, so its dispatcher threads are started once. */
    private static RequestQueue requestQueue;
    /**
     * Shows a modal alert that the back key can't close; its only button, Ok, dismisses it.
     */
    public static void displayAlert(Context ctx, String title ,String text){
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Returns true when the system reports an active network; it doesn't test whether that network
     * is connected.
     */
    public boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null;
    }


    /**
     * Returns false when there is no active network, with a toast only when sholoader is zero or
     * less; any exception from the lookup also returns false, and that toast always shows.
     */
    public boolean CheckInternetState(Context ct,int sholoader){
        boolean status=true;

        try{
            ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo()==null){
                status = false;
                if(sholoader<=0) {
                    Toast.makeText(ct, "Sorry internet Connection Seems to be offline! ", Toast.LENGTH_LONG).show();
                }
            }else{
                status=true;
            }
        }catch(Exception e){
            status=false;
            Toast.makeText(ct, "Exception CheckNetState"+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return status;
    }




    /** Posts the data to the url and hands the response to the callback */
    public void sendToServer(final Context ct , String url, final Map<String, String> data, final int showloader, final CallBack cb){
        // Logs only the parameter names, not their values.
        System.out.println("before to send===>"+(data != null ? data.keySet() : null));
        // Closes a progress dialog still showing from an earlier send on this same instance before
        // a new one is made.
        if(progressdlg!=null && progressdlg.isShowing()){
            progressdlg.dismiss();
        }
        // When offline, no request is sent, no dialog appears and the callback is never called.
        if(CheckInternetState(ct,showloader)){
            try {

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.d("response back", response+"");
                                    // The callback runs before the dialog is dismissed. If it
                                    // throws, the dismiss is skipped and the toast appears only
                                    // when showloader is zero or less. The dialog is this
                                    // request's own, even when the callback sends again.
                                    Dialog ownDialog = progressdlg;
                                    cb.getRespone(response,null);
                                    ownDialog.dismiss();

                                }catch(Exception e){
                                    if(showloader<=0) {
                                        Toast.makeText(ct, "Sorry internet Connection Seems to be offline!" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network failure or timeout the callback is not called at all; only
                        // the dialog is closed and, when showloader is zero or less, a toast
                        // appears.
                        if(progressdlg!=null && progressdlg.isShowing()){
                            progressdlg.dismiss();
                        }

                        if(showloader<=0) {
                            System.out.println("error====="+error);
                            Toast.makeText(ct, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();
                        }

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                            // Volley form-encodes this map as the POST body.
                            return data;
                    }

                };

                // The first attempt waits up to 50000 ms and one retry is allowed. With the
                // default multiplier of 1 the retry's timeout doubles to 100000 ms, so a dead
                // server can keep the dialog up for about two and a half minutes.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // The queue is built on the first call and shared by every later one.
                if (requestQueue == null) {
                    // Built from the application context, so the shared queue doesn't keep the
                    // activity passed in.
                    requestQueue = Volley.newRequestQueue(ct.getApplicationContext());
                }
                requestQueue.add(stringRequest);
                // The dialog is made after queuing. Volley delivers replies on the main thread, so
                // when this method runs there, the field is set before onResponse reads it.
                progressdlg = new TransparentProgressDialog(ct, R.mipmap.applogo,80,80);
                progressdlg.setCancelable(false);
                progressdlg.show();
                // With showloader one or more, the dialog is shown and closed at once, so no
                // loader is seen.
                if(showloader>=1){
                    progressdlg.dismiss();
                }
            }catch (Exception e){
                // A failure while building or queuing the request closes the dialog silently; the
                // callback is not called.
                if(progressdlg!=null){
                    progressdlg.dismiss();
                }
            }
        }


    }

}
