/*
 * Lets the user view and edit bank details kept in the locally saved user_data JSON, and posts
 * changes to the server. onCreateView inflates the layout, binds the fields in init and fills them
 * from the saved JSON in setData. It then builds the Validation helper, which onClick needs for a
 * submit. Submitting checks the required fields and sends them through ServerHandler. On a true
 * status it refreshes the saved user_data with getUserDetails and returns to the dashboard, while
 * Skip returns without saving.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;

import communication.ServerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

import validation.Validation;

/**
 * A simple {@link Fragment} subclass for viewing and updating the user's bank details.
 * Activities that contain this fragment may implement the
 * {@link BankDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BankDetailFragment extends Fragment  implements  View.OnClickListener{
    private OnFragmentInteractionListener mListener;
    private EditText etAccountHoldername;
    private EditText etBankName;
    private EditText etAccountNumber;
    private EditText etCode;
    private EditText etBankAddress;
    private EditText etIban;
    private EditText etBranch;
    private Button btnValidateSubmit;
    private Button btnSkip;
    private MainDashboard md;
    private View v;
    private Validation vd;

    public BankDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        v= inflater.inflate(R.layout.fragment_bank_detail, container, false);
        // The host must be MainDashboard, or this cast throws; md is then used for preferences,
        // toasts and navigation throughout.
        md=(MainDashboard)getActivity();
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // keep the soft keyboard hidden
        // init must run before setData, because setData writes into the fields that init looks up.
        init();
        setData();
        // vd is created last; it is only read on a click, after this method has returned.
        vd = new Validation(getActivity());
        return  v;
    }

    public void init(){
        etAccountHoldername=(EditText)v.findViewById(R.id.etAccountholder);
        etBankName=(EditText)v.findViewById(R.id.etBankName);
        etAccountNumber=(EditText)v.findViewById(R.id.etAccountNumber);
        etCode=(EditText)v.findViewById(R.id.etCode);
        etBankAddress=(EditText)v.findViewById(R.id.etBankAddress);
        etIban=(EditText)v.findViewById(R.id.etIban);
        etBranch=(EditText)v.findViewById(R.id.etBranch);
        btnValidateSubmit=(Button)v.findViewById(R.id.btnValidateSubmit);
        btnSkip=(Button)v.findViewById(R.id.btnSkip);
        // Both buttons share this fragment's onClick, which tells them apart by identity.
        btnSkip.setOnClickListener(this);
        btnValidateSubmit.setOnClickListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; with a host that doesn't implement the interface, mListener
        // stays null and onButtonPressed does nothing.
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
    public void onClick(View v) {

        if(v==btnValidateSubmit) {
            // Only these five fields must pass checkNullString; the holder name and IBAN are sent
            // as typed, even when empty. The && chain stops at the first field that fails.
            if (vd.checkNullString(etBankName) && vd.checkNullString(etAccountNumber) && vd.checkNullString(etCode) && vd.checkNullString(etBankAddress) && vd.checkNullString(etBranch) ) {
                saveDetails();
            }
        }else if(v==btnSkip){
            md.mainDashBord();
        }
    }

    private void saveDetails(){
        try{
            // user_data is a JSON string in preferences. A missing value becomes the text "null",
            // which isn't a JSON object, so parsing throws, the catch prints the trace and nothing
            // is sent.
            JSONObject dataObj = new JSONObject(""+ new SaveImpPrefrences().reterivePrefrence(md,"user_data"));
            Map<String,String> m = new HashMap<>();
            // The ""+ turns each field's Editable into a plain string for the form map.
            m.put("bank_name",""+etBankName.getText());
            m.put("account_holder_name",""+etAccountHoldername.getText());
            m.put("bank_address",""+etBankAddress.getText());
            m.put("ifsc_code",""+etCode.getText());
            m.put("account_number",""+etAccountNumber.getText());
            m.put("iban",""+etIban.getText());
            m.put("branch",""+etBranch.getText());
            // The id comes from the saved JSON here, while getUserDetails uses
            // MainDashboard.user_id.
            m.put("user_id",dataObj.getString("user_id"));
            // This fills AllUrls.hnd, but the send below goes through Splashscreen.hnd.
            if(AllUrls.hnd==null){
                AllUrls.hnd = new ServerHandler();
            }
            // Showloader 0 keeps the progress dialog and the error toasts.
            Splashscreen.hnd.sendToServer(md, AllUrls.update_bank_details,m,0, new CallBack() {
                @Override
                public void getRespone(String data, ArrayList<Object> respons) {

                    try{
                        JSONObject obj = new JSONObject(data);

                        // Only the exact string "true" counts as success. Any other status, or a
                        // reply that isn't JSON (caught below), leaves the user on this screen.
                        if(obj.getString("status").equals("true")){
                            Toast.makeText(md, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            // The refresh is only queued here; its reply saves user_data after
                            // mainDashBord has already switched screens.
                            getUserDetails();
                            md.mainDashBord();
                        }else{
                            Toast.makeText(md, "Sorry ! Bank details not updated try again", Toast.LENGTH_LONG).show();
                        }


                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setData(){
        try{
            // A missing key makes getString throw, so the fields after it stay empty; for example,
            // with no "bank_name" only the holder name is filled.
            JSONObject dataObj = new JSONObject(""+ new SaveImpPrefrences().reterivePrefrence(md,"user_data"));
            etAccountHoldername.setText(dataObj.getString("account_holder_name"));
            etBankName.setText(dataObj.getString("bank_name"));
            etAccountNumber.setText(dataObj.getString("account_number"));
            etCode.setText(dataObj.getString("ifsc_code"));
            etBankAddress.setText(dataObj.getString("bank_address"));
            etIban.setText(dataObj.getString("iban"));
        }catch(Exception e){
            System.out.println("eception===="+e.getMessage());
        }
    }

    private void getUserDetails() {
        try {
            Map<String, String> m1 = new HashMap<>();
            // Sends only the user id; the data object in the reply replaces the whole saved
            // user_data.
            m1.put("user_id", MainDashboard.user_id);
            if (AllUrls.hnd == null) {
                AllUrls.hnd = new ServerHandler();
            }
            Splashscreen.hnd.sendToServer(md, AllUrls.get_userdata, m1, 0, new CallBack() {
                @Override
                public void getRespone(String data, ArrayList<Object> respons) {

                    try {
                        JSONObject obj = new JSONObject(data);
                        // Stored as text so that setData and saveDetails can parse it again; a
                        // reply without a data object throws and leaves the old value in place.
                        new SaveImpPrefrences().savePrefrencesData(md, "" + obj.getJSONObject("data"), "user_data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by activities that want interaction events from this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
