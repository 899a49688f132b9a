/*
 * Edits one message that arrives as a serialized Msg together with its list position, and returns
 * the outcome to the caller. The form shows the text, the time, an author switch and three
 * read-status choices. Clicking a choice highlights it and writes that status straight into the
 * Msg. Saving derives the message type from whether text is present and from the switch, while
 * deleting returns only the position. The interstitial helpers share the ad field, so loading must
 * come before showing.
 */
package com.zalneria.whatschat;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class EditMessageActivity extends ActionBarActivity implements View.OnClickListener {

    EditText msgEditText, timeEditText;
    Switch authorSwitch;
    Button saveChangesButton, deleteMessageButton;
    View messageFieldLayout;
    LinearLayout readStatus0, readStatus1, readStatus2;


    AdRequest adRequestint;

    InterstitialAd mInterstitialAd;

    Msg msg;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);

        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        initComponents();

        resetReadStatusButtons();

        readStatus0.setOnClickListener(this);
        readStatus1.setOnClickListener(this);
        readStatus2.setOnClickListener(this);

        Intent intent = getIntent();
        msg = (Msg)intent.getSerializableExtra("msg");
        position = intent.getIntExtra("position", 0);

        msgEditText.setText(msg.getMessage());
        timeEditText.setText(msg.getTime());

        // An empty text marks a picture message, so the text field and read-status choices are
        // hidden for it.
        if (msg.getMessage().length() == 0) {
            messageFieldLayout.setVisibility(View.INVISIBLE);

            readStatus0.setVisibility(View.INVISIBLE);
            readStatus1.setVisibility(View.INVISIBLE);
            readStatus2.setVisibility(View.INVISIBLE);
        }

        // Types 0 and 2 are sent by the user
        if (msg.getType() == 0 || msg.getType() == 2) {
            authorSwitch.setChecked(true);
        }

        // Only the current status gets the primary color; a status outside 0 to 2 leaves all three
        // choices unhighlighted.
        switch (msg.getReadStatus()) {
            case 0:
                readStatus0.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                msg.setReadStatus(0);
                break;

            case 1:
                readStatus1.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                msg.setReadStatus(1);
                break;

            case 2:
                readStatus2.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                msg.setReadStatus(2);
                break;
        }

        saveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // E.g. text "hi" with the switch on gives type 0, and with it off gives 1; an
                // empty field gives 2 or 3 and keeps the old message text.
                if (msgEditText.getText().toString().length() > 0) {
                    msg.setMessage(msgEditText.getText().toString());
                    msg.setType(authorSwitch.isChecked() ? 0 : 1);
                } else {
                    msg.setType(authorSwitch.isChecked() ? 2 : 3);
                }

                // The time is stored as typed, with no check of its format.
                msg.setTime(timeEditText.getText().toString());

                Intent returnIntent = new Intent();
                returnIntent.putExtra("msg", msg);
                returnIntent.putExtra("position", position);
                setResult(RESULT_OK, returnIntent);

                finish();
            }
        });

        deleteMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the position but no msg extra, and that is the only way it
                // differs from a save result.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("position", position);
                setResult(RESULT_OK, returnIntent);

                finish();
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

    /**
     * Looks up every view once; this must run before any listener setup or field access in
     * onCreate.
     */
    private void initComponents(){
        msgEditText = (EditText)findViewById(R.id.msgEditText);
        timeEditText = (EditText)findViewById(R.id.timeEditText);
        authorSwitch = (Switch)findViewById(R.id.authorSwitch);

        saveChangesButton = (Button) findViewById(R.id.saveChangesButton);
        deleteMessageButton = (Button) findViewById(R.id.deleteMessageButton);

        messageFieldLayout = findViewById(R.id.messageFieldLayout);

        readStatus0 = (LinearLayout)findViewById(R.id.readStatus0);
        readStatus1 = (LinearLayout)findViewById(R.id.readStatus1);
        readStatus2 = (LinearLayout)findViewById(R.id.readStatus2);
    }

    /**
     * View.setBackground exists from API 16, which the annotation marks, and passing null removes
     * any highlight color.
     */
    @TargetApi(16)
    public void resetReadStatusButtons(){
        readStatus0.setBackground(null);
        readStatus1.setBackground(null);
        readStatus2.setBackground(null);
    }

    @Override
    public void onClick(View v) {

        // Clearing all three first leaves exactly one choice highlighted, the one that was
        // clicked.
        resetReadStatusButtons();
        v.setBackgroundColor(getResources().getColor(R.color.primaryColor));

        // Each choice's tag string selects the status; a tag other than "0", "1" or "2" changes
        // the highlight but not the status.
        switch (v.getTag().toString()) {
            case "0":
                msg.setReadStatus(0);
                break;

            case "1":
                msg.setReadStatus(1);
                break;

            case "2":
                msg.setReadStatus(2);
                break;
        }
    }
}
