/*
 * Change-password screen shown inside the dashboard. onCreateView inflates the form, points the
 * back arrow at the dashboard's main view and gives the button local checks. Only when every check
 * passes does changePassword post the user id with the old and new passwords through the shared
 * Splashscreen.hnd. The reply's message is toasted, and a "true" status clears all three fields.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import validation.Validation;

/**
 * Change password: the new password is checked as sign-up checks one (not empty, at least 8
 * characters, the confirmation the same), then posted with the user id. The host activity must be
 * MainDashboard.
 */
public class SettingFrg extends Fragment {

    /**
     * Cast from getActivity in onCreateView; any other host throws ClassCastException there.
     */
    private MainDashboard md;
    private Validation vd;
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_frg, container, false);
        md = (MainDashboard) getActivity();
        // Validation toasts against the host activity.
        vd = new Validation(md);
        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        ((TextView) v.findViewById(R.id.topviewtitle)).setText("CHANGE PASSWORD");
        etCurrentPassword = (EditText) v.findViewById(R.id.etCurrentPassword);
        etNewPassword = (EditText) v.findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) v.findViewById(R.id.etConfirmPassword);
        Button btnChangePassword = (Button) v.findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current password is checked first. The first empty field toasts, takes the
                // focus and ends the click. The confirmation is not null-checked here; an empty
                // one fails the match check below.
                if (!vd.checkNullString(etCurrentPassword) || !vd.checkNullString(etNewPassword))
                    return;
                // Length is counted after trimming. For example, "  1234567  " trims to 7
                // characters and is refused.
                if (etNewPassword.getText().toString().trim().length() < 8) {
                    Toast.makeText(md, "Password must be minimum of 8 characters !", Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison is made on untrimmed text. "password1 " against "password1" gives
                // the mismatch toast, although the new password is sent trimmed.
                if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    Toast.makeText(md, "Password does not match !", Toast.LENGTH_LONG).show();
                    return;
                }
                changePassword();
            }
        });
        return v;
    }

    private void changePassword() {
        Map<String, String> m = new HashMap<>();
        // The user id is read from the static field on MainDashboard.
        m.put("user_id", MainDashboard.user_id);
        m.put("old_password", etCurrentPassword.getText().toString().trim());
        m.put("new_password", etNewPassword.getText().toString().trim());
        Splashscreen.hnd.sendToServer(md, AllUrls.change_password, m, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // This reply is read under "msg"; the other screens read "message". A missing
                    // key throws into the catch, so no toast appears.
                    Toast.makeText(md, obj.get("msg") + "", Toast.LENGTH_LONG).show();
                    // Only an exact "true" clears the form. Any other status leaves the text in
                    // place for correction.
                    if (obj.getString("status").equals("true")) {
                        etCurrentPassword.setText("");
                        etNewPassword.setText("");
                        etConfirmPassword.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
