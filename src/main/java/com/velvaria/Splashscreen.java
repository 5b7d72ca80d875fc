/*
 * Shows an animated logo while it creates the shared ServerHandler and opens a socket connection.
 * After 2.5 seconds it routes the user by the stored "user_data" preference. A stored value of "0"
 * sends the user to LoginActivity. Otherwise the saved user_id is used to fetch fresh user data,
 * which is stored again before MainDashboard opens with the server's app version. Other screens
 * use the static hnd and skthnd, so they depend on this activity having run first.
 */
package com.velvaria;

import AllUrls.AllUrls;

import Interfaces.CallBack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import communication.ServerHandler;
import communication.SocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import saveprefrences.SaveImpPrefrences;

public class Splashscreen extends AppCompatActivity {

    /**
     * Shared request handler used through Splashscreen.hnd by other screens such as sign-up.
     */
    public static ServerHandler hnd;
    private String user_id;
    public static SocketHandler skthnd;
    /** Holds the delayed routing, which onDestroy cancels. */
    private Handler hnder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        getSupportActionBar().hide();
        hnd=new ServerHandler();
        final ImageView logoImage = (ImageView) findViewById(R.id.logoimage);
        animateView(logoImage);
        hnd = new ServerHandler();
        // Any exception while opening the socket is ignored, so startup and routing go on even
        // without a socket.
        try {
            skthnd = new SocketHandler();
            skthnd.createConnection();
        }
        catch (Exception e1)
        {

        }
        hnder = new Handler();
        // Routing is delayed 2500 ms so the logo animation can play before this screen is
        // replaced.
        hnder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Concatenating with "" turns the stored value into a String, and "0" marks
                    // that no user is saved.
                    String data = ""+new SaveImpPrefrences().reterivePrefrence(Splashscreen.this, "user_data");
                    if(data.equals("0"))
                    {
                        Intent i=new Intent(Splashscreen.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        // A saved value that is not JSON or has no user_id throws here and is only
                        // printed, so the app stays on the splash.
                        JSONObject ob=new JSONObject(data);
                        user_id = ob.getString("user_id");
                        getUserDetails();
                    }
                }
                catch (Exception e )
                {
                    e.printStackTrace();
                }

            }
        }, 2500);

    }

    private void getUserDetails() {
        try
        {
            Map<String, String> m1 = new HashMap<>();
            m1.put("user_id",user_id);
            // Makes sure AllUrls has a handler of its own, though this request is sent through
            // Splashscreen.hnd.
            if(AllUrls.hnd==null)
            {
                AllUrls.hnd=new ServerHandler();
            }
            hnd.sendToServer(this, AllUrls.get_userdata, m1,2, new CallBack() {
                @Override
                public void getRespone(String data, ArrayList<Object> respons) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        System.out.println("datareceived===="+obj);
                        // Overwrites the stored user_data with the reply's "data" object, so the
                        // next launch reads the refreshed profile.
                        new SaveImpPrefrences().savePrefrencesData(Splashscreen.this, "" + obj.getJSONObject("data"), "user_data");
                        Intent i=new Intent(Splashscreen.this,MainDashboard.class);
                        // The reply must carry "appversion" as well; if it is missing, the
                        // exception stops the dashboard from opening and is reported.
                        i.putExtra("appversion",obj.getString("appversion"));
                        startActivity(i);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Splashscreen.this, "Sorry Some technial issue occured! ", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the delay routes nowhere.
        hnder.removeCallbacksAndMessages(null);
    }

    /**
     * Attaches a bounce animation that keeps its last frame, so the logo stays where the animation
     * ends.
     */
    public void animateView(View animateview)
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        animateview.setAnimation(anim);
    }
}
