/*
 * Shows wallet balances for MainDashboard.user_id. onCreateView caches the labels in fields and
 * then calls getCurrencyRte. That method posts the user id to get_current_currency_rate and, when
 * status is "true", fills the BTC, INR, OXY and USD balances, the BTC holding valued in rupees,
 * and the INR balance expressed in BTC at the buy rate. The callback writes to fields set in
 * onCreateView, so before that the labels are null and the resulting exception is only printed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;

import communication.ServerHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WalletFrgments extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Filled in onCreateView. The server callback writes its results into them.
     */
    private TextView txtBtcBal,txtbtcinINR,inrtoBTC,usdtobtc,txtoxyBal,txtbtctousd,txtINrBal,txtUSDBal;
    private MainDashboard md;

    public WalletFrgments() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_frgments, container, false);
        // Throws ClassCastException if any activity other than MainDashboard hosts this fragment.
        md=(MainDashboard)getActivity();
        ImageView backfrg=(ImageView)v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

       /*  initialisation here */
        txtBtcBal=(TextView)v.findViewById(R.id.txtBtcBal);
        txtbtcinINR=(TextView)v.findViewById(R.id.txtbtcinINR);
        txtINrBal=(TextView)v.findViewById(R.id.txtINrBal);
        inrtoBTC=(TextView)v.findViewById(R.id.inrtoBTC);
        txtoxyBal=(TextView)v.findViewById(R.id.txtoxyBal);
        txtbtctousd=(TextView)v.findViewById(R.id.txtbtctousd);
        txtUSDBal=(TextView)v.findViewById(R.id.txtUSDBal);
        usdtobtc=(TextView)v.findViewById(R.id.usdtobtc);

        getCurrencyRte();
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
    /*getting currrent currrency and converting in differnt currrencies*/
    public void getCurrencyRte(){
        Map<String,String> params=new HashMap<>();
        params.put("user_id",MainDashboard.user_id);
        // This creates the AllUrls handler, but the request below goes through Splashscreen.hnd.
        if(AllUrls.hnd==null) AllUrls.hnd=new ServerHandler();
        // Any JSON or number error inside the callback is caught and printed, leaving the labels
        // as they were.
        Splashscreen.hnd.sendToServer(md, AllUrls.get_current_currency_rate, params, 2, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try{
                    JSONObject obj=new JSONObject(data);
                    // Any other status leaves every label unchanged.
                    if(obj.getString("status").equals("true")){
                        // Up to four fraction digits and no grouping; for example 0.5 BTC at a
                        // rate of 2000000 formats as 1000000. A point in every locale, as
                        // roundOffnew parses it.
                        DecimalFormat formatter=new DecimalFormat("#############.####", DecimalFormatSymbols.getInstance(Locale.US));
                        JSONObject dataBalances=obj.getJSONObject("balances");
                        System.out.println("inside wallet ===="+dataBalances);
                        JSONObject addressObj=obj.getJSONObject("address");
                        JSONObject bsObj=obj.getJSONObject("buy_sell_rates");
                        // address balance must be numeric, otherwise nothing is shown
                        Double.parseDouble(addressObj.getString("balance"));
                        // Both parses run before any setText, so a non-numeric rate or BTC balance
                        // leaves every label untouched.
                        double btcRate=Double.parseDouble(bsObj.getString("buy_btc_rate"));
                        double balbtc=Double.parseDouble(dataBalances.getString("BTC"));
                        // Labels are set in order. An exception from a later line, such as a
                        // non-numeric INR in the inrtoBTC division, leaves these earlier labels
                        // updated and OXY and USD unchanged.
                        txtBtcBal.setText(dataBalances.getString("BTC")+" BTC");
                        // Balance times buy rate. For example, 0.25 BTC at 3000000 gives 750000,
                        // which the formatter prints as "750000" before roundOffnew and the "Rs."
                        // prefix.
                        txtbtcinINR.setText("Rs."+md.roundOffnew(formatter.format(btcRate*balbtc)));
                        txtINrBal.setText(md.roundOffnew(dataBalances.getString("INR"))+" INR");
                        // Shows the INR balance divided by the rate; a rate of 0 gives Infinity,
                        // which the formatter prints rather than throwing.
                        inrtoBTC.setText("BTC "+formatter.format(Double.parseDouble(dataBalances.getString("INR"))/ btcRate));
                        // OXY and USD are shown exactly as the server sends them, with no parsing
                        // or rounding.
                        txtoxyBal.setText(dataBalances.getString("OXY")+" OXY");
                        txtUSDBal.setText(dataBalances.getString("USD")+" USD");

                    }
                }
                catch(Exception e){
                    // Only printed, so a failed request shows nothing to the user.
                    e.printStackTrace();
                }
            }
        });
    }


}
