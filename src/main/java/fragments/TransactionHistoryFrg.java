/*
 * Lists transactions for MainDashboard.user_id in a RecyclerView, one currency at a time, with
 * four tab labels for BTC, INR, USD and OXY. Building the view highlights the BTC tab and requests
 * BTC history at once. Each tab click first restyles the tabs through changeBackground and then
 * calls getTransactionHistory. The server callback parses the JSON and hands the transactions
 * array to initRecycler, which installs a fresh adapter. The send, receive, history and back
 * controls delegate to MainDashboard, which is held in md and set in onCreateView before any
 * request goes out.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import adapters.AdapterTransactionHistory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;

import communication.ServerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistoryFrg extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView. initRecycler replaces its layout manager and adapter on every
     * successful response.
     */
    private RecyclerView recyclerView;
    private MainDashboard md;

    public TransactionHistoryFrg() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction_history_frg, container, false);
        md = (MainDashboard) getActivity();
        md.bottomView(v, 2);
        md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayout linearbtcsend = (LinearLayout) v.findViewById(R.id.linearbtcsend);
        linearbtcsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });

        TextView topviewtitle = (TextView) v.findViewById(R.id.topviewtitle);
        topviewtitle.setText("TRANSACTION HISTORY");
        // The order of this list fixes the index that changeBackground and the click handlers use:
        // 0 is BTC, 1 is INR, 2 is USD and 3 is OXY.
        final ArrayList<TextView> txtAr = new ArrayList<>();
        txtAr.add((TextView) v.findViewById(R.id.btcHistory));
        txtAr.add((TextView) v.findViewById(R.id.inrHistory));
        txtAr.add((TextView) v.findViewById(R.id.usdHistory));
        txtAr.add((TextView) v.findViewById(R.id.oxyHistory));

        // The first tab starts highlighted and loaded, so the list fills without a tap.
        changeBackground(txtAr, 0);

        getTransactionHistory("BTC");

        // Each handler restyles before it requests. The highlight therefore moves at once, while
        // the list only changes when the response arrives.
        txtAr.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtAr, 0);
                getTransactionHistory("BTC");
            }
        });

        txtAr.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtAr, 1);
                getTransactionHistory("INR");
            }
        });

        txtAr.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtAr, 2);
                getTransactionHistory("USD");
            }
        });

        txtAr.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtAr, 3);
                getTransactionHistory("OXY");
            }
        });

        return v;
    }

    /**
     * Gives the tab at index a rounded background in the highlight colour #4e504d and gives every
     * other tab a rounded black one. For example, index 2 highlights USD and resets BTC, INR and
     * OXY. An index outside 0 to 3 leaves all four black.
     */
    private void changeBackground(ArrayList<TextView> txtAr, int index) {
        for (int x = 0; x < txtAr.size(); x++) {
            if (index == x) {
                GradientDrawable shape = new GradientDrawable();
                // The radius is in pixels, so the corners look smaller on denser screens.
                shape.setCornerRadius(10);
                txtAr.get(x).setBackgroundColor(Color.parseColor("#4e504d"));
                shape.setColor((Color.parseColor("#4e504d")));
                txtAr.get(x).setBackground(shape);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(10);
                txtAr.get(x).setBackgroundColor(Color.parseColor("#000000"));
                shape.setColor((Color.parseColor("#000000")));
                txtAr.get(x).setBackground(shape);
            }
        }
    }


    /**
     * Forwards to the host only when onAttach found the interface on it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the detached host.
        mListener = null;
    }


    /* show transaction history in the list*/
    private void initRecycler(JSONArray history, String url, String type) {
        // Builds a new adapter on every call, so switching tabs discards the previous list. url is
        // the BTC response's viewurl, or null for the other currencies, and is passed to the
        // adapter unchanged.
        try {

            // An empty array only shows a toast. Execution continues and installs an empty
            // adapter, which clears the previous tab's rows.
            if (history.length() <= 0) {
                Toast.makeText(md, "Sorry no data found !", Toast.LENGTH_LONG).show();
            }
            AdapterTransactionHistory mAdapter = new AdapterTransactionHistory(history, md, url, type);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(md);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {

            // Any failure while building the list is only printed, and the old list stays on
            // screen.
            System.out.println("Exception=====" + e.getMessage());
        }
    }


    /*get transaction history for the given currency type*/
    private void getTransactionHistory(final String type) {
        // Every currency goes to the same get_btc_transactions endpoint; the type field selects
        // which history the server returns.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", MainDashboard.user_id);
        params.put("type", type);
        // The shared handler is created lazily, so the first caller creates it and every later
        // request reuses the same instance.
        if (AllUrls.hnd == null) {
            AllUrls.hnd = new ServerHandler();
        }
        AllUrls.hnd.sendToServer(md, AllUrls.get_btc_transactions, params, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Comparing the text form accepts both a JSON boolean true and the string
                    // "true", since each concatenates to "true".
                    if (("" + obj.get("status")).equals("true")) {
                        // BTC responses must carry viewurl. If it is missing, getString throws,
                        // and the catch below shows the no-data toast instead of a list.
                        if (type.equals("BTC")) {

                            initRecycler(obj.getJSONArray("transactions"), obj.getString("viewurl"), type);
                        } else if (type.equals("INR") || type.equals("USD") || type.equals("OXY")) {

                            initRecycler(obj.getJSONArray("transactions"), null, type);
                        }
                    } else {
                        // A status other than true keeps the previous list visible under the
                        // toast.
                        Toast.makeText(md, "Sorry No Datafound", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON lands here and shows the same toast as a
                    // false status.
                    System.out.println("Insdie exception==" + e.getMessage());
                    Toast.makeText(md, "Sorry No Datafound", Toast.LENGTH_LONG).show();

                }
            }
        });


    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
