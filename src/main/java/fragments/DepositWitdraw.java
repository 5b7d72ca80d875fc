/*
 * A deposit request screen shown inside MainDashboard. It shows the balance, checks three text
 * fields, and posts them with a receipt value to the deposit URL through Splashscreen.hnd. The
 * receipt comes from the static uploadTypeimg, which this class only ever sets to the empty
 * string. Choosing a receipt starts a camera or gallery activity on the host activity, so that
 * activity's onActivityResult gets the result, not this fragment. onCreateView must run first,
 * because it sets md and the field views that the click handlers and depositAmount use.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.Manifest;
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

public class DepositWitdraw extends Fragment {


    /**
     * Set only when the host activity implements OnFragmentInteractionListener, and reset to null
     * in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The host activity, cast in onCreateView; a host of any other type throws ClassCastException
     * there.
     */
    private MainDashboard md;
    private View v;
    EditText dep_dositamt, dep_transactiondetail, dep_remarks;

    private ImageView imageNoteCopy;
    private TextView address;
    private ImageView refreshimg;
    /**
     * Static, so it is shared by every instance; it is sent as the "type" extra on both picker
     * intents.
     */
    public static String uploadType = "deposit";
    /**
     * Sent as the "receipt" value, and reset to empty after a deposit succeeds.
     */
    public static String uploadTypeimg = "";

    public DepositWitdraw() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_deposit_witdraw, container, false);
        md = (MainDashboard) getActivity();
        md.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the balance TextView is passed to the host's getCurrencyRte; the other view
        // arguments are null.
        md.getCurrencyRte(null, (TextView) v.findViewById(R.id.my_balance), null, null, 4, null);
        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        ((TextView) v.findViewById(R.id.topviewtitle)).setText("DEPOSIT");

        dep_remarks = v.findViewById(R.id.dep_remarks);
        dep_transactiondetail = v.findViewById(R.id.dep_transactiondetail);
        dep_dositamt = v.findViewById(R.id.dep_dositamt);
        Button btnSEND = v.findViewById(R.id.btnSEND);
        btnSEND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (amount, transaction ID, remarks), and the first empty
                // field stops the send with a toast. Only length is tested, so a single space
                // passes.
                if (dep_dositamt.getText().length() <= 0) {
                    Toast.makeText(md, "Please enter deposit amount !", Toast.LENGTH_LONG).show();
                } else if (dep_transactiondetail.getText().length() <= 0) {
                    Toast.makeText(md, "Please enter Transaction ID !", Toast.LENGTH_LONG).show();
                } else if (dep_remarks.getText().length() <= 0) {
                    Toast.makeText(md, "Please enter Remarks !", Toast.LENGTH_LONG).show();
                } else {
                    // getText() + "" turns each Editable into a String, so the map holds the text
                    // as it was at the moment of the tap.
                    Map<String, String> m = new HashMap<>();
                    m.put("user_id", md.user_id);
                    m.put("transactionid", dep_transactiondetail.getText() + "");
                    m.put("amount", dep_dositamt.getText() + "");
                    m.put("remark", dep_remarks.getText() + "");
                    m.put("receipt", uploadTypeimg + "");
                    depositAmount(m);
                }
            }
        });

        Button btnUload = v.findViewById(R.id.btnUpload);
        btnUload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static fields are set to "deposit", so code that reads either one sees this
                // screen as the source.
                PersonalInfoFrg.uploadType = "deposit";
                uploadType = "deposit";
                optionDialog();
            }
        });
        return v;
    }

    /**
     * Does nothing when no listener is attached.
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

    private void depositAmount(Map<String, String> m) {
        // The server message is shown for any status. The input fields and the chosen receipt in
        // uploadTypeimg are cleared only when status is the string "true". An unparsable response
        // is only printed.
        Splashscreen.hnd.sendToServer(md, AllUrls.deposit_request, m, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // A response with no "status" key throws here, before the toast, so no message
                    // is shown.
                    String status = obj.getString("status");
                    Toast.makeText(md, obj.get("message") + "", Toast.LENGTH_LONG).show();
                    if (status.equals("true")) {
                        dep_remarks.setText("");
                        dep_transactiondetail.setText("");
                        dep_dositamt.setText("");
                        uploadTypeimg = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Camera maps to action code 0 and Gallery to 1; selectImage passes that code on as the
     * request code.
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

    private void selectImage(int actionCode) {
        if (actionCode == 0) {
            // On the first tap without permission, only the permission request is made, so the
            // user has to choose Camera again after granting it.
            if (checkPermissions() == 1) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePicture.putExtra("type", uploadType);
                md.startActivityForResult(takePicture, actionCode);
            }


        } else if (actionCode == 1) {


            // Gallery needs no runtime permission check here and always launches.
            Intent pickPhoto = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.putExtra("type", uploadType);
            md.startActivityForResult(pickPhoto, actionCode);
        }
    }

    /**
     * Returns 1 if the camera permission is already granted. If it is denied, it starts an
     * asynchronous request with request code 4567, whose answer goes to md, and returns 0.
     */
    private int checkPermissions() {
        if (ContextCompat.checkSelfPermission(md, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(md,
                    new String[]{Manifest.permission.CAMERA}, 4567);
            return 0;
        }
        else
            return 1;
    }


}
