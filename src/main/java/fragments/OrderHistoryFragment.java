/*
 * Shows the user's order history. onCreateView sends user_id to the get_orders endpoint through
 * the ServerHandler shared in AllUrls, creating that handler first if needed. When the reply's
 * status is true, its "orders" array is bound to the recycler view through OrderHistoryAadapter;
 * when it is false, a toast appears. The back icon returns to the dashboard through the host
 * activity.
 */
package fragments;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import adapters.OrderHistoryAadapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaria.MainDashboard;
import com.velvaria.R;

import communication.ServerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainDashboard, because onCreateView casts getActivity() to it.
 */
public class OrderHistoryFragment extends Fragment {
    private MainDashboard md;
    private RecyclerView recyclerView;
    private OnFragmentInteractionListener mListener;

    public OrderHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_order_history,container,false);
        md = (MainDashboard) getActivity();
        // Set before the request is sent, because the callback's initRecycler reads this field.
        recyclerView=(RecyclerView)v.findViewById(R.id.recycler_view);
        getTransactionHistory();
        ImageView backfrg=(ImageView)v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.mainDashBord();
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    private void getTransactionHistory() {
        Map<String, String> m1 = new HashMap<String, String>();
        m1.put("user_id", MainDashboard.user_id);
        // The handler is created on first use and kept in AllUrls, so later requests reuse the
        // same instance.
        if (AllUrls.hnd == null) {
            AllUrls.hnd = new ServerHandler();
        }
        AllUrls.hnd.sendToServer(md, AllUrls.get_orders, m1, 0, new CallBack() {
            @Override
            public void getRespone(String data, ArrayList<Object> respons) {
                try {
                    // Bad JSON or a missing "status" or "orders" key is only logged, so the list
                    // stays empty and no toast appears.
                    JSONObject obj=new JSONObject(data);
                    boolean status=obj.getBoolean("status");
                    if (status) {
                        initRecycler(obj.getJSONArray("orders"));
                        System.out.println("==========data "+obj.getJSONArray("orders"));
                    }
                    else {
                        // Shown only when the server answers with status false.
                        Toast.makeText(md, "Sorry No Datafound", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    System.out.println("Insdie exception==" + e.getMessage());

                }

            }
        });

    }
    private void initRecycler(JSONArray history) {
        try {

            // Each reply builds a new adapter, replacing any list shown before.
            OrderHistoryAadapter mAdapter = new OrderHistoryAadapter(history,md);
            // A LinearLayoutManager with no orientation given lays the orders out as a vertical
            // list.
            final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(md);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            System.out.println("Exception=====" + e.getMessage());
        }
    }
}
