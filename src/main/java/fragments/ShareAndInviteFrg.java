/*
 * Shows the invite-and-earn screen inside MainDashboard. Building the view hands the address text,
 * the referral text and the QR image to the host's getCurrencyRte to fill, and wires the copy,
 * share and back icons to host methods. The host is kept in md during onCreateView, so the click
 * handlers depend on that method having run first. The listener field follows the attach and
 * detach lifecycle and is used only by onButtonPressed.
 */
package fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;

public class ShareAndInviteFrg extends Fragment {
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach, so it
     * stays null for any other host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The cast in onCreateView throws ClassCastException if any activity other than MainDashboard
     * hosts this fragment.
     */
    private MainDashboard md;

    public ShareAndInviteFrg() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_and_invite_frg, container, false);
        md = (MainDashboard) getActivity();
        // The flag goes on the activity's window, so it stays in effect after this fragment is
        // replaced.
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final ImageView qr=(ImageView)v.findViewById(R.id.qrImage);
        final TextView txtqrcodeAdsress=(TextView)v.findViewById(R.id.txtqrcodeAdsress);
        final TextView refferEarn=(TextView)v.findViewById(R.id.referalEarn);
        // Filling the views is left to the host, and the other arguments are passed through
        // unchanged. The share handler reads refferEarn when it is clicked, so it sends whatever
        // text the host has set by then.
        md.getCurrencyRte(txtqrcodeAdsress,refferEarn,null,qr,9,null);
        ImageView imageCopy=(ImageView)v.findViewById(R.id.imageCopy);
        ImageView imageShare=(ImageView)v.findViewById(R.id.imageShare);
        imageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text the address view shows at the moment of the click.
                md.addressCopy(txtqrcodeAdsress);
            }
        });
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the CharSequence into a String for the share dialog.
                md.openShareDialog(""+refferEarn.getText());
            }
        });
        ImageView backfrg=(ImageView)v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        TextView topviewtitle=(TextView)v.findViewById(R.id.topviewtitle);
        topviewtitle.setText("INVITE & EARN");


        return v;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this check mListener stays null and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity it has left.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
