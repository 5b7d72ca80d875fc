/*
 * Reads the install referrer text from the broadcast's "referrer" extra and splits it into
 * &-separated key=value pairs. It then stores the URL-decoded utm_source value in the static
 * myReferral field for other code to read. The field stays "0" when no qualifying source arrives.
 */
package com.velvaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Stays "0" until a utm_source other than google-play is received. Being static, it lasts only
     * as long as the process.
     */
    public static String myReferral = "0";

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer=intent.getStringExtra("referrer");
        System.out.println("install referaal====="+referrer);
        if (referrer == null) {
            return;
        }
        String[] data= referrer.split("&");

        for (String parameter : data) {
            String[] splitMap = parameter.split("=");
            // length > 1 skips keys with no value, since "utm_source=" splits to a single element.
            // A later utm_source pair overwrites an earlier one.
            if(splitMap.length > 1 && splitMap[0].equals("utm_source")) {
                if(!splitMap[1].equals("google-play")) {

                    // A malformed percent escape throws IllegalArgumentException, which is caught,
                    // so myReferral keeps its previous value.
                    try {
                        myReferral =""+ URLDecoder.decode(splitMap[1]);

                        System.out.println("install referral data====" + URLDecoder.decode(splitMap[0]) + "===" + URLDecoder.decode(splitMap[1]));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }



}
