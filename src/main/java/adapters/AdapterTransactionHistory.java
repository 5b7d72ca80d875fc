/*
 * Turns a JSONArray of history records into RecyclerView rows, one row per array element. The type
 * string is checked three times: the holder uses it to pick which view ids to look up, and
 * onCreateViewHolder and onBindViewHolder use it to pick the layout and the JSON keys, so all
 * three branches must stay in step. In BTC rows the transaction id is shortened for display, and
 * tapping it opens viewurl plus the full id through the MainDashboard activity. The share icon
 * hands the number view to md.addressCopy. Fiat and OXY rows format amount and fee through
 * md.roundOffnew.
 */
package adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter for four history kinds. type picks both the row layout and the fields that are
 * bound. It must be "BTC", "INR", "OXY" or "USD".
 */
public class AdapterTransactionHistory extends RecyclerView.Adapter<AdapterTransactionHistory.MyViewHolder> {

    private MainDashboard md;
    JSONArray historyData;
    private String viewurl;
    private String type;


    /**
     * url is the prefix that the full BTC transaction id is appended to when the id is tapped.
     */
    public AdapterTransactionHistory(JSONArray historyData, MainDashboard md, String url, String type) {
        this.historyData = historyData;
        Log.i("+++", "" + historyData);
        this.md = md;
        this.viewurl = url;
        this.type = type;
        System.out.println("type value=====" + type);
    }

    @Override
    public AdapterTransactionHistory.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("type value in holder==" + type);
        View itemView = null;
        AdapterTransactionHistory.MyViewHolder holder = null;
        if (type.equals("BTC")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactionhistoryadapter, parent, false);
            holder = new AdapterTransactionHistory.MyViewHolder(itemView);
        } else if (type.equals("INR")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myorders_inr_new, parent, false);
            holder = new AdapterTransactionHistory.MyViewHolder(itemView);
        } else if (type.equals("OXY")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myorders_inr_new, parent, false);
            holder = new AdapterTransactionHistory.MyViewHolder(itemView);
        } else if (type.equals("USD")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myorders_inr_new, parent, false);
            holder = new AdapterTransactionHistory.MyViewHolder(itemView);
        }
        return holder;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onBindViewHolder(final AdapterTransactionHistory.MyViewHolder holder, final int position) {

        try {
            // A missing key throws JSONException, which is caught at the end. Fields after that
            // key then keep whatever the view showed before.
            JSONObject joson = historyData.getJSONObject(position);
            if (type.equals("BTC")) {
                // Matching ignores case, so "Buy" and "BUY" also give "Sent From"; every other
                // type gives "Sent To".
                if (joson.getString("type").equalsIgnoreCase("buy")) {
                    holder.txtSend.setText("Sent From");
                } else {
                    holder.txtSend.setText("Sent To");
                }
                holder.txtSEntNo.setText(joson.getString("address"));
                holder.txtETh.setText(joson.getString("amount") + " BTC");
                // Shortened transaction id for display; the full id is kept in the view tag
                String firstfive = joson.getString("txid").substring(0, 6);
                // The display keeps the first six and the last five characters. For a 64-character
                // txid that is 6 + 11 asterisks + 5 = 22 characters. A txid shorter than six
                // characters throws StringIndexOutOfBoundsException, which the JSONException
                // handler does not catch.
                String lastfive = joson.getString("txid").substring(joson.getString("txid").length() - 5, joson.getString("txid").length());
                String combine = firstfive + "***********" + lastfive;

                // getString turns a numeric 0 into "0" too, so both forms read as Pending; any
                // other value reads as Confirmed.
                if (joson.getString("confirmations").equals("0")) {
                    holder.confirm_status.setText("Pending");
                } else {
                    holder.confirm_status.setText("Confirmed");
                }
                holder.transActionNumber.setText(combine);
                // The tag keeps the full txid, because the visible text is shortened and the click
                // handler below needs the whole id.
                holder.transActionNumber.setTag(joson.getString("txid"));
                if (joson.getString("fees").equals("-")) {
                    holder.txtFees.setText("FEES 0.00 BTC");
                } else {
                    holder.txtFees.setText("FEES" + joson.getString("fees") + " BTC");
                }

                holder.timereceived.setText(joson.getString("timereceived"));
                holder.txtReceived.setText(joson.getString("type"));
                // Each bind sets fresh listeners, and a view holds only one click listener. A
                // recycled row therefore never keeps the listener of the record it showed before.
                holder.imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.addressCopy(holder.transActionNumber);
                    }
                });

                holder.transActionNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The clicked view is transActionNumber itself, so its tag is the full
                            // txid. The catch also covers the case where no activity can open the
                            // built URL.
                            TextView tagT = (TextView) v;
                            String finalUrl = viewurl + tagT.getTag();
                            System.out.println("final url===" + finalUrl);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            md.startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (type.equals("INR")) {
                // inr_order_id receives the fee, not an order id. The INR branch never sets
                // txn_title, so that view keeps the layout's text.
                holder.inr_inrAmount.setText("Rs." + md.roundOffnew(joson.getString("amount")));
                holder.inr_order_id.setText("Rs." + md.roundOffnew(joson.getString("fee")));
                holder.inr_date.setText(joson.getString("date"));
                holder.inr_status.setText(joson.getString("type"));
                holder.inr_naration.setText(joson.getString("naration"));
            } else if (type.equals("OXY")) {
                // OXY and USD differ only in the title; both show amounts with a "$ " prefix.
                holder.txn_title.setText("OXY");
                holder.inr_inrAmount.setText("$ " + md.roundOffnew(joson.getString("amount")));
                holder.inr_order_id.setText("$ " + md.roundOffnew(joson.getString("fee")));
                holder.inr_date.setText(joson.getString("date"));
                holder.inr_status.setText(joson.getString("type"));
                holder.inr_naration.setText(joson.getString("naration"));
            } else if (type.equals("USD")) {
                holder.txn_title.setText("USD");
                holder.inr_inrAmount.setText("$ " + md.roundOffnew(joson.getString("amount")));
                holder.inr_order_id.setText("$ " + md.roundOffnew(joson.getString("fee")));
                holder.inr_date.setText(joson.getString("date"));
                holder.inr_status.setText(joson.getString("type"));
                holder.inr_naration.setText(joson.getString("naration"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return historyData.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never reuses a
        // holder from one position at another. The viewType argument is ignored in
        // onCreateViewHolder, where type alone picks the layout.
        return position;
    }

    /**
     * The holder is an inner class so it can read the adapter's type. Only the views for that type
     * are looked up; the others stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime, txtReceived, txtETh, txtSEntNo, txtSend, transActionNumber, txtFees, timereceived;
        private ImageView imageShare;
        private TextView confirm_status;
        private TextView inr_inrAmount, inr_order_id, inr_date, inr_status, inr_naration, txn_title;


        public MyViewHolder(View itemView) {
            super(itemView);

            if (type.equals("BTC")) {
                txtReceived = (TextView) itemView.findViewById(R.id.txtReceived);
                txtETh = (TextView) itemView.findViewById(R.id.txtETh);
                txtSEntNo = (TextView) itemView.findViewById(R.id.txtSEntNo);
                txtSend = (TextView) itemView.findViewById(R.id.txtSend);
                transActionNumber = (TextView) itemView.findViewById(R.id.transActionNumber);
                txtFees = (TextView) itemView.findViewById(R.id.txtFees);
                timereceived = (TextView) itemView.findViewById(R.id.timereceived);
                imageShare = (ImageView) itemView.findViewById(R.id.imageShare);
                confirm_status = (TextView) itemView.findViewById(R.id.confirm_status);
            } else if (type.equals("INR") || type.equals("OXY") || type.equals("USD")) {
                inr_inrAmount = (TextView) itemView.findViewById(R.id.inr_inrAmount);
                inr_order_id = (TextView) itemView.findViewById(R.id.inr_order_id);
                inr_date = (TextView) itemView.findViewById(R.id.inr_date);
                inr_status = (TextView) itemView.findViewById(R.id.inr_status);
                inr_naration = (TextView) itemView.findViewById(R.id.inr_naration);
                txn_title = (TextView) itemView.findViewById(R.id.txn_title);
            }
        }
    }
}
