/*
 * Shows the receive-BTC screen by handing its views to the MainDashboard activity. The activity
 * fills the address text and QR image, copies or shares that address, and handles navigation from
 * the bottom bar and the back arrow. The fragment keeps no state of its own beyond the activity
 * reference and an optional interaction listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;

public class ReceiveBtcFrg extends Fragment {
    private OnFragmentInteractionListener mListener;
    public static ReceiveBtcFrg newInstance(String param1, String param2) {
        ReceiveBtcFrg fragment = new ReceiveBtcFrg();
        return fragment;
    }

    private MainDashboard md;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_receive_btc_frg, container, false);
        // The host must be a MainDashboard; any other activity makes this cast throw a
        // ClassCastException before any view is wired.
        md = (MainDashboard) getActivity();
        // Passes the inflated view and index 1 to the activity's bottomView.
        md.bottomView(v, 1);
        // Keeps the soft keyboard hidden while this screen is shown.
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView qr = (ImageView) v.findViewById(R.id.qrImage);
        final TextView txtqrcodeAdsress = (TextView) v.findViewById(R.id.txtqrcodeAdsress);

        // Gives the activity the address text view and the QR image view with mode 2, and passes
        // null for the other three slots.
        md.getCurrencyRte(txtqrcodeAdsress,null,null,qr,2,null);
        final ImageView imageCopy = (ImageView) v.findViewById(R.id.imageCopy);
        ImageView imageShare = (ImageView)v.findViewById(R.id.imageShare);
        // Copy and share read the address view's text at tap time, so they act on whatever
        // getCurrencyRte has written there by then.
        imageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.addressCopy(txtqrcodeAdsress);
            }
        });

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.openShareMyAddress(""+txtqrcodeAdsress.getText());
            }
        });
        LinearLayout linearbtcsend = (LinearLayout) v.findViewById(R.id.linearbtcsend);
        // Bottom-bar entries delegate to the activity: send calls sendBtc("0"), receive calls
        // receiveBtc and history calls txnHstory.
        linearbtcsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)

            {
                md.sendBtc("0");
            }
        });
        LinearLayout linearbtcrecive = (LinearLayout) v.findViewById(R.id.linearbtcrecive);
        linearbtcrecive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.receiveBtc();
            }
        });

        LinearLayout lineartxnHistory = (LinearLayout) v.findViewById(R.id.lineartxnHistory);
        lineartxnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.txnHstory();
            }
        });

        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        // The back arrow returns to the main dashboard through the activity rather than the back
        // stack.
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });

        TextView topViewTitle = (TextView) v.findViewById(R.id.topviewtitle);
        topViewTitle.setText("RECEIVE BTC");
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The listener is kept only when the host implements OnFragmentInteractionListener, and
     * onDetach clears it.
     */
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

}
