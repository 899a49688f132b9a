/*
 * Lets the user edit a conversation's contact name and last-seen text. The conversation and its
 * list position arrive as intent extras. Saving writes both back into a RESULT_OK result before
 * closing, so the caller must read the edited object from that result.
 */
package com.zalneria.whatschat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.MobileAds;

public class EditConversationActivity extends ActionBarActivity {

    EditText contactNameEditText, lastSeenEditText;
    Button saveChangesButton;

    Conversation conversation;
    int conversationPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_conversation);

        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        Intent intent = getIntent();
        conversation = (Conversation)intent.getSerializableExtra("conversation");
        // Position defaults to 0 when the extra is missing, and it is only passed back so the
        // caller knows which entry to replace.
        conversationPosition = intent.getIntExtra("position", 0);

        contactNameEditText = (EditText)findViewById(R.id.contactNameEditText);
        lastSeenEditText = (EditText)findViewById(R.id.lastSeenEditText);
        saveChangesButton = (Button) findViewById(R.id.saveChangesButton);

        contactNameEditText.setText(conversation.getFriendName());
        lastSeenEditText.setText(conversation.getLastSeen());

        saveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
    }

    public void saveChanges(){
        // Text is taken as typed, so an empty field stores an empty string.
        conversation.setFriendName(contactNameEditText.getText().toString());
        conversation.setLastSeen(lastSeenEditText.getText().toString());

        Intent returnIntent = new Intent();
        returnIntent.putExtra("conversation", conversation);
        returnIntent.putExtra("position", conversationPosition);
        setResult(RESULT_OK, returnIntent);

        finish();
    }
}
