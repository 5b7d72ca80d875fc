/*
 * Shows order history rows from a JSONArray in a single layout. Fee, price and total go through
 * md.roundOffnew with a "Rs." prefix; volume, order id, type and date are shown as given. An arrow
 * icon marks the side of the order. Any failure while binding is printed, and the row is left
 * partly filled.
 */
package adapters;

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
import org.json.JSONObject;

public class OrderHistoryAadapter extends RecyclerView.Adapter<OrderHistoryAadapter.MyViewHolder> {

    private MainDashboard md;
    JSONArray historyData;
    private String viewurl;
    JSONObject joson;

    public OrderHistoryAadapter(JSONArray historyData, MainDashboard md) {
        this.historyData = historyData;
        // historyData must not be null, because its length is read here at once.
        Log.i("historydata+++", "" + historyData.length());
        this.md = md;
    }

    @Override
    public OrderHistoryAadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myorders_new, parent, false);
        return new OrderHistoryAadapter.MyViewHolder(itemView);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onBindViewHolder(final OrderHistoryAadapter.MyViewHolder holder, final int position) {

        try {
            JSONObject json = historyData.getJSONObject(position);
            System.out.println("1++++" + json.toString());

            holder.order_btc_fee.setText("Rs." + md.roundOffnew(json.getString("fee")));
            holder.order_btc_price.setText("Rs." + md.roundOffnew(json.getString("price")));
            holder.order_btc_total.setText("Rs." + md.roundOffnew(json.getString("total_amount")));
            holder.order_btcbalanc.setText(json.getString("volume"));
            holder.order_no.setText("#" + json.getString("order_id"));
            holder.order_type.setText(json.getString("type"));
            holder.order_date.setText(json.getString("date"));

            // The match is exact and case-sensitive: only "buy" gets the green arrow, and "Buy" or
            // any other value gets the red one.
            if (json.getString("type").equals("buy")) {
                holder.order_image.setImageResource(R.mipmap.greenarrow);
            } else {
                holder.order_image.setImageResource(R.mipmap.redarrow);
            }

        } catch (Exception e) {
            // Every exception is caught here, so one bad record never stops the list. Fields after
            // the failing key keep their earlier text.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return historyData.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView order_btc_fee, order_btc_price, order_btc_total, order_btcbalanc, order_no, order_type, order_date;
        private ImageView order_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            order_btc_fee = (TextView) itemView.findViewById(R.id.order_btc_fee);
            order_btc_price = (TextView) itemView.findViewById(R.id.order_btc_price);
            order_btc_total = (TextView) itemView.findViewById(R.id.order_btc_total);
            // The layout id is order_btcbalance; the view shows the record's volume.
            order_btcbalanc = (TextView) itemView.findViewById(R.id.order_btcbalance);

            order_no = (TextView) itemView.findViewById(R.id.order_no);
            order_type = (TextView) itemView.findViewById(R.id.order_type);
            order_date = (TextView) itemView.findViewById(R.id.order_date);
            order_image = (ImageView) itemView.findViewById(R.id.order_image);
        }
    }
}
