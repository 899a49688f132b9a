/*
 * Checks the conversation list against its storage: creating, showing, opening, updating from a
 * result and deleting. A restart is a second setupActivity, which reloads from the database, so
 * each test shows which changes reach storage and which stay in the list.
 */
package com.zalneria.whatschat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void newConversationIsStoredListedAndSurvivesARestart() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.newConversationButton).performClick();

        assertEquals(1, list(main).getCount());
        assertEquals("Contact", rowText(main, 0, android.R.id.text1));
        // A conversation with no messages shows "(empty)" as its last message.
        assertEquals("(empty)", rowText(main, 0, android.R.id.text2));

        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, list(restarted).getCount());
        assertEquals("Contact", rowText(restarted, 0, android.R.id.text1));
    }

    @Test
    public void tappedConversationOpensAndItsResultLandsAtItsPosition() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.newConversationButton).performClick();
        main.findViewById(R.id.newConversationButton).performClick();

        shadowOf(list(main)).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        // The conversation is read from the parcelled intent, as the chat screen would receive it.
        Conversation conversation = (Conversation) delivered(open).getSerializableExtra("conversation");
        assertEquals(main.conversations.get(1).id, conversation.id);

        ArrayList<Msg> msgs = new ArrayList<Msg>();
        msgs.add(new Msg("hello", "10:00", 0));
        conversation.setMessagesArray(msgs);
        // The result is built by hand with one message and position 1. Only row 1 changes, and row
        // 0 still shows "(empty)".
        shadowOf(main).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("conversation", conversation).putExtra("position", 1));

        assertEquals("(empty)", rowText(main, 0, android.R.id.text2));
        assertEquals("hello", rowText(main, 1, android.R.id.text2));
    }

    @Test
    public void longPressDeletesTheConversationAndItsMessages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.newConversationButton).performClick();
        int id = main.conversations.get(0).id;
        // The message goes straight into the database. The restart below reloads it, so the row
        // shows "bye" as its last message.
        MainActivity.msgDatabase.insert(id, new Msg("bye", "10:00", 1));

        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals("bye", rowText(restarted, 0, android.R.id.text2));
        ListView listView = list(restarted);
        // The listener is called directly with a null view, which it does not use.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);

        assertEquals(0, listView.getCount());
        assertEquals(0, MainActivity.conversationDatabase.get().size());
        // Both the conversation row and its messages are gone from storage.
        assertEquals(0, MainActivity.msgDatabase.get(id).size());
    }
}
