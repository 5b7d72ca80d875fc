/*
 * At process start, before any activity, asks TypeFaceUtil.overrideFont to use assets font
 * fonts/Entypo.ttf for "SERIF".
 */
package com.velvaria;

import android.app.Application;

import globalfont.TypeFaceUtil;

public class MyApp  extends Application{




    @Override
    public void onCreate() {
        System.out.println("oncrete font clled");
        super.onCreate();
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Entypo.ttf");
    }
}
