/*
 * Shows the stored conversations in a two-line list and keeps that list, the conversation table
 * and the message table in step. The list is read from the conversation database once, in
 * onCreate. A tap sends a conversation and its position to the chat screen, and the returned
 * conversation goes back into the same slot. A long press or the new-conversation button changes
 * the in-memory list and the databases together, then refreshes the adapter.
 */
package com.zalneria.whatschat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the stored conversations. It sets mainContext and the two database singletons before any
 * Conversation is built.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These static fields are reassigned on every onCreate and stay null until the first
     * MainActivity has been created.
     */
    static Context mainContext;
    static MsgDatabase msgDatabase;
    static ConversationDatabase conversationDatabase;

    private static final int OPEN_CONVERSATION = 1;

    /**
     * The adapter uses this list directly, so every add, remove or set on it must be followed by
     * notifyDataSetChanged before the screen shows the change.
     */
    ArrayList<Conversation> conversations;
    ArrayAdapter<Conversation> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainContext = getApplicationContext();
        msgDatabase = MsgDatabase.getInstance(mainContext);
        conversationDatabase = ConversationDatabase.getInstance(mainContext);

        // The list is read only here. Later changes update this list and the database side by side
        // instead of reloading it.
        conversations = conversationDatabase.get();

        // Each row shows the friend's name over the last message.
        adapter = new ArrayAdapter<Conversation>(this, android.R.layout.simple_list_item_2, android.R.id.text1, conversations) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The super call inflates or reuses the two-line row and fills text1 from
                // toString. Both texts are then overwritten, so toString never shows.
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getFriendName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getLastMessage());
                return v;
            }
        };

        ListView listView = (ListView) findViewById(R.id.conversationsListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ConversationActivity.class);
                intent.putExtra("conversation", conversations.get(position));
                // The position travels with the conversation so that onActivityResult can put the
                // returned object back in the same slot.
                intent.putExtra("position", position);
                startActivityForResult(intent, OPEN_CONVERSATION);
            }
        });

        // A long press deletes the conversation with its messages.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation is removed from the list first to get its id. That id then
                // clears both its conversation row and all of its messages.
                Conversation conversation = conversations.remove(position);
                conversationDatabase.delete(conversation.id);
                msgDatabase.deleteConversation(conversation.id);
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        findViewById(R.id.newConversationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conversation conversation = new Conversation();
                // The insert returns the new row id as a long. It is narrowed to int and kept on
                // the object so that later update and delete calls can find the row.
                conversation.id = (int) conversationDatabase.insert(conversation);
                conversations.add(conversation);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The returned conversation replaces the one at its "position".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_CONVERSATION && resultCode == RESULT_OK) {
            // A missing position falls back to 0. The returned object replaces the old one in
            // memory only, because the list is not re-read from the database.
            conversations.set(data.getIntExtra("position", 0), (Conversation) data.getSerializableExtra("conversation"));
            adapter.notifyDataSetChanged();
        }
    }
}
