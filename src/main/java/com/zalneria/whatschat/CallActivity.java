/*
 * Shows an in-call screen for a contact whose name and photo arrive as intent extras, with default
 * resources used when either is missing. A chronometer counts the call time from zero as soon as
 * the screen is created. The speaker and mute buttons only toggle their own selected state. The
 * end-call and chat buttons both close the screen. The interstitial helpers share the ad field, so
 * loadInterstitialAd must run before showInterstitial.
 */
package com.zalneria.whatschat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class CallActivity extends AppCompatActivity {
    AdRequest adRequestint;

    InterstitialAd mInterstitialAd;

    ImageButton mute_btn, chat_btn, end_call_btn, speaker_btn;
    TextView name;
    ImageView userPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        // The Mobile Ads SDK is started with the app id from resources before any ad request is
        // built in this activity.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        name = (TextView) findViewById(R.id.name);
        userPicture = (ImageView) findViewById(R.id.profile_picture);

        Intent intent = getIntent();
        String stringName = intent.getStringExtra("name");
        String stringPhoto = intent.getStringExtra("photo");

        // A missing "name" extra yields null, so the default profile name string is shown; an
        // empty string is still shown as given.
        if (stringName != null)
            name.setText(stringName);
        else
            name.setText(getResources().getString(R.string.profile_name));

        // A null or empty "photo" extra gets the bundled avatar drawable instead of a URI image.
        if (stringPhoto != null && !stringPhoto.isEmpty() && Uri.parse(stringPhoto) != null)
            userPicture.setImageURI(Uri.parse(stringPhoto));
        else
            userPicture.setImageResource(R.drawable.avatar_contact_call);

        Chronometer chronometer = (Chronometer) findViewById(R.id.call_status);
        // Setting the base to the current elapsed realtime makes the displayed time start at
        // 00:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        speaker_btn = (ImageButton) findViewById(R.id.speaker_btn);
        chat_btn = (ImageButton) findViewById(R.id.chat_btn);
        mute_btn = (ImageButton) findViewById(R.id.mute_btn);
        end_call_btn = (ImageButton) findViewById(R.id.end_call_btn);

        end_call_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        speaker_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Selection is only a visual state here: a first tap marks the button selected,
                // and a second tap clears it again.
                if(speaker_btn.isSelected())
                    speaker_btn.setSelected(false);
                else
                    speaker_btn.setSelected(true);
            }
        });

        chat_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Chat leaves the screen the same way as ending the call.
                finish();
            }
        });

        mute_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mute_btn.isSelected())
                    mute_btn.setSelected(false);
                else
                    mute_btn.setSelected(true);
            }
        });
    }


    private void loadInterstitialAd(){
        /* Interstitial ad */
        adRequestint = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequestint);
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
