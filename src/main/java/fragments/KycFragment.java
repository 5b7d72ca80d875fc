package fragments;

import adapters.PageAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaria.MainDashboard;
import com.velvaria.R;

/**
 * The KYC screen: a pager with personal info, then address proof, then bank details. The pages
 * move it through the static viewPager. The host activity must be MainDashboard.
 */
public class KycFragment extends Fragment {

    public static ViewPager viewPager;
    private MainDashboard md;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kyc, container, false);
        md = (MainDashboard) getActivity();
        ImageView backfrg = (ImageView) v.findViewById(R.id.back);
        backfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.mainDashBord();
            }
        });
        ((TextView) v.findViewById(R.id.topviewtitle)).setText("KYC");
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager(), 3, "kyc"));
        return v;
    }
}
