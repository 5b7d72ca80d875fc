/*
 * Runs the sell-BTC screen inside MainDashboard. It shows the current rate and balance, and turns
 * the typed BTC amount into a local-currency total as the user types. Pressing sell builds a
 * request map and passes it to showConfirmDialog. That method builds a dialog and starts a handler
 * loop that calls sellBtc at once and then every 30 seconds. sellBtc posts the map to the order
 * endpoint: while is_confirmed is "false", replies are quotes that fill the dialog, and the same
 * map sent with "true" places the order. The one is_confirmed string in the shared map stops the
 * loop, marks stale replies and tells the two request kinds apart.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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

public class SellFragments extends Fragment {
    /**
     * Snapshot of md.currentBtcbuyrate taken once in onCreateView; the amount watcher reads
     * md.currentBtcbuyrate directly, so a later refresh of the rate does not change this field.
     */
    private Double btcamount;

    /**
     * Set in onAttach only when the host activity implements OnFragmentInteractionListener, and
     * cleared in onDetach, so it can be null at any time.
     */
    private OnFragmentInteractionListener mListener;

    public SellFragments() {
        // Required empty public constructor
    }

       @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Host activity, cast in onCreateView; navigation, rate lookups, animation and the user id all
     * come from it.
     */
    private MainDashboard md;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_sell_fragments, container, false);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainDashboard.
        md = (MainDashboard) getActivity();
        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        ImageView backfrg= (ImageView)v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        TextView topt=(TextView) v.findViewById(R.id.topviewtitle);
        topt.setText("SELL BTC");


        final TextView txt_avail_balance =(TextView)v.findViewById(R.id.txt_avail_balance) ;
        final ImageView refreshimg=(ImageView)v.findViewById(R.id.refreshimg);
        final TextView onebtcamount = (TextView)v.findViewById(R.id.onebtcamount);
        Button btncell=(Button)v.findViewById(R.id.btncell);




        final EditText feecharges = (EditText) v.findViewById(R.id.feecharges);
        // Mode 8 fills the rate and balance views; the fee field is passed only on this first
        // load, and the amount watcher below reads its tag, while the refresh at 91 passes null
        // for it.
        md.getCurrencyRte(onebtcamount,txt_avail_balance,null,null,8,feecharges);
        btcamount=md.currentBtcbuyrate;

        refreshimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the spin on the refresh icon, then fetches the rate and balance again
                // into the same views.
                md.circularAnimation(refreshimg);
                md.getCurrencyRte(onebtcamount,txt_avail_balance,null,null,8,null);
            }
        });
        // Shows the rate md already holds right away, as its string form.
        onebtcamount.setText(""+md.currentBtcbuyrate);
        // No grouping separators and at most four fraction digits, trailing zeros dropped, with
        // DecimalFormat's default half-even rounding: 1.23456 becomes "1.2346" and 2.50 becomes
        // "2.5".
        final DecimalFormat formatter = new DecimalFormat("#############.####");
        final EditText edtAmt = (EditText) v.findViewById(R.id.edamount);
        final TextView calculatedinr = (TextView)v.findViewById(R.id.calculatedinr);
        edtAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any parse error in this block is caught and printed, so calculatedinr simply
                // keeps its previous text instead of the screen failing.
                try {
                    // A lone "." cannot be parsed, so a single-character entry is converted only
                    // when it is not a dot; longer text such as "0." parses fine.
                    if (edtAmt.getText().length() == 1) {
                        char d = edtAmt.getText().toString().charAt(0);
                        System.out.println("cghar at===" + d);

                        if (d != '.') {
                            // The fee field's tag must parse as a number: without a tag the string
                            // is "null", parseDouble throws, and the total is not updated; the
                            // parsed fee is not added to the total.
                            double feeamt = Double.parseDouble(feecharges.getTag() + "");


                            double amt = Double.parseDouble(edtAmt.getText() + "");
                            // The total is BTC amount times the current rate, for example
                            // 0.00012345 × 3000000 = 370.35, shown as "370.35".
                            double newAmt = (amt * md.currentBtcbuyrate);
                            calculatedinr.setText(formatter.format(newAmt));
                        }
                    } else if (edtAmt.getText().length() > 0) {
                        double feeamt = Double.parseDouble(feecharges.getTag() + "");


                        double amt = Double.parseDouble(edtAmt.getText() + "");
                        double newAmt = (amt * md.currentBtcbuyrate);
                        calculatedinr.setText(formatter.format(newAmt));
                    } else {
                        // Clearing the amount clears the total too.
                        calculatedinr.setText("");
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });





        btncell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Only emptiness is checked here; any other text, even ".", goes on to the quote
                // request.
                if(edtAmt.getText().length()<=0){
                    Toast.makeText(md,"Please enter buy BTC amount !",Toast.LENGTH_SHORT).show();
                }else{
                    // This one map object is the request body for every quote and for the final
                    // order, and its is_confirmed value is the shared state the loop and callbacks
                    // read.
                    Map<String,String> m = new HashMap<>();
                    m.put("user_id",md.user_id);
                    m.put("amount",edtAmt.getText()+"");
                    m.put("side","sell");
                    m.put("is_confirmed","false");
                    showConfirmDialog(m);
                }



            }
        });





        // Opens the order history screen through the host activity.
        LinearLayout order_history =(LinearLayout)v.findViewById(R.id.order_history);
        order_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.callToOrderHistory();
            }
        });


        return v;
    }

    /**
     * Forwards to the host listener only when one was attached.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The quote loop and its dialog end with the screen.
        if(quote!=null) quote.put("is_confirmed","true");
        if(dialog1!=null && dialog1.isShowing()) dialog1.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Always the most recent confirmation dialog; showConfirmDialog replaces it, and sellBtc's
     * callbacks act on whatever dialog this field holds when the reply lands.
     */
    private Dialog dialog1;
    /** The map of the quote loop that is running; ended when a new quote starts or the view goes. */
    private Map quote;


    /**
     * Point at the views of the current dialog1; each quote reply writes volume, price, fee and
     * total into them.
     */
    private TextView SellVolumePrice,txtSellPrice,txtBuyFees,ordertype,buyTotal;

    /**
     * Sends one request for the map as it stands; the map's is_confirmed value at send time
     * decides whether it is a quote or an order.
     */
    private void sellBtc(final Map<String, String> m){
        // Whether this request places the order; a quote reply that lands once the quote has ended
        // is dropped, so it never counts as the order's result.
        final boolean order = m.get("is_confirmed").equals("true");
        Splashscreen.hnd.sendToServer(md, AllUrls.hit_order_btc, m,0, new CallBack() {
            @Override
            public void getRespone(String data,ArrayList<Object> respons) {
                try{
                    if(!order && m.get("is_confirmed").equals("true")) return;
                    JSONObject obj = new JSONObject(data);
                    // Success is the string "true" in the status field, compared without regard to
                    // case.
                    if(obj.getString("status").equalsIgnoreCase("true")){
                        // Still a quote: the first successful reply shows the dialog, and later
                        // loop replies refresh its figures while it stays open.
                        if(m.get("is_confirmed").equals("false")) {
                            if (dialog1 != null && !dialog1.isShowing()) {
                                dialog1.show();
                            }
                            SellVolumePrice.setText(obj.getString("volume"));
                            txtSellPrice.setText(obj.getString("price"));
                            txtBuyFees.setText(obj.getString("fee"));
                            buyTotal.setText(obj.getString("price_total"));
                        }else{
                            // Order placed: shows the server's message and closes the dialog; the
                            // flag is already "true" here.
                            Toast.makeText(md, "" + obj.get("msg"), Toast.LENGTH_LONG).show();
                            m.put("is_confirmed","true");
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                        }





                    }else {
                        // Any other status ends the quote loop and closes the dialog; if the very
                        // first quote fails, the dialog is never shown and only the message
                        // appears.
                        m.put("is_confirmed","true");
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        Toast.makeText(md, "" + obj.get("msg"), Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){e.printStackTrace();
                    // A reply that is not valid JSON or lacks a key lands here; the flag is left
                    // as it was, so a running quote loop keeps polling.
                    Toast.makeText(md, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();}

            }
        });
    }
    /**
     * Builds the confirmation dialog for a new request map and starts its quote loop; the dialog
     * is shown later, by the first successful quote reply.
     */
    private void showConfirmDialog(final Map m){
        // Only one confirmation dialog is open at a time; an open one is closed before the new one
        // is built.
        if(dialog1!=null && dialog1.isShowing()){
            dialog1.dismiss();
        }
        // The earlier quote's loop ends with its dialog.
        if(quote!=null) quote.put("is_confirmed","true");
        // Recorded so a later quote or onDestroyView can end this loop through the same map.
        quote=m;

        dialog1 = new Dialog(md);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.activity_buy_dialog_order_confirmation);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        dialog1.setCancelable(false);
        // Full width, height fitted to the content; the dialog cannot be closed with back or an
        // outside tap, only by its buttons or by a reply.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A transparent window background removes the default dialog frame around the layout.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));





        // The sell dialog reuses the buy dialog's layout and view ids.
        SellVolumePrice=(TextView)dialog1.findViewById(R.id.buyVolumePrice);



        txtSellPrice=(TextView)dialog1.findViewById(R.id.txtbuyPrice);

        txtBuyFees=(TextView)dialog1.findViewById(R.id.txtBuyFees);

        ordertype=(TextView)dialog1.findViewById(R.id.ordertype);

        buyTotal=(TextView)dialog1.findViewById(R.id.buyTotal);
        // The shared layout is told which side this order is.
        ordertype.setText("SELL");
        md.animateView(dialog1.findViewById(R.id.mainlinear));




        Button dimissDialog = (Button)dialog1.findViewById(R.id.btn_confirm);
        // A view keeps a single click listener, so this one is replaced by the listener set at 324
        // before the user can tap.
        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        // One handler per dialog, bound to the looper of the thread building the dialog, which
        // runs the polling runnable below.
        final Handler hn = new Handler();

        Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Marking the map confirmed stops the loop at its next tick and makes any quote
                // reply still in flight be dropped.
                m.put("is_confirmed","true");
            }
        });

        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // The flag is set before sellBtc so that this request goes out as the order, and
                // the loop finds "true" on its next tick and stops.
                m.put("is_confirmed","true");
                hn.removeCallbacks(null);
                sellBtc(m);

            }
        });

        // Re-requests the quote every 30 seconds until the order is confirmed or cancelled
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // The next tick is scheduled before the request is sent, so a slow reply does not
                // stretch the 30-second spacing; the flag is checked only when a tick fires.
                if(m.get("is_confirmed").equals("false")) {
                    hn.postDelayed(this, 30000);
                    sellBtc(m);
                }
            }
        };
        // A delay of 0 sends the first quote on the handler's next pass, without waiting 30
        // seconds.
        hn.postDelayed(run,0);

    }
}
