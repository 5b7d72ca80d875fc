/*
 * Login screen that checks the username and password fields, then posts them through the shared
 * Splashscreen.hnd handler. On a status other than "false" it stores the returned data object as
 * "user_data" and opens MainDashboard. At creation it also asks the shared socket for dashboard
 * data. It fills the buy and sell labels from the btc_inr object of the matching "response" event,
 * formatting each price with roundOff. Splashscreen.skthnd must already hold a socket for the
 * price request to go out.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import communication.ServerHandler;

import io.socket.emitter.Emitter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

import validation.Validation;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{


  private Button btnLogin;
    private TextView txtSignup,txtBuy,txtSell,txtmainrs;
    private SaveImpPrefrences imp;
    private Validation vd;
    private TextView forgetpassword;
    /** The price listener this screen put on the shared socket; taken off again in onDestroy. */
    private Emitter.Listener priceListener;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imp=new SaveImpPrefrences();
        vd=new Validation(this);
        // This replaces any earlier shared handler and must happen before login(), which calls
        // sendToServer on this instance.
        Splashscreen.hnd=new ServerHandler();
        // The price listener registered here writes to txtBuy, txtSell and txtmainrs, which init
        // assigns, so its updates must land after init has run.
        getBtcPrice();
        init();
    }




    private void init(){
      btnLogin=(Button)findViewById(R.id.btnLogin);
      forgetpassword = (TextView)findViewById(R.id.forgetpassword);
        txtSignup=(TextView)findViewById(R.id.tvRegisterButton);
        txtBuy=(TextView)findViewById(R.id.txtBuy);
    txtSell=(TextView)findViewById(R.id.txtSell);
        txtmainrs=(TextView)findViewById(R.id.txtmainrs);
      btnLogin.setOnClickListener(this);
      forgetpassword.setOnClickListener(this);
        txtSignup.setOnClickListener(this);
    }
        /**
         * Dispatches by comparing the clicked view with the stored fields. Signup finishes this
         * screen, while forgot password leaves it on the back stack.
         */
        @Override
        public void onClick(View v) {
            if (v==btnLogin){
                login();
            }
            else if (v==txtSignup ){
                Intent in= new Intent(getApplicationContext(), SignUpActivity.class);
                startActivity(in);
                finish();
            }
          else if (v==forgetpassword){
            Intent in= new Intent(getApplicationContext(), ForgetPassword.class);
            startActivity(in);
          }
        }



        private void login(){
          final EditText etUsername=(EditText)findViewById(R.id.etUsername);
          final EditText etPassword=(EditText) findViewById(R.id.etPassword);
          // Nothing is sent unless both checkNullString calls return true. The values are trimmed
          // before they go into the request map.
          if (vd.checkNullString(etUsername) && vd.checkNullString(etPassword)) {
            Map<String, String> m1 = new HashMap<>();
            m1.put("username", etUsername.getText().toString().trim());
            m1.put("password", etPassword.getText().toString().trim());
            System.out.println("handler-===="+Splashscreen.hnd);
            Splashscreen.hnd.sendToServer(this, AllUrls.login, m1, 0, new CallBack() {
              @Override
              public void getRespone(String s, ArrayList<Object> arrayList) {
                try {
                  JSONObject obj = new JSONObject(s);
                  // Any status other than "false" counts as success. A missing status or data key
                  // throws JSONException, which the catch below only prints, so the user stays
                  // here.
                  if (obj.getString("status").equalsIgnoreCase("false")) {
                    Toast.makeText(LoginActivity.this, "" + obj.get("message"), Toast.LENGTH_LONG).show();
                  } else {
                    // The data object is saved as its JSON text under the "user_data" key before
                    // the dashboard opens.
                    new SaveImpPrefrences().savePrefrencesData(LoginActivity.this, "" + obj.getJSONObject("data"), "user_data");
                    Intent i = new Intent(LoginActivity.this, MainDashboard.class);
                    startActivity(i);
                    finish();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
        }

    /**
     * Rounds to two decimals with Math.round on hundredths, then formats with grouping separators.
     * For example, "1234.567" becomes 1234.57 and, in an English locale, "1,234.57". A null input
     * gives "00". Non-numeric text throws NumberFormatException to the caller, which getBtcPrice's
     * inner catch absorbs.
     */
    public String roundOff(String data){
        String s;
        if (data!=null){
            Double d = Double.parseDouble(data);
            DecimalFormat f = new DecimalFormat("#,##,##0.00");
            s = f.format(Math.round(d*100.0)/100.0);
        }
        else {
            s="00";
        }
        return s;
    }

    /**
     * Attaches a listener to every "response" event on the shared socket until this screen is
     * destroyed, then emits a get_dashboard_data request with user_id "1". Only events whose type
     * is get_dashboard_data and that carry btc_inr change the labels.
     */
    private void getBtcPrice(){
        try{
            org.json.JSONObject m1 = new org.json.JSONObject();
            m1.put("user_id", "1");
            m1.put("method", "get_dashboard_data");
            Splashscreen.skthnd.socket.on("response", priceListener = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {

                        // The socket can call back on its own thread, so view updates are posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    System.out.println("response===="+args[0]);
                                    // args[0] is turned into text and parsed again, so the payload
                                    // may arrive either as a JSONObject or as a JSON string.
                                    org.json.JSONObject serverObj = new org.json.JSONObject(args[0]+"");
                                    if (serverObj.getString("type").equals("get_dashboard_data")) {
                                        System.out.println("current data===="+args[0]);
                                        if (serverObj.has("btc_inr")){
                                            org.json.JSONObject btcINR=serverObj.getJSONObject("btc_inr");
                                            // A JSON null read with getString comes back as the
                                            // text "null". That case shows "loading.." instead of
                                            // reaching roundOff, where parseDouble would throw.
                                            if (btcINR.getString("sell_price").equals("null") || btcINR.getString("sell_price") == null){
                                                txtSell.setText("loading..");
                                            }
                                            else {
                                                txtSell.setText(getResources().getString(R.string.Rs)+" "+roundOff(btcINR.getString("sell_price")));
                                            }
                                            if (btcINR.getString("buy_price").equals("null") || btcINR.getString("buy_price") == null){
                                                txtBuy.setText("loading..");
                                                txtmainrs.setText("loading..");
                                            }
                                            else {
                                                txtBuy.setText(getResources().getString(R.string.Rs)+" "+roundOff(btcINR.getString("buy_price")));
                                                // The headline rate reuses the buy price, prefixed
                                                // with "1 BTC = " and the Rs string resource.
                                                txtmainrs.setText("1 BTC = "+getResources().getString(R.string.Rs)+" "+roundOff(btcINR.getString("buy_price")));
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any parse failure or missing key is only logged, and the
                                    // labels keep their previous text.
                                    System.out.println("exception in  jobAccept==>"+e.getMessage());
                                }
                            }
                        });
                }
            });
            Splashscreen.skthnd.socket.emit("send_request", m1);
        }
        catch (Exception e){
            // Reached when put fails or when Splashscreen.skthnd or its socket is null. The price
            // labels then keep their layout text.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (priceListener != null) {
            Splashscreen.skthnd.socket.off("response", priceListener);
        }
    }

    }
