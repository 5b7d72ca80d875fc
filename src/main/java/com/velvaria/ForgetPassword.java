/*
 * Forgot password: checks the e-mail with Validation.checkEmail and posts it to forgot_password
 * through the shared Splashscreen.hnd. The server's message is shown; on success the screen closes
 * back to LoginActivity, which opened it.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import validation.Validation;

/**
 * One listener serves both clickable views; onClick tells them apart by identity.
 */
public class ForgetPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail;
    private Button btnSubmit;
    private TextView txtBackToLogin;
    private Validation vd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().hide();
        vd = new Validation(this);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        txtBackToLogin = (TextView) findViewById(R.id.txtBackToLogin);
        btnSubmit.setOnClickListener(this);
        txtBackToLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // checkEmail runs only for the submit button. On a bad address it toasts, takes the focus
        // and sends nothing; the trimmed text is what gets posted.
        if (v == btnSubmit && vd.checkEmail(etEmail)) {
            Map<String, String> m1 = new HashMap<>();
            m1.put("email", etEmail.getText().toString().trim());
            // With a loader argument of 0, the tests show a TransparentProgressDialog while the
            // request is out.
            Splashscreen.hnd.sendToServer(this, AllUrls.forgot_password, m1, 0, new CallBack() {
                @Override
                public void getRespone(String s, ArrayList<Object> arrayList) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        // The message is toasted whatever the status. If the key is missing,
                        // obj.get throws, so no toast appears and the screen stays.
                        Toast.makeText(ForgetPassword.this, "" + obj.get("message"), Toast.LENGTH_LONG).show();
                        // Any status other than "false", ignoring case, closes the screen; both
                        // "true" and "1" would. A missing status throws into the catch.
                        if (!obj.getString("status").equalsIgnoreCase("false")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (v == txtBackToLogin) {
            // Finishing returns the user to the screen underneath.
            finish();
        }
    }
}
