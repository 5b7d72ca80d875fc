/*
 * Withdraw screen shown in the dashboard. It shows the balance, takes an amount and a remark, and
 * posts them with the user id to withdraw_request through Splashscreen.hnd. An empty field stops
 * the send with a toast. The server's message is toasted, and a "true" status clears the form.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * Screen for sending an INR withdraw request, made like DepositWitdraw. The host activity must be
 * MainDashboard.
 */
public class WithDrawlFrgments extends Fragment {

    private MainDashboard md;
    private EditText wd_amount, wd_remarks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_drawl_frgments, container, false);
        md = (MainDashboard) getActivity();
        // Keeps the soft keyboard closed when the screen opens.
        md.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Hands only the my_balance view to the dashboard's getCurrencyRte, with 4 as its mode
        // argument and null in the other view slots.
        md.getCurrencyRte(null, (TextView) v.findViewById(R.id.my_balance), null, null, 4, null);
        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        ((TextView) v.findViewById(R.id.topviewtitle)).setText("WITHDRAW");
        wd_amount = v.findViewById(R.id.wd_amount);
        wd_remarks = v.findViewById(R.id.wd_remarks);
        Button btnSEND = v.findViewById(R.id.btnSEND);
        btnSEND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts raw characters, so a lone space counts as entered.
                if (wd_amount.getText().length() <= 0) {
                    Toast.makeText(md, "Please enter withdraw amount !", Toast.LENGTH_LONG).show();
                } else if (wd_remarks.getText().length() <= 0) {
                    Toast.makeText(md, "Please enter Remarks !", Toast.LENGTH_LONG).show();
                } else {
                    Map<String, String> m = new HashMap<>();
                    m.put("user_id", MainDashboard.user_id);
                    // Appending "" turns the Editable into its text, untrimmed; the amount is sent
                    // exactly as typed.
                    m.put("amount", wd_amount.getText() + "");
                    m.put("remark", wd_remarks.getText() + "");
                    withdrawAmount(m);
                }
            }
        });
        return v;
    }

    /**
     * Sends one request per valid tap. Loader 0 shows the progress dialog while the request is
     * out.
     */
    private void withdrawAmount(Map<String, String> m) {
        Splashscreen.hnd.sendToServer(md, AllUrls.withdraw_request, m, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try {
                    JSONObject obj = new JSONObject(data);
                    Toast.makeText(md, obj.get("message") + "", Toast.LENGTH_LONG).show();
                    // Only an exact "true" clears both fields; otherwise the input stays.
                    if (obj.getString("status").equals("true")) {
                        wd_amount.setText("");
                        wd_remarks.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
