/*
 * Covers the screens the chat opens: message editing, title editing and the call screen. The
 * helpers child and giveResult play the system's part. They start the child from the intent the
 * chat sent, then hand its result back parcelled. Each test therefore checks what the chat shows
 * and what the databases keep after that round trip.
 */
package com.zalneria.whatschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class EditAndCallTest extends AppTestCase {

    /** A chat holding a user text message and a friend picture message. */
    static ConversationActivity chatWithTwoMessages() throws Exception {
        // Messages go straight into the database, and a new MainActivity then reloads the list, so
        // the chat opens with both.
        MainActivity main = listWithStoredConversation();
        MainActivity.msgDatabase.insert(main.conversations.get(0).id, new Msg("first", "08:00", 0));
        Msg picture = new Msg("", "08:01", 3);
        picture.setPicture(writePng("pic.png", 20, 20, Color.GREEN).getPath());
        MainActivity.msgDatabase.insert(main.conversations.get(0).id, picture);
        return openChat(Robolectric.setupActivity(MainActivity.class), 0);
    }

    /** Starts the activity that the parent started for a result last. */
    static <T extends Activity> T child(Activity parent, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // Checking the request code and target ties the child to the exact request made: 100 for
        // message editing and 300 for title editing.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, delivered(started.intent)).setup().get();
    }

    /** Hands the finished child's result back to the parent, as the system does. */
    static void giveResult(Activity parent, Activity child) {
        // A child has a final result only once it is finishing. Its result intent is parcelled, as
        // a real one would be.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                delivered(shadowOf(child).getResultIntent()));
    }

    @Test
    public void editedMessageGoesBackInPlaceAndIsSaved() throws Exception {
        ConversationActivity chat = chatWithTwoMessages();
        shadowOf(chat.listView).performItemClick(0);
        EditMessageActivity edit = child(chat, EditMessageActivity.class, 100);
        assertEquals("first", edit.msgEditText.getText().toString());
        assertEquals("08:00", edit.timeEditText.getText().toString());
        // A user message, type 0, opens with the author switch on. Turning the switch off below
        // makes it the friend's message, type 1.
        assertTrue(edit.authorSwitch.isChecked());

        edit.msgEditText.setText("changed");
        edit.timeEditText.setText("23:59");
        edit.authorSwitch.setChecked(false);
        // The readStatus2 option sets read status 2.
        edit.readStatus2.performClick();
        edit.saveChangesButton.performClick();
        // The edit replaces row 0 in place, in both the database and the chat's own list, without
        // adding a row.
        giveResult(chat, edit);

        ArrayList<Msg> saved = MainActivity.msgDatabase.get(chat.conversation.id);
        assertEquals(2, saved.size());
        assertEquals("changed", saved.get(0).getMessage());
        assertEquals("23:59", saved.get(0).getTime());
        assertEquals(1, saved.get(0).getType());
        assertEquals(2, saved.get(0).getReadStatus());
        assertEquals("changed", chat.msgs.get(0).getMessage());
    }

    @Test
    public void pictureMessageHidesTextAndStatusStaysAPictureAndCanBeDeleted() throws Exception {
        ConversationActivity chat = chatWithTwoMessages();
        shadowOf(chat.listView).performItemClick(1);
        EditMessageActivity edit = child(chat, EditMessageActivity.class, 100);
        // For a picture message, the text field and the readStatus0 option are hidden. The switch
        // is off because this is the friend's picture, type 3.
        assertEquals(View.INVISIBLE, edit.messageFieldLayout.getVisibility());
        assertEquals(View.INVISIBLE, edit.readStatus0.getVisibility());
        assertFalse(edit.authorSwitch.isChecked());

        edit.authorSwitch.setChecked(true);
        edit.saveChangesButton.performClick();
        giveResult(chat, edit);
        // Switching the author of a picture message gives type 2, so it stays a picture rather
        // than becoming text.
        assertEquals(2, MainActivity.msgDatabase.get(chat.conversation.id).get(1).getType());

        shadowOf(chat.listView).performItemClick(0);
        EditMessageActivity delete = child(chat, EditMessageActivity.class, 100);
        // Deleting row 0 leaves only the picture, now at index 0 in both the database and the
        // list.
        delete.deleteMessageButton.performClick();
        giveResult(chat, delete);

        ArrayList<Msg> saved = MainActivity.msgDatabase.get(chat.conversation.id);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getType());
        assertEquals(1, chat.listView.getCount());
    }

    @Test
    public void editedTitleUpdatesTheHeaderAndTheConversationRow() throws Exception {
        ConversationActivity chat = chatWithTwoMessages();
        // Tapping the title opens the conversation editor, prefilled from the header.
        chat.titleLayout.performClick();
        EditConversationActivity edit = child(chat, EditConversationActivity.class, 300);
        assertEquals("Contact", edit.contactNameEditText.getText().toString());
        assertEquals("last seen today", edit.lastSeenEditText.getText().toString());

        edit.contactNameEditText.setText("Alice");
        // An empty last-seen text hides that line in the header and is stored as empty.
        edit.lastSeenEditText.setText("");
        edit.saveChangesButton.performClick();
        giveResult(chat, edit);

        assertEquals("Alice", chat.userNameTextView.getText().toString());
        assertEquals(View.GONE, chat.lastSeenTextView.getVisibility());
        Conversation stored = MainActivity.conversationDatabase.get().get(0);
        assertEquals("Alice", stored.getFriendName());
        assertEquals("", stored.getLastSeen());
    }

    @Test
    public void callMenuOpensTheCallScreenWithTheContact() throws Exception {
        ConversationActivity chat = chatWithTwoMessages();
        // The picture path is set only on the chat's in-memory conversation, not saved, so the
        // call screen must get it from the intent the chat builds.
        chat.conversation.setUserPictureUrl(writePng("face.png", 50, 50, Color.RED).getPath());
        shadowOf(chat).clickMenuItem(R.id.menuPhone);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());

        CallActivity call = Robolectric.buildActivity(CallActivity.class, delivered(started)).setup().get();
        assertEquals("Contact", call.name.getText().toString());
        // An intrinsic width of 50 matches the 50x50 file, so the call screen loads the
        // conversation's picture rather than its default avatar.
        assertEquals(50, call.userPicture.getDrawable().getIntrinsicWidth());

        // After 5500 ms of main-looper time the call timer reads 00:05, so the timer starts when
        // the screen is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", ((Chronometer) call.findViewById(R.id.call_status)).getText().toString());
        call.speaker_btn.performClick();
        call.mute_btn.performClick();
        // Each button flips its selected state on every tap, so two taps restore it.
        assertTrue(call.speaker_btn.isSelected());
        assertTrue(call.mute_btn.isSelected());
        call.speaker_btn.performClick();
        call.mute_btn.performClick();
        assertFalse(call.speaker_btn.isSelected());
        assertFalse(call.mute_btn.isSelected());
        call.end_call_btn.performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void callScreenWithoutExtrasShowsDefaultsAndChatClosesIt() {
        // Without extras, the call screen falls back to the default name and avatar. The chat
        // button simply finishes it.
        CallActivity call = Robolectric.setupActivity(CallActivity.class);
        assertEquals("Contact", ((TextView) call.findViewById(R.id.name)).getText().toString());
        assertShows(R.drawable.avatar_contact_call, (ImageView) call.findViewById(R.id.profile_picture));
        call.chat_btn.performClick();
        assertTrue(call.isFinishing());
    }
}
