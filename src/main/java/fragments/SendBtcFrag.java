/*
 * Runs the send-BTC screen inside MainDashboard. It shows the user's address and balances, offers
 * send, receive, history, copy and scan actions, and converts amounts between local currency and
 * BTC as the user types. Pressing send checks the address and amount, builds a request map, and
 * passes it to showConfirmDialog. That method builds the dialog and starts a handler loop calling
 * sendBtc at once and then every 30 seconds. Quote replies fill the dialog while is_confirmed is
 * "false"; the same map sent with "true" performs the send and then opens the transaction history.
 * That one string in the shared map is the loop's stop flag and the marker for stale replies.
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

public class SendBtcFrag extends Fragment {

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and null after
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SendBtcFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Host activity, cast in onCreateView; every action on this screen is delegated to it.
     */
    public MainDashboard md;
    /**
     * Root view of the inflated layout, kept for the fragment's lifetime.
     */
    private View v;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v= inflater.inflate(R.layout.fragment_send_btc, container, false);
        md = (MainDashboard) getActivity();
         // Requires arguments holding an "index" string that parses as an int: with no arguments
         // this throws NullPointerException, and with a non-numeric value NumberFormatException.
         md.bottomView(v, Integer.parseInt(getArguments().getString("index")));
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // The send, receive and history tiles each hand off to a method on the host activity.
        LinearLayout linearbtcsend= (LinearLayout)v.findViewById(R.id.linearbtcsend);
        linearbtcsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.sendBtc("0");
            }
        });

        LinearLayout linearbtcrecive= (LinearLayout)v.findViewById(R.id.linearbtcrecive);
        linearbtcrecive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.receiveBtc();
            }
        });

        LinearLayout lineartxnHistory= (LinearLayout)v.findViewById(R.id.lineartxnHistory);
        lineartxnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.txnHstory();
            }
        });

        final TextView txtAddress =(TextView)v.findViewById(R.id.txtAddress);
        final TextView mybtcbalance =(TextView)v.findViewById(R.id.mybtcbalance);
        final TextView mybtcruppe =(TextView)v.findViewById(R.id.mybtcruppe);
        ImageView imageNote= (ImageView)v.findViewById(R.id.imageNote);
        imageNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the address shown in txtAddress through the host activity.
                md.addressCopy(txtAddress);
            }
        });


        EditText feecharges = (EditText)v.findViewById(R.id.feecharges);
        // Mode 3 fills the address, BTC balance and local-currency value views, and receives the
        // fee field whose tag the BTC amount watcher reads.
        md.getCurrencyRte(txtAddress,mybtcbalance,mybtcruppe,null,3,feecharges);



        ImageView backfrg= (ImageView)v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        TextView topt=(TextView) v.findViewById(R.id.topviewtitle);
        topt.setText("SEND BTC");


        ImageView scanBarcode= (ImageView)v.findViewById(R.id.scanBarcode);
        // Editable so the address can be typed, and passed to md.scanBtc from the scan icon.
        final EditText edbtcAddress=(EditText)v.findViewById(R.id.edbtcAddress);

        scanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.scanBtc(edbtcAddress);
            }
        });


        // txtinrAmount feeds txttcAmt only; that target is a different field from edtAmt, so the
        // two watchers never trigger each other.
        final EditText txtinrAmount=(EditText)v.findViewById(R.id.txtinrAmount);
        final EditText txttcAmt=(EditText)v.findViewById(R.id.txttcAmt);
        final DecimalFormat formatter = new DecimalFormat("#############.####");
        txtinrAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("count i====="+count);
                // Parse errors are caught and printed, leaving txttcAmt with its previous text.
                try {
                    if (txtinrAmount.getText().length() == 1) {
                        char d = txtinrAmount.getText().toString().charAt(0);
                        System.out.println("cghar at===" + d);

                        // A lone "." cannot be parsed, so one character is converted only when it
                        // is not a dot.
                        if (d != '.') {

                            double amt = Double.parseDouble(txtinrAmount.getText()+ "");
                            // BTC is the typed amount divided by the rate: 1500 / 3000000 =
                            // 0.0005, shown as "0.0005"; 100 / 3000000 = 0.0000333…, which the
                            // four-digit format shows as "0".
                            double newAmt = (amt / md.currentBtcbuyrate);
                            txttcAmt.setText(formatter.format(newAmt));

                        }
                    } else if (txtinrAmount.getText().length() > 0) {

                        double amt = Double.parseDouble(txtinrAmount.getText() + "");
                        double newAmt = (amt / md.currentBtcbuyrate);
                        txttcAmt.setText(formatter.format(newAmt));
                    } else {
                        // An empty field clears the BTC figure and shows the eight-decimal hint in
                        // its place.
                        txttcAmt.setText("");
                        txttcAmt.setHint("0.00000000");
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // This BTC amount field, not the local-currency field, supplies the amount that is sent.
        final EditText edtAmt = (EditText)v.findViewById(R.id.edamount);
        final TextView calculatedinr = (TextView)v.findViewById(R.id.calculatedinr);
        edtAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("count i====="+count+" "+ edtAmt.getText());
                try {
                    if (edtAmt.getText().length() == 1) {
                        char d = edtAmt.getText().toString().charAt(0);
                        System.out.println("cghar at===" + d);

                        if (d != '.') {
                            // The fee field's tag must parse as a number, or parseDouble throws,
                            // the catch swallows it, and calculatedinr is not updated; the fee is
                            // not added to the result.
                            double feeamt = Double.parseDouble(feecharges.getTag() + "");
                            double amt = Double.parseDouble(edtAmt.getText() + "");
                            // For example, 0.002 BTC at a rate of 3000000 gives 6000, shown as
                            // "6000".
                            double newAmt = (amt * md.currentBtcbuyrate );
                            calculatedinr.setText(formatter.format(newAmt));
                        }
                    } else if (edtAmt.getText().length() > 0) {
                        double feeamt = Double.parseDouble(feecharges.getTag() + "");
                        double amt = Double.parseDouble(edtAmt.getText() + "");
                        double newAmt = (amt * md.currentBtcbuyrate );
                        calculatedinr.setText(formatter.format(newAmt));
                    } else {
                        // Clearing the BTC amount clears its converted value.
                        calculatedinr.setText("");
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        final Button btn = (Button) v.findViewById(R.id.brnSEND);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address is checked first and then the amount; only emptiness is checked, and
                // the address is sent as typed.
                if(edbtcAddress.getText().length()<=0){
                    Toast.makeText(md, "Please enter BTC address", Toast.LENGTH_LONG).show();
                }else if(edtAmt.getText().length()<=0){
                    Toast.makeText(md,"Please enter BTC amount !",Toast.LENGTH_LONG).show();

                }else{
                    // This one map is the body of every quote and of the final send, and its
                    // is_confirmed value is the state the loop and callbacks share.
                    Map<String,String> m = new HashMap<>();
                    m.put("user_id",md.user_id);
                    m.put("amount",edtAmt.getText()+"");
                m.put("btc_address",edbtcAddress.getText()+"");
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Point at the views of the current dialog1; this dialog has no price view, so quotes fill
     * volume, fee and total only.
     */
    private TextView SellVolumePrice,txtBuyFees,ordertype,buyTotal;
    /**
     * Always the latest confirmation dialog; sendBtc's callbacks act on whichever dialog this
     * holds when a reply lands.
     */
    private Dialog dialog1;
    /** The map of the quote loop that is running; ended when a new quote starts or the view goes. */
    private Map quote;
    /**
     * Sends one request to the send endpoint for the map as it stands; is_confirmed at send time
     * decides quote or actual send.
     */
    private void sendBtc(final Map<String, String> m){
        // Whether this request places the order; a quote reply that lands once the quote has ended
        // is dropped, so it never counts as the order's result.
        final boolean order = m.get("is_confirmed").equals("true");
        Splashscreen.hnd.sendToServer(md, AllUrls.send_btc, m,0, new CallBack() {
            @Override
            public void getRespone(String data,ArrayList<Object> respons) {
                try{
                    if(!order && m.get("is_confirmed").equals("true")) return;
                    JSONObject obj = new JSONObject(data);
                    // Success is the string "true" in the status field, compared without regard to
                    // case.
                    if(obj.getString("status").equalsIgnoreCase("true")){
                        // Still a quote: the first successful reply shows the dialog, and later
                        // loop replies update its figures.
                        if(m.get("is_confirmed").equals("false")) {
                            if (dialog1 != null && !dialog1.isShowing()) {
                                dialog1.show();
                            }
                            SellVolumePrice.setText(obj.getString("volume"));
                            txtBuyFees.setText(obj.getString("fee"));
                            buyTotal.setText(obj.getString("price_total"));
                        }else{
                            // The send went through: shows the server's message, closes the dialog
                            // and then switches to the transaction history screen.
                            Toast.makeText(md, "" + obj.get("msg"), Toast.LENGTH_LONG).show();
                            m.put("is_confirmed","true");
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                            md.txnHstory();
                        }





                    }else {
                        // A failed status ends the loop and closes the dialog; when the first
                        // quote fails, only the message is shown.
                        m.put("is_confirmed","true");
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        Toast.makeText(md, "" + obj.get("msg"), Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){ m.put("is_confirmed","true");
                    if (dialog1 != null && dialog1.isShowing()) {
                        dialog1.dismiss();
                    }e.printStackTrace();
                    Toast.makeText(md, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();}

            }
        });
    }

    /**
     * Builds the send confirmation dialog for a new map and starts its quote loop; the first
     * successful quote reply shows it.
     */
    private void showConfirmDialog(final Map m){
        // At most one dialog is open; an open one is closed before the new one replaces it.
        if(dialog1!=null && dialog1.isShowing()){
            dialog1.dismiss();
        }
        // The earlier quote's loop ends with its dialog.
        if(quote!=null) quote.put("is_confirmed","true");
        // Recorded so the next quote or onDestroyView can end this loop through the map.
        quote=m;

        dialog1 = new Dialog(md);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout has its own confirmation layout, and ordertype is looked up but given no
        // text here.
        dialog1.setContentView(R.layout.dialog_send_btc_confirmation);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        dialog1.setCancelable(false);
        // Full width and content height; back and outside taps cannot close it, only the buttons
        // or a reply.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));





        SellVolumePrice=(TextView)dialog1.findViewById(R.id.buyVolumePrice);

        txtBuyFees=(TextView)dialog1.findViewById(R.id.txtBuyFees);

        ordertype=(TextView)dialog1.findViewById(R.id.ordertype);

        buyTotal=(TextView)dialog1.findViewById(R.id.buyTotal);

        // Runs md's animation on the dialog's main container.
        md.animateView(dialog1.findViewById(R.id.mainlinear));




        Button dimissDialog = (Button)dialog1.findViewById(R.id.btn_confirm);
        // Replaced by the listener set at 738, since a view keeps one click listener.
        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        // The handler for this dialog's loop, bound to the looper of the thread that builds the
        // dialog.
        final Handler hn = new Handler();

        Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Marking the map confirmed ends the loop at its next tick and drops any quote
                // reply still in flight.
                m.put("is_confirmed","true");
            }
        });

        dimissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Set before sendBtc so this request is the real send and the loop stops at its
                // next tick.
                m.put("is_confirmed","true");
                hn.removeCallbacks(null);
                sendBtc(m);

            }
        });

        // Re-requests the quote every 30 seconds until the send is confirmed or cancelled
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // The next tick is queued before the request, keeping the 30-second spacing
                // regardless of reply time; a cancel takes effect when that tick finds "true".
                if(m.get("is_confirmed").equals("false")) {
                    hn.postDelayed(this, 30000);
                    sendBtc(m);
                }
            }
        };
        // A delay of 0 fetches the first quote right away rather than after 30 seconds.
        hn.postDelayed(run,0);

    }




}
