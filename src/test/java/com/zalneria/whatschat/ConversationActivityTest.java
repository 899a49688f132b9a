/*
 * Drives the chat screen through Robolectric: opening it, showing each message type, sending, the
 * emoji panel, picking pictures, menu items, returning the result and right-to-left layout. Each
 * test builds its state through MainActivity and the databases, then opens the chat with openChat,
 * so the screen gets a parcelled conversation. Checks read both the screen's package-visible
 * fields and the stored rows, so they pin down what is shown and what is saved.
 */
package com.zalneria.whatschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconsFragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ConversationActivityTest extends AppTestCase {

    static View row(ConversationActivity chat, int position) {
        // Builds the row from the adapter directly, so each call returns a new view for that
        // position.
        return chat.listView.getAdapter().getView(position, null, chat.listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Bitmap bitmapOf(ImageView view) {
        // Assumes the view's image was set as a BitmapDrawable. A view holding any other drawable
        // type fails this cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void assertRound(ImageView view, int middleColor) {
        Bitmap round = bitmapOf(view);
        // A transparent top-left pixel shows that the corner was cut, and the middle colour shows
        // that the picture itself was kept inside the mask.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        assertEquals(middleColor, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));
    }

    @Test
    public void openShowsDefaultAvatarAndLastSeen() {
        // A fresh conversation has no stored picture, so the avatar is the default image, still
        // rounded. The middle colour is that default's centre pixel.
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);

        assertEquals("Contact", chat.userNameTextView.getText().toString());
        assertEquals("last seen today", chat.lastSeenTextView.getText().toString());
        assertEquals(View.VISIBLE, chat.lastSeenTextView.getVisibility());
        assertRound(chat.userPicture, 0xFF90A4AE);
        // A new conversation has no messages.
        assertEquals(0, chat.listView.getCount());
    }

    @Test
    public void openShowsStoredPictureBackgroundAndAllFourMessageTypes() throws Exception {
        MainActivity main = listWithStoredConversation();
        Conversation stored = main.conversations.get(0);
        // The last-seen text is stored as empty, and the header then hides that line instead of
        // showing it blank.
        stored.setLastSeen("");
        stored.setUserPictureUrl(writePng("face.png", 800, 600, Color.RED).getPath());
        stored.setBackgroundImageUrl(writePng("wall.png", 300, 500, Color.BLUE).getPath());
        // These changes are saved through the database rather than the UI, so the chat must read
        // the picture and background paths back from storage.
        MainActivity.conversationDatabase.update(stored);
        // The third argument is the type. 0 and 1 are text from the user and the friend, and 2 and
        // 3 are pictures from the user and the friend, as the send and camera tests show.
        Msg read = new Msg("seen", "09:01", 0);
        read.setReadStatus(2);
        Msg userPicture = new Msg("", "09:02", 2);
        userPicture.setPicture(writePng("mine.png", 40, 30, Color.GREEN).getPath());
        Msg friendPicture = new Msg("", "09:03", 3);
        friendPicture.setPicture(writePng("theirs.png", 30, 40, Color.YELLOW).getPath());
        // The messages are inserted out of time order. Rows follow insert order, so row 0 is the
        // user's 09:01 message and row 1 the friend's 09:00 one.
        for (Msg msg : new Msg[] {read, new Msg("hi", "09:00", 1), userPicture, friendPicture}) {
            MainActivity.msgDatabase.insert(stored.id, msg);
        }

        // A new MainActivity reloads the list, so the opened conversation carries the fields just
        // stored.
        ConversationActivity chat = openChat(Robolectric.setupActivity(MainActivity.class), 0);

        assertEquals(View.GONE, chat.lastSeenTextView.getVisibility());
        assertRound(chat.userPicture, Color.RED);
        // The avatar is shown 600 wide, the shorter side of the 800x600 file. The 300-wide
        // background is shown at its own width.
        assertEquals(600, bitmapOf(chat.userPicture).getWidth());
        assertEquals(300, bitmapOf((ImageView) chat.findViewById(R.id.bg)).getWidth());

        assertEquals(4, chat.listView.getCount());
        View user = row(chat, 0);
        assertEquals("seen", text(user, R.id.msgTextView));
        assertEquals("09:01", text(user, R.id.timeTextView));
        // Read status 2 selects the v_2_blues drawable.
        assertShows(R.drawable.v_2_blues, (ImageView) user.findViewById(R.id.readStatus));
        View friend = row(chat, 1);
        assertEquals("hi", text(friend, R.id.msgTextView));
        // Rows for the friend's text show the corner image.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.corner).getVisibility());
        for (int position = 2; position < 4; position++) {
            ImageView picture = (ImageView) row(chat, position).findViewById(R.id.msgPicture);
            assertEquals(View.VISIBLE, picture.getVisibility());
            // Row 2 is the user's 40x30 picture and row 3 the friend's 30x40 one, each shown at
            // its file width.
            assertEquals(position == 2 ? 40 : 30, bitmapOf(picture).getWidth());
        }
        // Picture rows still show the message time.
        assertEquals("09:03", text(row(chat, 3), R.id.timeTextView));
    }

    @Test
    public void sendUsesTheAuthorBubbleSkipsEmptyTextAndSaves() {
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);

        chat.messageEditText.setText("from friend");
        // The author bubble is visible once text is typed. The first send uses the default author,
        // the friend, which gives type 1.
        assertEquals(View.VISIBLE, chat.msgAuthorBubble.getVisibility());
        chat.sendButton.performClick();
        // Sending clears the box. The second click after "from me" therefore finds it empty and
        // sends nothing, which is why only two rows are saved.
        assertEquals("", chat.messageEditText.getText().toString());
        // Tapping the bubble switches the author to the user, shown by the green right bubble. The
        // next message is then stored as type 0.
        chat.msgAuthorBubble.performClick();
        assertShows(R.drawable.green_bubble_right, chat.msgAuthorBubble);
        chat.messageEditText.setText("from me");
        chat.sendButton.performClick();
        chat.sendButton.performClick();

        ArrayList<Msg> saved = MainActivity.msgDatabase.get(chat.conversation.id);
        assertEquals(2, saved.size());
        assertEquals("from friend", saved.get(0).getMessage());
        assertEquals(1, saved.get(0).getType());
        assertEquals("from me", saved.get(1).getMessage());
        assertEquals(0, saved.get(1).getType());
        // The list shows the same two messages that were saved.
        assertEquals(2, chat.listView.getCount());
    }

    @Test
    public void emojiPanelTypesAndDeletesAndBackClosesItFirst() {
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);
        assertEquals(View.GONE, chat.emojicons.getVisibility());

        chat.emojiToggleImageView.performClick();
        // Idling the main looper lets the fragment transaction that adds the emoji panel run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.emojicons.getVisibility());
        // While the panel is open, the toggle shows the keyboard icon.
        assertShows(R.drawable.keyboard, chat.emojiToggleImageView);
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.emojicons) instanceof EmojiconsFragment);

        GridView grid = (GridView) chat.emojicons.findViewById(R.id.Emoji_GridView);
        // Clicking the grid's first cell types one emoji. Its exact text is not checked, only that
        // something was inserted.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String emoji = chat.messageEditText.getText().toString();
        assertFalse(emoji.isEmpty());
        chat.messageEditText.append("a");
        View backspace = chat.emojicons.findViewById(R.id.emojis_backspace);
        // The backspace key reacts to touch events rather than a click, so a down and an up are
        // sent. It removes the appended letter and keeps the emoji.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(emoji, chat.messageEditText.getText().toString());

        // The first back closes the open panel and keeps the activity. Only the second back
        // finishes it.
        chat.onBackPressed();
        assertEquals(View.GONE, chat.emojicons.getVisibility());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void cameraIconAddsAScaledPictureMessageByTheCurrentAuthor() throws Exception {
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);
        // The 1920x1080 file is expected to be saved at 960x540, half on each side.
        File wide = writePng("wide.png", 1920, 1080, Color.MAGENTA);

        // With the default author, the first picture is stored as a friend picture, type 3. After
        // the bubble tap, the second is a user picture, type 2.
        chat.cameraImageView.performClick();
        pick(chat, wide);
        chat.msgAuthorBubble.performClick();
        chat.cameraImageView.performClick();
        pick(chat, wide);

        ArrayList<Msg> saved = MainActivity.msgDatabase.get(chat.conversation.id);
        assertEquals(3, saved.get(0).getType());
        assertEquals(2, saved.get(1).getType());
        File png = new File(saved.get(1).getPicture());
        // The picked picture is written as a PNG into a WhatsChat folder on external storage, and
        // the message stores that new path, not the picked file's.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WhatsChat"), png.getParentFile());
        assertTrue(png.getName().endsWith(".png"));
        Bitmap scaled = BitmapFactory.decodeFile(png.getPath());
        assertEquals(960, scaled.getWidth());
        assertEquals(540, scaled.getHeight());
        // Both picture messages are listed as well as saved.
        assertEquals(2, chat.listView.getCount());
    }

    @Test
    public void profilePictureAndBackgroundAreSavedStoredAndShown() throws Exception {
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);

        shadowOf(chat).clickMenuItem(R.id.setProfilePicture);
        // The menu item starts a picker with request code 200. Taking that request here leaves the
        // picker started by the avatar tap as the one the pick below answers.
        assertEquals(200, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        chat.userPicture.performClick();
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A green band on the top 60 rows, outside the centre square that the crop keeps.
        Canvas band = new Canvas(photo);
        band.clipRect(0, 0, 600, 60);
        band.drawColor(Color.GREEN);
        pick(chat, writePng("face.png", photo));
        shadowOf(chat).clickMenuItem(R.id.setTheBackground);
        pick(chat, writePng("wall.png", 1080, 1920, Color.BLUE));

        Conversation stored = MainActivity.conversationDatabase.get().get(0);
        Bitmap face = BitmapFactory.decodeFile(stored.getUserPictureUrl());
        // The 600x800 photo is saved at 500x500, and the pixel at (250, 5) is red, so the green
        // top band was cut away rather than squeezed in.
        assertEquals(500, face.getWidth());
        assertEquals(500, face.getHeight());
        assertEquals(Color.RED, face.getPixel(250, 5));
        assertRound(chat.userPicture, Color.RED);
        Bitmap wall = BitmapFactory.decodeFile(stored.getBackgroundImageUrl());
        // The 1080x1920 background is saved at 540x960, half on each side, and shown at that
        // width.
        assertEquals(540, wall.getWidth());
        assertEquals(960, wall.getHeight());
        assertEquals(540, bitmapOf((ImageView) chat.findViewById(R.id.bg)).getWidth());
    }

    @Test
    public void videoCallShowsItsToastAndTheInputBarOpensUnderConstruction() {
        ConversationActivity chat = openChat(listWithStoredConversation(), 0);

        shadowOf(chat).clickMenuItem(R.id.menuVideo);
        // The video-call item only shows a toast.
        assertEquals("Video Call Under Construction", ShadowToast.getTextOfLatestToast());

        // The attach icon starts UnderConstruction. Building that activity checks that the
        // placeholder screen sets up without error.
        chat.findViewById(R.id.attachImageView).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(UnderConstruction.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(UnderConstruction.class, next).setup();
    }

    @Test
    public void backArrowAndBackKeyReturnTheConversationWithItsPosition() {
        MainActivity main = listWithStoredConversation();
        // A second conversation makes position 1 differ from the default of 0, so a missing
        // position would fail the check.
        main.findViewById(R.id.newConversationButton).performClick();
        // The loop runs twice, so the back arrow and the back key are both shown to return the
        // same result.
        for (int i = 0; i < 2; i++) {
            ConversationActivity chat = openChat(main, 1);
            chat.messageEditText.setText("kept");
            chat.sendButton.performClick();
            if (i == 0) {
                chat.backArrow.performClick();
            } else {
                chat.onBackPressed();
            }

            assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
            Intent result = shadowOf(chat).getResultIntent();
            assertEquals(1, result.getIntExtra("position", -1));
            Conversation returned = (Conversation) result.getSerializableExtra("conversation");
            // The returned object carries the sent message in its own list, so the caller gets the
            // new last message without reading the database.
            assertEquals(main.conversations.get(1).id, returned.id);
            assertEquals(1, returned.getMessagesArray().size());
            assertEquals("kept", returned.getLastMessage());
        }
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void rightToLeftMirrorsCornersBubblesAndBackArrow() throws Exception {
        MainActivity main = listWithStoredConversation();
        MainActivity.msgDatabase.insert(main.conversations.get(0).id, new Msg("mine", "09:00", 0));
        MainActivity.msgDatabase.insert(main.conversations.get(0).id, new Msg("theirs", "09:01", 1));
        Msg picture = new Msg("", "09:02", 2);
        picture.setPicture(writePng("mine.png", 20, 20, Color.GREEN).getPath());
        MainActivity.msgDatabase.insert(main.conversations.get(0).id, picture);
        ConversationActivity chat = openChat(Robolectric.setupActivity(MainActivity.class), 0);

        // In right-to-left mode the back arrow, input corner and author bubble use mirrored
        // drawables. The user's rows get green left corners and the friend's get white right ones.
        assertShows(R.drawable.back_arrow_right, chat.backArrow);
        assertShows(R.drawable.white_corner_left, chat.inputCorner);
        assertShows(R.drawable.white_bubble_right, chat.msgAuthorBubble);
        chat.msgAuthorBubble.performClick();
        assertShows(R.drawable.green_bubble_left, chat.msgAuthorBubble);
        assertShows(R.drawable.green_corner_left, (ImageView) row(chat, 0).findViewById(R.id.corner));
        assertShows(R.drawable.white_corner_right, (ImageView) row(chat, 1).findViewById(R.id.corner));
        // The user's picture row uses the same green left corner as the user's text row.
        assertShows(R.drawable.green_corner_left, (ImageView) row(chat, 2).findViewById(R.id.corner));
    }
}
