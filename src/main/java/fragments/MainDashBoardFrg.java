/*
 * Builds the main dashboard screen and keeps it filled from the server. onCreateView inflates the
 * layout and wires each button to a navigation method on the hosting MainDashboard activity. It
 * asks that activity to fill the deposit address and QR image. It then sends a dashboard request
 * over the socket shared through Splashscreen.skthnd, and the reply handler writes prices, volumes
 * and balances into the text views on the UI thread. The KYC status stored in preferences decides
 * whether the drawer stays locked and whether a banner keeps sliding or both overlays are hidden.
 * The socket listener lives from onCreateView until onDestroyView.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;
import com.velvaria.Splashscreen;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

/**
 * Must be hosted by MainDashboard, because onCreateView casts getActivity() to it and every click
 * handler calls into it.
 */
public class MainDashBoardFrg extends Fragment {
    /**
     * Root of the inflated layout, kept so getKyC can look up the sliding banner after
     * onCreateView has set it.
     */
    private View v1;
    private MainDashboard md;
    int upDown=0;
    public ProgressBar mProgress;
    /**
     * Either 0 or 1; it picks the direction of the next slide each time a run of animateLinear
     * ends.
     */
    int animateCount=0;
    private TextView btchigh,btclow,btcvolume;
    private TextView oxylow,oxyhigh,oxyvolume;
    /**
     * Click-swallowing overlay that is hidden only when the stored KYC status is "2".
     */
    private LinearLayout animateLinearmain;
    /** The listener setData put on the shared socket; taken off when the view goes. */
    private Emitter.Listener dashboardListener;
    private OnFragmentInteractionListener mListener;

    public MainDashBoardFrg() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v1=inflater.inflate(R.layout.maindashboard,container,false);
        // Throws ClassCastException if another activity hosts this fragment, so the host rule on
        // the class is enforced right here.
        md=(MainDashboard)getActivity();
        // Keeps the soft keyboard hidden whenever the dashboard window is shown.
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         // Captured by the copy-icon listener below, so it must stay effectively final.
         TextView txtqrcodeAdsress=(TextView) v1.findViewById(R.id.txtqrcodeAdsress);
        ImageView qrImage=(ImageView) v1.findViewById(R.id.qrImage);
        ImageView imageNote=(ImageView) v1.findViewById(R.id.imageNote);
        imageNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.addressCopy(txtqrcodeAdsress);
            }
        });
        // Passes the address view and the QR image to the activity, which fills them; the
        // remaining view slots are passed as null.
        md.getCurrencyRte(txtqrcodeAdsress, null, null, qrImage, 10, null);
        animateLinearmain=(LinearLayout) v1.findViewById(R.id.animateLinearmain);
        // Swallows clicks so the views underneath cannot be used
        animateLinearmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        Button btnbtcBuy=(Button) v1.findViewById(R.id.btnbtcBuy);
        Button btnbtcsell=(Button) v1.findViewById(R.id.btnbtcsell);
        Button btnoxybuy=(Button) v1.findViewById(R.id.btnoxybuy);
        Button btnoxysell=(Button) v1.findViewById(R.id.btnoxysell);
        // These six fields are declared further down and are written by the setData reply handler,
        // so they must be looked up before setData runs.
        ed_btc_buy_price=(TextView)v1.findViewById(R.id.ed_btc_amt);
        ed_oxy_buy_price=(TextView)v1.findViewById(R.id.ed_oxy_amt);
        txt_btc_sell_price=(TextView)v1.findViewById(R.id.txt_btc_rate);
        txt_oxy_sell_price=(TextView)v1.findViewById(R.id.txt_oxy_rate);
        wallet_btc=(TextView)v1.findViewById(R.id.wallet_btc);
        wallet_inr=(TextView)v1.findViewById(R.id.wallet_inr);

        btnbtcBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The BTC buy and sell buttons share callToBuySell, and the argument 0 or 1 tells
                // the two apart.
                md.callToBuySell(0);
            }
        });
        btnbtcsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.callToBuySell(1);
            }
        });
        btnoxybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The oxy buttons do not use callToBuySell; buy opens callTodepositWithDraw and
                // sell opens callToWithdrawl.
                md.callTodepositWithDraw();
            }
        });
        btnoxysell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.callToWithdrawl();
            }
        });

        v1.findViewById(R.id.wallet_balances).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.callToWalletBalances();
            }
        });

        LinearLayout linearbtcsend=(LinearLayout) v1.findViewById(R.id.linearbtcsend);
        linearbtcsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendBtc takes its argument as a string, and this entry point passes "0".
                md.sendBtc("0");
            }
        });
        LinearLayout linearbtcrecive=(LinearLayout) v1.findViewById(R.id.linearbtcrecive);
        linearbtcrecive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.receiveBtc();
            }
        });
        LinearLayout lineartxnHistory=(LinearLayout) v1.findViewById(R.id.lineartxnHistory);
        lineartxnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.txnHstory();
            }
        });

        // Low, high and volume views for both markets; only the setData reply handler writes them.
        btclow=(TextView) v1.findViewById(R.id.btclow);
        btchigh=(TextView) v1.findViewById(R.id.btchigh);
        btcvolume=(TextView) v1.findViewById(R.id.btcvolume);
        oxylow=(TextView) v1.findViewById(R.id.oxylow);
        oxyhigh=(TextView) v1.findViewById(R.id.oxyhigh);
        oxyvolume=(TextView) v1.findViewById(R.id.oxyvolume);

        // Runs after every findViewById above, because a reply may arrive at once and its handler
        // touches those fields.
        setData();
        getKyC();
        TextView getVerified=(TextView)v1.findViewById(R.id.getveified);
        getVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.callToKycFrg();
            }
        });

        return v1;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only if setData failed before registering. off with this listener removes just this
        // handler and leaves other "response" handlers on the shared socket in place.
        if (dashboardListener != null) {
            Splashscreen.skthnd.socket.off("response", dashboardListener);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    private TextView txt_btc_sell_price,ed_btc_buy_price;
    private TextView txt_oxy_sell_price,ed_oxy_buy_price;
    private TextView wallet_btc,wallet_inr;
    /**
     * Registers a "response" handler, which onDestroyView removes, and then sends a
     * get_dashboard_data request over the shared socket, so only the view that is shown handles
     * the replies.
     * Replies of any other type are ignored.
     */
    private void setData() {
        try {
            // The ""+ concatenation turns a null user_id into the text "null" instead of throwing.
            final JSONObject m1 = new JSONObject();
            m1.put("user_id", ""+MainDashboard.user_id);
            m1.put("method", "get_dashboard_data");
            // The handler is registered before the emit, as the reply may come at once.
            Splashscreen.skthnd.socket.on("response", dashboardListener = new Emitter.Listener() {

                @Override
                public void call(final Object... args) {

                    // Socket.IO callbacks run off the main thread, so all view updates are posted
                    // to the UI thread.
                    md.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                System.out.println("response===="+String.valueOf(args[0]));
                                // The payload is turned into text and parsed again, so it works
                                // whether the payload arrives as a JSONObject or as a string.
                                JSONObject serverObj=new JSONObject(""+String.valueOf(args[0]));
                                // A reply without "type" makes getString throw, and the catch
                                // below drops the whole reply.
                                if(serverObj.getString("type").equals("get_dashboard_data"))
                                {
                                    System.out.println("current data===="+String.valueOf(args[0]));
                                    // Each section is optional; when a key is missing, its views
                                    // keep whatever text they showed before.
                                    if(serverObj.has("lowhigh_btcinr"))
                                    {
                                       JSONObject btcInr=serverObj.getJSONObject("lowhigh_btcinr");
                                        String high_buy_price=btcInr.getString("high_buy_price");
                                        String low_buy_price=btcInr.getString("low_buy_price");
                                        // In org.json, a JSON null read with getString comes back
                                        // as the text "null". For {"high_buy_price":null} this
                                        // branch is skipped and "0.00" is shown.
                                        if(!btcInr.getString("high_buy_price").equals("null") && btcInr.getString("high_buy_price") !=null) {
                                            btchigh.setText(md.roundOffnew(btcInr.getString("high_buy_price")));
                                        }else
                                        {
                                            btchigh.setText("0.00");
                                        }
                                        if(!btcInr.getString("low_buy_price").equals("null") && btcInr.getString("low_buy_price") !=null) {
                                            btclow.setText(md.roundOffnew(btcInr.getString("low_buy_price")));
                                        }else
                                        {
                                            btclow.setText("0.00");
                                        }
                                    }
                                    if(serverObj.has("lowhigh_oxyusd"))
                                    {
                                        JSONObject lowhigh_oxyusd=serverObj.getJSONObject("lowhigh_oxyusd");
                                        // Oxy low and high come from the nested "buy" object. If
                                        // "buy" is missing, getJSONObject throws and every later
                                        // section of this reply is skipped.
                                        JSONObject oxybuy=lowhigh_oxyusd.getJSONObject("buy");
                                        if(!oxybuy.getString("maxprice").equals("null") && oxybuy.getString("maxprice") !=null) {
                                            oxyhigh.setText(md.roundOffnew(oxybuy.getString("maxprice")));
                                        }else
                                        {
                                            oxyhigh.setText("0.00");
                                        }
                                        if(!oxybuy.getString("minprice").equals("null") && oxybuy.getString("minprice") !=null) {
                                            oxylow.setText(md.roundOffnew(oxybuy.getString("minprice")));
                                        }else
                                        {
                                            oxylow.setText("0.00");
                                        }
                                    }
                                    if(serverObj.has("balances"))
                                    {
                                        JSONObject oxyObj=serverObj.getJSONObject("balances");
                                        if(!oxyObj.getString("BTC").equals("null") && oxyObj.getString("BTC") !=null) {
                                            // The BTC balance is shown exactly as sent, while INR
                                            // goes through roundOffnew. Both fall back to "000".
                                            wallet_btc.setText(oxyObj.getString("BTC"));
                                        }else
                                        {
                                            wallet_btc.setText("000");
                                        }
                                        if(!oxyObj.getString("INR").equals("null") && oxyObj.getString("INR") !=null) {
                                            System.out.println("round of beofre====="+oxyObj.getString("INR"));
                                            wallet_inr.setText("" + md.roundOffnew(oxyObj.getString("INR")));
                                        }else
                                        {
                                            wallet_inr.setText("000");
                                        }
                                    }
                                    if(serverObj.has("oxy_usd"))
                                    {
                                        JSONObject oxy_usd=serverObj.getJSONObject("oxy_usd");
                                        if(!oxy_usd.getString("sell_market").equals("null") && oxy_usd.getString("sell_market") !=null) {
                                            // Oxy market prices are shown unrounded, and
                                            // "loading.." stands in while the server sends null.
                                            txt_oxy_sell_price.setText(oxy_usd.getString("sell_market"));
                                        }else
                                        {
                                            txt_oxy_sell_price.setText("loading..");
                                        }
                                        if(!oxy_usd.getString("buy_market").equals("null") && oxy_usd.getString("buy_market") !=null) {
                                            ed_oxy_buy_price.setText(oxy_usd.getString("buy_market"));
                                        }else
                                        {
                                            ed_oxy_buy_price.setText("loading..");
                                        }
                                    }
                                    if(serverObj.has("btc_inr"))
                                    {
                                        JSONObject btc_inr=serverObj.getJSONObject("btc_inr");
                                        String sell_price=btc_inr.getString("sell_price");
                                        String buy_price=btc_inr.getString("buy_price");
                                        if(!btc_inr.getString("sell_price").equals("null") && btc_inr.getString("sell_price") !=null) {
                                            // BTC prices, unlike the oxy ones, are rounded through
                                            // the activity's roundOffnew before display.
                                            txt_btc_sell_price.setText("" + md.roundOffnew(btc_inr.getString("sell_price")));
                                        }else
                                        {
                                            txt_btc_sell_price.setText("loading..");
                                        }
                                        if(!btc_inr.getString("buy_price").equals("null") && btc_inr.getString("buy_price") !=null) {
                                            ed_btc_buy_price.setText("" + md.roundOffnew(btc_inr.getString("buy_price")));
                                        }else
                                        {
                                            ed_btc_buy_price.setText("loading..");
                                        }
                                    }
                                    if(serverObj.has("btc_inr_volume"))
                                    {
                                        JSONObject tcVolome=serverObj.getJSONObject("btc_inr_volume");
                                        if(!tcVolome.getString("volume").equals("null") && tcVolome.getString("volume") !=null) {
                                            // Volumes are rounded, and a null volume shows "000".
                                            btcvolume.setText(md.roundOffnew(tcVolome.getString("volume")));
                                        }else
                                        {
                                            btcvolume.setText("000");
                                        }
                                    }
                                    if(serverObj.has("oxy_usd_volume"))
                                    {
                                        JSONObject oxyVolome=serverObj.getJSONObject("oxy_usd_volume");
                                        String volume=oxyVolome.getString("volume");
                                        if(!oxyVolome.getString("volume").equals("null") && oxyVolome.getString("volume") !=null) {
                                            oxyvolume.setText(md.roundOffnew(oxyVolome.getString("volume")));
                                        }else
                                        {
                                            oxyvolume.setText("000");
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                // One try covers the whole reply, so a parse error ends it midway;
                                // views already updated from that reply keep their new text.
                                System.out.println("exception in  jobAccept==>"+e.getMessage());
                            }
                        }
                    });

                }
            });
            // Sent only after the handler above is in place.
            Splashscreen.skthnd.socket.emit("send_request",m1);

        }catch (Exception e){
            // If building or sending the request fails, nothing is emitted and the views keep
            // their layout defaults.
            e.printStackTrace();
        }
    }

//getting kycstatus frm shared preference for getting verified
    public void getKyC()
    {
        // Looked up on each call from v1, so getKyC must not run before onCreateView has inflated
        // the layout.
        LinearLayout animateLinear=(LinearLayout) v1.findViewById(R.id.animateLinear);
        try {
            // A missing preference becomes the text "null", which JSONObject rejects. The catch
            // then leaves the drawer and overlays untouched.
            String loginData = "" + new SaveImpPrefrences().reterivePrefrence(md, "user_data");
            JSONObject jsonobj = new JSONObject("" + loginData);
            String kycstatus = jsonobj.getString("kycstatus");
            // Called for every status; the "2" branch unlocks it again for a verified user.
            md.loackDrawer();
            // "0", "1" and "3" all start the endless slide and keep the drawer locked. Any other
            // value leaves the overlays shown and the drawer locked by the call above.
            if (kycstatus.equals("0")) {
                animateLinear(animateLinear,0,100);
            md.loackDrawer();
            } else if (kycstatus.equals("1")) {
                animateLinear(animateLinear,0,100);
                md.loackDrawer();
            } else if (kycstatus.equals("2")) {
                md.unlockDrawer();
                // Both overlays go, which gives a verified user access to the dashboard
                // underneath.
                animateLinearmain.setVisibility(View.GONE);
                animateLinear.setVisibility(View.GONE);
            } else if (kycstatus.equals("3")) {
                animateLinear(animateLinear,0,100);
                md.loackDrawer();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves the view vertically from yplus to yminus pixels over 1.5 s. Each end starts the
     * reverse move, so once started the slide never stops.
     */
    private void animateLinear(final LinearLayout linear,int yplus,int yminus)
    {
        // fromX and toX are both 0, so the view only moves up and down.
        TranslateAnimation anim = new TranslateAnimation(0, 0, yplus, yminus);
        // fillAfter keeps the view at the end offset between runs, so the next run starts where
        // this one stopped.
        anim.setFillAfter(true);
        anim.setDuration(1500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays shown at the end of every run, so the next slide plays on it.
                linear.setVisibility(View.VISIBLE);
                // Worked example: getKyC calls (0,100) while animateCount is 0. Its end starts
                // (100,0) and sets 1, that end starts (0,100) and sets 0, and so on.
                if(animateCount==0)
                {
                    animateLinear(linear,100,0);
                    animateCount=1;
                }else
                {
                    animateLinear(linear,0,100);
                    animateCount=0;
                }
            }
        });
        linear.startAnimation(anim);
    }



}
