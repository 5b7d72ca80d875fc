/*
 * The KYC address step. It fills the address fields and two proof images from the "user_data"
 * preference JSON. On submit it checks the fields and checks that both image tags are not "0",
 * copies the values into the shared static PersonalInfoFrg.mapData, and posts that map to
 * update_kyc. On success it clears the map and fetches the user data again into the same
 * preference. The image views and path strings are public static, so code outside this class can
 * write them. Within this class, a tag changes only when a remote image loads successfully. init
 * must run before setData, because setData writes to the views that init looks up.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import communication.ServerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

import validation.Validation;

public class KycDetailFrament extends Fragment implements View.OnClickListener {


    private OnFragmentInteractionListener mListener;
    private View v;
    private MainDashboard md;
    /**
     * Created after init registers the click listeners; no click can arrive before onCreateView
     * returns, so vd is set by the time onClick reads it.
     */
    private Validation vd;

    private EditText etPostalCode, etResidentAddress, etCity, etState;
    private Button btnSkip, btnValidatSubmit;
    private String user_id;
    /**
     * Submit treats a tag of "0" as "no image chosen"; showImage sets "1" after a successful
     * remote load.
     */
    public static ImageView imgAddressfront, imgAddressback;

    /**
     * Stored proof paths, sent as address_proof_front and address_proof_back.
     */
    public static String strImagefrnt, strImageBack;


    public KycDetailFrament() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_address_proof, container, false);
        md = (MainDashboard) getActivity();
        md.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
        vd = new Validation(getActivity());
        return v;
    }

    public void init() {

        try {
            // If the stored JSON is missing or cannot be parsed, user_id stays null, and that null
            // is later put into mapData.
            JSONObject dataObj = new JSONObject("" + new SaveImpPrefrences().reterivePrefrence(md, "user_data"));
            user_id = dataObj.getString("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are reset before setData runs; if setData throws before it reaches the image keys,
        // both stay empty.
        strImagefrnt = "";
        strImageBack = "";

        etResidentAddress = v.findViewById(R.id.etResidentAddress);
        etCity = v.findViewById(R.id.etCity);
        etState = v.findViewById(R.id.etState);

        etPostalCode = v.findViewById(R.id.etPostalCode);

        imgAddressfront = v.findViewById(R.id.imgAddressProoffront);
        imgAddressback = v.findViewById(R.id.imgAddressProofback);


        btnValidatSubmit = v.findViewById(R.id.btnValidatSubmit);

        btnSkip = v.findViewById(R.id.btnSkip);

        btnValidatSubmit.setOnClickListener(this);


        btnValidatSubmit.setOnClickListener(this);
        imgAddressfront.setOnClickListener(this);
        imgAddressback.setOnClickListener(this);


        btnSkip.setOnClickListener(this);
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
    public void onClick(View v) {
        // The branches are separate ifs, but the view matches at most one of the four fields.
        if (v == btnValidatSubmit) {
            // The four fields must all pass vd.checkNullString; because of &&, checking stops at
            // the first one that fails.
            if (vd.checkNullString(etResidentAddress) && vd.checkNullString(etCity) && vd.checkNullString(etState)
                    && vd.checkNullString(etPostalCode)) {
                // The front is checked before the back, and both failures show the same message.
                if (imgAddressfront.getTag().equals("0")) {
                    Toast.makeText(md, "Please upload address proof ", Toast.LENGTH_LONG).show();
                } else if (imgAddressback.getTag().equals("0")) {
                    Toast.makeText(md, "Please upload address proof ", Toast.LENGTH_LONG).show();
                } else {
                    // These entries are merged into the shared map, so any entries already in it
                    // are posted along with them.
                    PersonalInfoFrg.mapData.put("address_proof_front", strImagefrnt);
                    PersonalInfoFrg.mapData.put("address_proof_back", strImageBack);
                    PersonalInfoFrg.mapData.put("resident_address", etResidentAddress.getText() + "");
                    PersonalInfoFrg.mapData.put("city", etCity.getText() + "");
                    PersonalInfoFrg.mapData.put("postal_code", etPostalCode.getText() + "");
                    PersonalInfoFrg.mapData.put("state", etState.getText() + "");
                    PersonalInfoFrg.mapData.put("user_id", user_id);

                    saveDetails();
                }
            }
        }
        if (v == btnSkip) {
            // Skip moves the KYC pager to page index 2 without saving anything.
            KycFragment.viewPager.setCurrentItem(2, true);

        }
        if (v == imgAddressfront) {
            // The proof slot being chosen is recorded in PersonalInfoFrg.uploadType before the
            // picker opens.
            PersonalInfoFrg.uploadType = "address_proof_front";
            optionDialog();

        }
        if (v == imgAddressback) {
            PersonalInfoFrg.uploadType = "address_proof_back";
            optionDialog();

        }
    }




    /*
    for selecting media from gallery or camera
     */

    private void optionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(md);
        alertDialog.setTitle("Choose File");
        alertDialog.setMessage("Choose file either from camera or Gallery");
        alertDialog.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectImage(0);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                selectImage(1);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Uses the same request codes as the picker on the deposit screen: 0 for camera, 1 for
     * gallery.
     */
    private void selectImage(int actionCode) {
        if (actionCode == 0) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            md.startActivityForResult(takePicture, actionCode);
        } else if (actionCode == 1) {
            Intent pickPhoto = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            md.startActivityForResult(pickPhoto, actionCode);
        }
    }


    /*
        function for updating the KYC address details
     */
    private void saveDetails() {
        // When called from onClick this is always true, because onClick puts seven entries first.
        if (PersonalInfoFrg.mapData.size() > 0) {
            if (AllUrls.hnd == null)
                AllUrls.hnd = new ServerHandler();
            System.out.println("map data ======" + PersonalInfoFrg.mapData);
            Splashscreen.hnd.sendToServer(md, AllUrls.update_kyc, PersonalInfoFrg.mapData, 0, new CallBack() {
                @Override
                public void getRespone(String data, ArrayList<Object> respons) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // Success requires status to be the string "true", and the message is read
                        // from "msg". If either key is missing, an exception is thrown and only a
                        // stack trace is printed.
                        if (obj.getString("status").equals("true")) {
                            Toast.makeText(md, obj.getString("msg"), Toast.LENGTH_LONG).show();

                            // The stored user data is refreshed and the shared map is cleared, so
                            // the next submit starts from an empty map.
                            getUserDetails();
                            PersonalInfoFrg.mapData.clear();

                        } else {
                            // On failure the map keeps its entries; a retry overwrites the seven
                            // keys and resends the rest.
                            Toast.makeText(md, "Sorry ! Kyc not updated try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(md, "First name Required !", Toast.LENGTH_LONG).show();
        }
    }


    /*
     function for set profile details data
     */
    private void setData() {
        // Any missing key throws and stops the method there. For example, if "state" is absent,
        // the postal code and both images are left unset.
        try {
            JSONObject dataObj = new JSONObject("" + new SaveImpPrefrences().reterivePrefrence(md, "user_data"));

            etResidentAddress.setText(dataObj.getString("resident_address"));
            etCity.setText(dataObj.getString("city"));
            etState.setText(dataObj.getString("state"));

            etPostalCode.setText(dataObj.getString("postal_code"));

            strImagefrnt = dataObj.getString("address_proof_front");
            strImageBack = dataObj.getString("address_proof_back");

            showImage(AllUrls.imagePath + dataObj.getString("address_proof_front"), "doc", imgAddressfront);
            showImage(AllUrls.imagePath + dataObj.getString("address_proof_back"), "doc", imgAddressback);

        } catch (Exception e) {
            System.out.println("eception====" + e.getMessage());
        }
    }


    /**
     * An empty path loads the placeholder and leaves the tag unchanged. Otherwise the remote image
     * is loaded; a success sets the tag to "1", and an error falls back to the placeholder without
     * changing the tag, so submit still blocks if the tag was "0".
     */
    private void showImage(String path, String type, final ImageView imageView) {

        System.out.println("iamge path is======" + path);

        try {
            if (path.equals("")) {
                Picasso.with(md).load(R.mipmap.imgeadress).into(imageView);

                System.out.println("inside if");
            } else {
                Picasso.with(md).load(path).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setTag("1");
                    }

                    @Override
                    public void onError() {

                        Picasso.with(md).load(R.mipmap.imgeadress).into(imageView);

                    }
                });
            }
        } catch (Exception e) {
            System.out.println("Inide exception   ===" + e.getMessage());

        }
    }

    /**
     * Posts md.user_id rather than this class's user_id field. The response's "data" object
     * overwrites the "user_data" preference, which init and setData read the next time the view is
     * created.
     */
    private void getUserDetails() {
        try {
            Map<String, String> m1 = new HashMap<>();
            m1.put("user_id", md.user_id);

            if (AllUrls.hnd == null)
                AllUrls.hnd = new ServerHandler();

            Splashscreen.hnd.sendToServer(md, AllUrls.get_userdata, m1, 0, new CallBack() {
                @Override
                public void getRespone(String data, ArrayList<Object> respons) {
                    try {

                        JSONObject obj = new JSONObject(data);
                        new SaveImpPrefrences().savePrefrencesData(md, obj.getJSONObject("data") + "", "user_data");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
         This interface must be implemented by activities that contain this
         fragment to allow an interaction in this fragment to be communicated
         to the activity and potentially other fragments contained in that
         activity.
         */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
