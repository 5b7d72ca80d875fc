/*
 * Supplies the pages of a tabbed pager, in one of two setups chosen by callfrom. With "kyc",
 * positions 0 to 2 are the personal info, KYC detail and bank detail fragments. With "buysell",
 * positions 0 and 1 are the buy and sell fragments. Any other position or callfrom value returns
 * null, so the caller's tab count must fit the chosen setup.
 */
package adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.BankDetailFragment;
import fragments.BuyFragments;
import fragments.KycDetailFrament;
import fragments.PersonalInfoFrg;
import fragments.SellFragments;

public class PageAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private String callfrom;

    public PageAdapter(FragmentManager fm, int NumOfTabs, String callfrom) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.callfrom = callfrom;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment. FragmentStatePagerAdapter calls getItem only when it
        // holds no saved instance for that position. Each fragment gets an empty Bundle, so
        // getArguments() returns that Bundle rather than null.
        Fragment fragment = null;

        if (callfrom.equals("kyc")) {
            switch (position) {
                case 0:
                    PersonalInfoFrg tab1 = new PersonalInfoFrg();
                    fragment = tab1;
                    Bundle bfBndl = new Bundle();
                    tab1.setArguments(bfBndl);
                    break;
                case 1:
                    KycDetailFrament tab2 = new KycDetailFrament();
                    Bundle bfBnd2 = new Bundle();
                    tab2.setArguments(bfBnd2);
                    fragment = tab2;
                    break;
                case 2:
                    BankDetailFragment tab3 = new BankDetailFragment();
                    Bundle bfBnd3 = new Bundle();
                    tab3.setArguments(bfBnd3);
                    fragment = tab3;
                    break;
            }
        } else if (callfrom.equals("buysell")) {
            switch (position) {
                case 0:
                    BuyFragments tab1 = new BuyFragments();
                    fragment = tab1;
                    Bundle bfBndl = new Bundle();
                    tab1.setArguments(bfBndl);
                    break;
                case 1:
                    SellFragments tab2 = new SellFragments();
                    Bundle bfBnd2 = new Bundle();
                    tab2.setArguments(bfBnd2);
                    fragment = tab2;
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from the caller: at most 3 for "kyc" and at most 2 for "buysell", or
        // getItem returns null for the extra tabs.
        return mNumOfTabs;
    }
}
