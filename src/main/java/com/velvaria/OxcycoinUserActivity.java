/*
 * Screen that posts a username, password and account type to AllUrls.oxy_signup. On a status
 * other than "false" it shows the server message and moves to LoginActivity. The type comes from a
 * spinner whose first entry is a prompt. The request is sent only after both fields pass
 * checkNullString and a real type is chosen. Two text links leave the screen, one to LoginActivity
 * and one to SignUpActivity, and each finishes this activity. It uses the static
 * Splashscreen.hnd, which must already be non-null when login runs.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

import validation.Validation;

public class OxcycoinUserActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnLogin;
    private TextView txtSignup, txtdontAccount;
    private Spinner spselectType;
    /**
     * Set in login just before sending, to either "standard" or "premium".
     */
    private String userType;
    private SaveImpPrefrences imp;
    private Validation vd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxcycoin_user);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imp = new SaveImpPrefrences();
        vd = new Validation(this);
        init();
    }

    private void init() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtSignup = (TextView) findViewById(R.id.txtSignup);
        txtdontAccount = (TextView) findViewById(R.id.txtdontAccount);
        btnLogin.setOnClickListener(this);
        txtSignup.setOnClickListener(this);
        txtdontAccount.setOnClickListener(this);
        addSpinnerItems();
    }

    private void addSpinnerItems() {
        spselectType = (Spinner) findViewById(R.id.spselectType);
        LinearLayout spinnerlinear = (LinearLayout) findViewById(R.id.spinnerlinear);
        // Position 0 is a prompt that login rejects. The order of the later entries fixes which
        // position maps to which type.
        ArrayList<String> joinTypeAr = new ArrayList<>();
        joinTypeAr.add("Select login type");
        joinTypeAr.add("Standard");
        joinTypeAr.add("Premium");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row, joinTypeAr);
        spselectType.setAdapter(adapter);
        // Tapping the surrounding layout opens the spinner's dropdown, so the whole row behaves as
        // the spinner.
        spinnerlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spselectType.performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            login();
        } else if (v == txtSignup) {
            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(in);
            finish();
        } else if (v == txtdontAccount) {
            Intent in = new Intent(getApplicationContext(), SignUpActivity.class);
            startActivity(in);
            finish();
        }
    }

    private void login() {
        final EditText etUsername = (EditText) findViewById(R.id.etUsername);
        final EditText etPassword = (EditText) findViewById(R.id.etPassword);
        if (vd.checkNullString(etUsername) && vd.checkNullString(etPassword)) {
            // Position 0 is the "Select login type" prompt, and any later position is accepted.
            if (spselectType.getSelectedItemPosition() > 0) {
                // Only the exact text "Standard" maps to "standard". Every other choice, here only
                // "Premium", becomes "premium".
                if (spselectType.getSelectedItem().equals("Standard")) {
                    userType = "standard";
                } else {
                    userType = "premium";
                }
                Map<String, String> m1 = new HashMap<>();
                m1.put("username", etUsername.getText().toString().trim());
                m1.put("password", etPassword.getText().toString().trim());
                m1.put("type", "" + userType);
                // The third map entry is sent as "type" alongside the trimmed credentials. The
                // response string is parsed as JSON in the callback.
                Splashscreen.hnd.sendToServer(this, AllUrls.oxy_signup, m1, 0, new CallBack() {
                    @Override
                    public void getRespone(String s, ArrayList<Object> arrayList) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            // Both branches show the server message, but only success also opens
                            // LoginActivity and closes this screen. A missing status or message
                            // key throws JSONException, which is caught and reported, so the user
                            // stays here.
                            if (obj.getString("status").equalsIgnoreCase("false")) {
                                Toast.makeText(OxcycoinUserActivity.this, "" + obj.get("message"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OxcycoinUserActivity.this, "" + obj.get("message"), Toast.LENGTH_LONG).show();
                                Intent i = new Intent(OxcycoinUserActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(OxcycoinUserActivity.this, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Shown while the prompt entry is still selected. The typed username and password
                // are left in place for another try.
                Toast.makeText(this, "Please select login type", Toast.LENGTH_LONG).show();
            }
        }
    }
}
