/*
 * Presents a KYC personal-details form, pre-fills it from the JSON saved under the "user_data"
 * preference, and gathers the user's edits into the static mapData before moving the KYC view
 * pager to its second page. onCreateView binds the views, calls setData to fill them, and wires
 * the gender toggles, the image slots and the submit and skip buttons. Each image tap records a
 * static uploadType, then optionDialog and selectImage launch a camera or gallery intent from the
 * MainDashboard activity. showImage loads saved images with Picasso and tags an image view "1"
 * once its image loads, which the submit check reads.
 */
package fragments;

import AllUrls.AllUrls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

import validation.Validation;

public class PersonalInfoFrg extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach, so it is null whenever no such host is attached.
     */
    private OnFragmentInteractionListener mListener;
    private EditText edfirtname,edlastname,spaoucename,nationality;
    private Spinner spselectMarital;
    private Validation vd;
    private MainDashboard md;
    private TextView etUsername,txtmale,txtfemale;
    /**
     * Static, so these hold the views from the most recently created view of this class and can be
     * reached through the class without an instance.
     */
    public static ImageView imagePancard,imagePassport,img_profile;
    private Button btnValidatSubmit;
    /**
     * Placeholder resource chosen on each showImage call: the profile picture for "profile" and
     * the address image for any other type.
     */
    private int imgdefault = 0;
    /**
     * Replaced with an empty map on every onCreateView and filled only by a submit that passes all
     * checks, so it is empty after skip or a failed submit.
     */
    public static Map<String,String> mapData;
    /**
     * Image names that submit sends: reset to empty in onCreateView, set from the saved user data
     * in setData, then copied into mapData on submit.
     */
    public static String strProfile,strpassort,strpancard;
    /**
     * Set by each image tap before the dialog opens and sent as the "type" extra on the chooser
     * intent, so it tells which slot a picked image belongs to.
     */
    public static String uploadType = "";
    private ImageView female,male,crossKyc;
    /**
     * Defaults to "male" until setData reads a saved "female" or the user taps an option, so submit
     * always sends a gender value.
     */
    private String maleFemale = "male";
    private LinearLayout kyc_layout;
    private TextView kyctext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_personal_info_frg, container, false);
        // Cleared before setData runs, so if parsing fails before the image keys are read, submit
        // sends empty names rather than ones left from an earlier view.
        strProfile = "";
        strpassort = "";
        strpancard = "";
        vd = new Validation(getActivity());
        md = (MainDashboard)getActivity();
        mapData = new HashMap<>();
        spselectMarital = (Spinner)v.findViewById(R.id.spselectMarital);
        LinearLayout spselectMaritallinear = (LinearLayout)v.findViewById(R.id.spselectMaritallinear);
        ArrayList<String> joinTypeAr = new ArrayList<>();
        joinTypeAr.add("Single");
        joinTypeAr.add("Married");
        // The list order fixes the positions: Single is 0 and Married is 1, which both submit and
        // setData depend on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_list, joinTypeAr);
        spselectMarital.setAdapter(adapter);
        // Forwards taps on the surrounding row to the spinner, so tapping anywhere on the row
        // opens its dropdown.
        spselectMaritallinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spselectMarital.performClick();
            }
        });
        img_profile = (ImageView) v.findViewById(R.id.img_profile);
        edfirtname = (EditText) v.findViewById(R.id.edfirtname);
        edlastname = (EditText) v.findViewById(R.id.edlastname);
        male = (ImageView) v.findViewById(R.id.male);
        female = (ImageView) v.findViewById(R.id.female);
        spaoucename = (EditText)v.findViewById(R.id.spaoucename);
        nationality = (EditText)v.findViewById(R.id.nationality);
        etUsername = (TextView) v.findViewById(R.id.etUsername);
        imagePancard = (ImageView)v.findViewById(R.id.imgAddressProoffront);
        imagePassport = (ImageView)v.findViewById(R.id.imgAddressProofback);
        btnValidatSubmit = (Button)v.findViewById(R.id.btnValidatSubmit);
        txtmale = (TextView) v.findViewById(R.id.txtmale);
        txtfemale = (TextView) v.findViewById(R.id.txtfemale);
        kyc_layout = (LinearLayout) v.findViewById(R.id.kyc_layout);
        crossKyc = (ImageView) v.findViewById(R.id.crossKyc);
        kyctext = (TextView) v.findViewById(R.id.kyc_status);
        crossKyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the KYC status banner; the status text and form are unchanged.
                kyc_layout.setVisibility(View.GONE);
            }
        });
        final Button btnSkip = (Button)v.findViewById(R.id.btnSkip);
        // Must run after every findViewById above, because it writes into those views. The gender
        // value it reads stays in effect until the user taps an option.
        setData();

        // The male and female icons and their two labels set both icons and maleFemale together,
        // so the icons always match the gender value that is submitted.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                male.setImageResource(R.mipmap.active);
                female.setImageResource(R.mipmap.dactive);
                maleFemale = "male";
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                female.setImageResource(R.mipmap.active);
                male.setImageResource(R.mipmap.dactive);
                maleFemale = "female";
            }
        });
        txtmale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                male.setImageResource(R.mipmap.active);
                female.setImageResource(R.mipmap.dactive);
                maleFemale = "male";
            }
        });

        txtfemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                female.setImageResource(R.mipmap.active);
                male.setImageResource(R.mipmap.dactive);
                maleFemale = "female";
            }
        });
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each image slot stores its own upload type before the dialog opens. The camera
                // or gallery choice and the later result both depend on that value.
                uploadType = "profile_pic";
                optionDialog();
            }
        });

        imagePancard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadType = "pancard";
                optionDialog();
            }
        });

        imagePassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadType = "passport_photo";
                optionDialog();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the second page without writing anything to mapData.
                KycFragment.viewPager.setCurrentItem(1, true);
            }
        });

                btnValidatSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All four text fields must pass vd.checkNullString; the && operator stops
                        // at the first one that fails, and the image checks run only when all four
                        // pass.
                        if(vd.checkNullString(edfirtname) && vd.checkNullString(edlastname) && vd.checkNullString(spaoucename)
                                && vd.checkNullString(nationality)){
                            // A document slot counts as uploaded once its tag is no longer "0".
                            // showImage sets the tag to "1" when a saved image loads, so with a
                            // saved pan card and passport the checks pass without a new upload.
                            if(imagePancard.getTag().equals("0")){
                                Toast.makeText(md, "Please upload pan card image !", Toast.LENGTH_LONG).show();
                            }else if(imagePassport.getTag().equals("0")){
                                Toast.makeText(md, "Please upload passport card image !", Toast.LENGTH_LONG).show();
                            }else {
                                // Stores the image names from setData (or as later changed), the
                                // trimmed-free text of each field, the current gender and the
                                // marital status under the keys the rest of the flow reads.
                                mapData.put("profil_pic",strProfile);
                                mapData.put("passport_photo",strpassort);
                                mapData.put("pan_card",strpancard);
                                mapData.put("fname","" + edfirtname.getText());
                                mapData.put("lname","" + edlastname.getText());
                                mapData.put("father_name",""+ spaoucename.getText());
                                mapData.put("gender",maleFemale);
                                // Spinner position 0 ("Single") maps to "single"; position 1
                                // ("Married"), the only other position, maps to "married".
                                if(spselectMarital.getSelectedItemPosition() == 0){
                                    mapData.put("maritial_status","single");
                                }else {
                                    mapData.put("maritial_status", "married");
                                }
                                mapData.put("nationality",""+nationality.getText());
                                // The pager advances only after mapData holds every field, so the
                                // next page sees a complete map.
                                KycFragment.viewPager.setCurrentItem(1, true);
                            }
                        }
                    }
                });
        return v;
    }

    /**
     * Forwards the URI to the host listener when one is attached; otherwise the call does nothing.
     */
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Two-button chooser: "Camera" calls selectImage(0) and "Gallery" calls selectImage(1), and
     * each button then dismisses the dialog.
     */
    private void optionDialog(){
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
     * The action code is also the request code, and the intent is started from the activity md, so
     * the picked image comes back to md with request code 0 for camera or 1 for gallery.
     */
    private void selectImage(int actionCode) {

        if (actionCode == 0) {
            // The camera opens only when permission is already granted. On a denied check the
            // permission is requested instead and nothing is launched, so the user must choose
            // Camera again after granting it.
            if(checkPermissions() == 1) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePicture.putExtra("type", uploadType);
                md.startActivityForResult(takePicture, actionCode);
            }
        } else if (actionCode == 1) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.putExtra("type", uploadType);
            md.startActivityForResult(pickPhoto, actionCode);
        }
    }
    /**
     * Returns 1 when CAMERA is granted. Otherwise it asks md for the permission with request code
     * 4567 and returns 0, so the answer is delivered to the activity, not to this fragment.
     */
    private int checkPermissions() {
        int status = 0;
        if (ContextCompat.checkSelfPermission(md, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(md, new String[]{android.Manifest.permission.CAMERA}, 4567);
        } else {
            status = 1;
        }
        return status;
    }

    private void setData(){
        try {
            // Any missing key or malformed JSON throws into the catch below and stops the method
            // there, so every field after the failing key keeps its layout default.
            JSONObject dataObj = new JSONObject(""+new SaveImpPrefrences().reterivePrefrence(md, "user_data"));
            String kycstatus = dataObj.getString("kycstatus");
            // Status mapping: "null" or "0" gives "not applied", "1" pending, "2" approved and "3"
            // rejected. Any other value leaves the status text as the layout set it.
            if(kycstatus.equals("null") || kycstatus == null){
                kyctext.setText("Your KYC not applied");
            }
            if(kycstatus.equals("0")){
                kyctext.setText("Your KYC not applied");
            }else if(kycstatus.equals("1")){
                kyctext.setText("Your KYC is pending");
            }
            if(kycstatus.equals("2")){
                kyctext.setText("Your KYC is approved");
            }
            if(kycstatus.equals("3")){
                kyctext.setText("Your KYC is rejected");
            }
            etUsername.setText(dataObj.getString("username"));
            edfirtname.setText(dataObj.getString("name"));
            edlastname.setText(dataObj.getString("lname"));
            // Only the exact value "female" selects female; any other saved value selects male and
            // leaves maleFemale at its default "male".
            if (dataObj.getString("gender").equals("female")){
                female.setImageResource(R.mipmap.active);
                male.setImageResource(R.mipmap.dactive);
                maleFemale = "female";
            }else {
                male.setImageResource(R.mipmap.active);
                female.setImageResource(R.mipmap.dactive);
            }
            spaoucename.setText(dataObj.getString("father_name"));
            nationality.setText(dataObj.getString("nationalty"));
            // Only the exact value "single" selects position 0; any other value, including an
            // empty one, selects "Married".
            if (dataObj.getString("maritial_status").equals("single")){
                spselectMarital.setSelection(0);
            }else {
                spselectMarital.setSelection(1);
            }
            // The saved names become the values submit sends unless a new upload replaces these
            // static strings.
            strProfile = dataObj.getString("profile_image");
            strpancard = dataObj.getString("pancard");
            strpassort = dataObj.getString("passport_photo");
            // Each URL is AllUrls.imagePath followed by the saved name. The profile slot gets the
            // profile placeholder and the two documents get the address placeholder.
            showImage(AllUrls.imagePath+dataObj.getString("profile_image"),"profile",img_profile);
            showImage(AllUrls.imagePath+dataObj.getString("pancard"),"doc",imagePancard);
            showImage(AllUrls.imagePath+dataObj.getString("passport_photo"),"doc",imagePassport);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the image at path in imageView, falling back to the placeholder for the given type.
     * The view's tag is set to "1" only when the remote image loads successfully.
     */
    private void showImage(String path, String type, final ImageView imageView) {
        System.out.println("iamge path is======"+path);

        if (type.equals("profile")) {
            imgdefault = R.mipmap.profilepicture;
        } else {
            imgdefault = R.mipmap.imgeadress;
        }
        // imgdefault is a field that later calls change, so the onError callback keeps this
        // image's own placeholder.
        final int placeholder = imgdefault;
        try {
            if (path.equals("")) {
                // Loads the placeholder without touching the tag, so a document slot here stays
                // blocked at submit if its tag was "0".
                Picasso.with(md).load(imgdefault).into(imageView);
                System.out.println("inside if");
            } else {
                Picasso.with(md).load(path)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Marks the slot as holding a real image, which lets the submit
                                // check pass for this slot.
                                imageView.setTag("1");
                            }

                            @Override
                            public void onError() {
                                // Shows the placeholder after a failed load and leaves the tag
                                // unchanged, so a failed document still blocks submit if its tag
                                // was "0".
                                Picasso.with(md).load(placeholder).into(imageView);
                            }
                        });
            }
        } catch (Exception e) {
            System.out.println("Inide exception   ===" + e.getMessage());
        }
    }

}
