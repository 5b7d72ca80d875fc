/*
 * Shows the current BTC buy rate and balance, converts a typed BTC amount into a cost that
 * includes the fee, and runs a quote-then-confirm flow for a buy order. The buy button builds a
 * request map with is_confirmed "false" and hands it to showConfirmDialog. That method builds the
 * dialog and starts a Handler loop that calls buyBtc with the map every 30 seconds. The map's
 * is_confirmed value is the shared switch: confirming, cancelling, a failed reply, a newer quote
 * or onDestroyView sets it to "true" and stops the loop. Confirming also sends the same map once
 * more as the real order.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass for buying BTC.
 * Activities that contain this fragment may implement the
 * {@link BuyFragments.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BuyFragments extends Fragment {
    private OnFragmentInteractionListener mListener;
    private MainDashboard md;
    /**
     * Dialog of the newest quote; buyBtc reads this field, not the dialog that existed when its
     * request started.
     */
    private Dialog dialog1;
    /**
     * These views belong to dialog1 and are looked up again for each new dialog in
     * showConfirmDialog; buyBtc writes the quote figures into them.
     */
    private TextView SellVolumePrice;
    private TextView txtSellPrice,txtBuyFees,ordertype,buyTotal;
    /** The map of the quote loop that is running; ended when a new quote starts or the view goes. */
    private Map quote;


    public BuyFragments() {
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
        View v = inflater.inflate(R.layout.fragment_buy_fragments, container, false);
        md = (MainDashboard) getActivity();
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // keep the soft keyboard hidden

        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        TextView topviewtitle = (TextView)v.findViewById(R.id.topviewtitle);
        topviewtitle.setText("BUY BTC");
        final TextView txt_avail_balance = (TextView) v.findViewById(R.id.txt_avail_balance);
        final ImageView refreshimg = (ImageView) v.findViewById(R.id.refreshimg);
        final  TextView onebtcamount =(TextView) v.findViewById(R.id.onebtcamount);
        Button btncell = (Button) v.findViewById(R.id.btncell);
        TextView transactionhistory = (TextView)v.findViewById(R.id.transactionhistory);
        transactionhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.callToOrderHistory();
            }
        });
        final EditText feecharges = (EditText) v.findViewById(R.id.feecharges);
        // The text watcher reads the fee percent from feecharges' tag, not its text. This first
        // call is the one given the fee field, while the refresh below passes null in its place.
        md.getCurrencyRte(onebtcamount,txt_avail_balance,null,null,6,feecharges);
        refreshimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.circularAnimation(refreshimg);
                md.getCurrencyRte(onebtcamount,txt_avail_balance,null,null,6,null);

            }
        });
        // Shows at most four decimals with no grouping separators, and whole numbers without a
        // decimal point, for example 204000.
        final DecimalFormat formatter = new DecimalFormat("#############.####");
        final  EditText edtAmt =(EditText) v.findViewById(R.id.edamount);
        final TextView calculatedinr = (TextView) v.findViewById(R.id.calculatedinr);
        edtAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                  // A lone '.' can't be parsed, so the single-character branch skips it and the
                  // previous result stays shown; any other single character is handled like a
                  // longer entry.
                  if(edtAmt.getText().length()==1){
                      char d= edtAmt.getText().toString().charAt(0);
                      System.out.println("cghar at==="+d);
                      if(d!='.'){
                          // A tag that is missing or not a number makes parseDouble throw, and the
                          // catch below leaves the shown cost unchanged.
                          double feechg = Double.parseDouble(""+feecharges.getTag());
                          double amt = Double.parseDouble(""+edtAmt.getText());
                          // The cost is the amount times the rate, plus the fee percent of that:
                          // 0.5 BTC at a rate of 400000 with a fee of 2 gives 200000 + 4000 =
                          // 204000.
                          double newAmt = amt* MainDashboard.currentBtcbuyrate;
                          newAmt = newAmt + (newAmt * feechg / 100);
                          calculatedinr.setText(formatter.format(newAmt));
                      }
                  }else if (edtAmt.length() > 0) {
                        double feechg = Double.parseDouble(""+feecharges.getTag());
                        double amt = Double.parseDouble(""+edtAmt.getText());
                        double newAmt = amt* MainDashboard.currentBtcbuyrate;
                        newAmt = newAmt + (newAmt * feechg / 100);
                        calculatedinr.setText(formatter.format(newAmt));
                    } else {
                      // An emptied field clears the cost.
                      calculatedinr.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btncell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the amount goes to the server as typed text.
                if(edtAmt.getText().length()<=0){
                    Toast.makeText(md, "Please enter buy BTC amount !", Toast.LENGTH_SHORT).show();
                }else{

                    Map<String,String> m = new HashMap<>();
                    m.put("user_id",MainDashboard.user_id);
                    m.put("amount",""+edtAmt.getText());
                    m.put("side","buy");
                    // "false" asks for a quote; showConfirmDialog keeps this exact map, and
                    // setting the same value to "true" ends the loop.
                    m.put("is_confirmed","false");
                    showConfirmDialog(m);
                }

            }
        });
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The quote loop and its dialog end with the screen.
        if(quote!=null) quote.put("is_confirmed","true");
        if(dialog1!=null && dialog1.isShowing()) dialog1.dismiss();
    }

    private void buyBtc(final Map<String,String> m){
        // Whether this request places the order; a quote reply that lands once the quote has ended
        // is dropped, so it never counts as the order's result.
        final boolean order = m.get("is_confirmed").equals("true");
        // Showloader 0 shows the progress dialog on each 30-second refresh as well.
        Splashscreen.hnd.sendToServer(md, AllUrls.hit_order_btc,m,0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {

                try{
                    if(!order && m.get("is_confirmed").equals("true")) return;
                    JSONObject obj = new JSONObject(data);
                    // The status text is compared ignoring case, so "True" also passes.
                    if(obj.getString("status").equalsIgnoreCase("true")){

                        // The branch depends on the map as it was when this reply arrived; a quote
                        // reply that lands after confirming or cancelling was dropped above.
                        if(m.get("is_confirmed").equals("false")){
                            // The dialog first appears here, when the first quote succeeds;
                            // showConfirmDialog only builds it, so a failed first quote never
                            // shows it.
                            if(dialog1!=null && !dialog1.isShowing()){
                                dialog1.show();
                            }
                            // The reply must carry volume, price, fee and price_total. A missing
                            // key throws and shows the error toast, and since the map stays
                            // "false" the loop keeps running.
                            SellVolumePrice.setText(obj.getString("volume"));
                            txtSellPrice.setText(obj.getString("price"));
                            txtBuyFees.setText(obj.getString("fee"));
                            buyTotal.setText(obj.getString("price_total"));
                        }else{
                            Toast.makeText(md, ""+obj.get("msg"), Toast.LENGTH_LONG).show();
                            // For an order the map is already "true"; this keeps it so.
                            m.put("is_confirmed","true");
                            if(dialog1!=null && dialog1.isShowing()){
                                dialog1.dismiss();
                            }
                        }

                    }else{
                        // A failed status ends the loop for a quote or an order alike, so the user
                        // must press buy again to get a new quote.
                        m.put("is_confirmed","true");
                        if(dialog1!=null && dialog1.isShowing()){
                            dialog1.dismiss();
                        }
                        Toast.makeText(md, ""+obj.get("msg"), Toast.LENGTH_LONG).show();
                        }

                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(md, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    /* Order confirmation dialog; the quote is refreshed every 30 seconds until confirmed or cancelled */
    private void showConfirmDialog(final Map m){
        // Closes the previous quote's dialog before dialog1 is replaced, since the field then
        // points only to the new one.
        if(dialog1!=null && dialog1.isShowing()){
            dialog1.dismiss();
        }
        // The earlier quote's loop ends with its dialog.
        if(quote!=null) quote.put("is_confirmed","true");
        quote=m;
        dialog1 = new Dialog(md);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.activity_buy_dialog_order_confirmation);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        // The dialog can't be cancelled, so back doesn't close it; the loop ends only through the
        // buttons, a failed reply, a newer quote or onDestroyView.
        dialog1.setCancelable(false);
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SellVolumePrice = (TextView) dialog1.findViewById(R.id.buyVolumePrice);
        txtSellPrice = (TextView) dialog1.findViewById(R.id.txtbuyPrice);
        txtBuyFees = (TextView) dialog1.findViewById(R.id.txtBuyFees);
        ordertype=(TextView) dialog1.findViewById(R.id.ordertype);

        buyTotal = (TextView) dialog1.findViewById(R.id.buyTotal);
        View linear = dialog1.findViewById(R.id.mainlinear);
        md.animateView(linear);
        TextView volumepopup = (TextView) dialog1.findViewById(R.id.volumepopup);
        TextView pricepopup = (TextView) dialog1.findViewById(R.id.pricepopup);
        pricepopup.setText("Buy Price");
        volumepopup.setText("Buy Volume");
        Button dimissDialog = (Button) dialog1.findViewById(R.id.btn_confirm);
        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        // Made on the main thread, so the runnables posted to it run there, on the same thread as
        // the Volley replies.
        final Handler hn= new Handler();
        Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Cancelling ends the loop at its next run; nothing is sent.
                m.put("is_confirmed","true");
            }
        });
        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Setting "true" before buyBtc makes that call the order, and the loop stops at
                // its next run.
                m.put("is_confirmed","true");
                hn.removeCallbacks(null);
                buyBtc(m);
            }
        });
        // A delay of 0 fetches the first quote at once. Each run that still sees "false" schedules
        // the next one 30000 ms later before sending, so quotes repeat until the value changes.
        hn.postDelayed(new Runnable() {
             public void run() {
                if(m.get("is_confirmed").equals("false")) {
                    hn.postDelayed(this, 30000);
                    buyBtc(m);
                }
             }
        }, 0);
    }
    /**
     * Implemented by activities that want interaction events from this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
