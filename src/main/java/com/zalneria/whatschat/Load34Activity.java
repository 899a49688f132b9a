package com.zalneria.whatschat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Splash screen. After SPLASH_TIME_OUT ms (3000, i.e. 3 seconds) it opens Start4Activity and
 * finishes, so Back won't return here.
 */
public class Load34Activity extends AppCompatActivity {
    private static int SPLASH_TIME_OUT = 3000;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load34);

        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent homeIntent = new Intent(Load34Activity.this, Start4Activity.class);
                startActivity(homeIntent);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Leaving the splash early, e.g. with Back, cancels the timer so the next screen doesn't open.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
