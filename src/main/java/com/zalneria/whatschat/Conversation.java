/*
 * Holds one chat's contact name, last-seen text, image paths and message list. It is Serializable
 * so it can travel in intent extras between screens. New instances take their default name and
 * last-seen text from MainActivity.mainContext, so that context must be set before construction.
 * getLastMessage sums up the list for display.
 */
package com.zalneria.whatschat;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

class Conversation implements Serializable{

    private String friendName, lastSeen;
    private String userPictureUrl;
    private String backgroundImageUrl;

    private Bitmap userPicture;

    private ArrayList<Msg> messagesArray;

    /**
     * Row id in the conversation table; it is set when the conversation is loaded from the
     * database and is the key used for updates.
     */
    public int id;

    Conversation() {
        friendName = MainActivity.mainContext.getString(R.string.contact_name);
        lastSeen = MainActivity.mainContext.getString(R.string.last_seen_default);

    }

    String getFriendName() {
        return friendName;
    }

    String getLastSeen() {
        return lastSeen;
    }

    String getUserPictureUrl() {
        return userPictureUrl;
    }

    String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public Bitmap getUserPicture() {
        return userPicture;
    }

    ArrayList<Msg> getMessagesArray() {
        return messagesArray;
    }

    void setFriendName(String name) {
        this.friendName = name;
    }

    void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    void setBackgroundImageUrl(String imageUrl) {
        this.backgroundImageUrl = imageUrl;
    }

    public void setUserPicture(Bitmap userPicture) {
        this.userPicture = userPicture;
    }

    void setMessagesArray(ArrayList<Msg> messagesArray) {
        this.messagesArray = messagesArray;
    }


    /**
     * Returns "(empty)" when the list is null, has no items, or its last message has null text;
     * e.g. messages "hi" then "bye" give "bye".
     */
    String getLastMessage() {
        String msg = "(empty)";
        if (messagesArray == null) {
            return msg;
        }
        if (messagesArray.size() > 0) {
            msg = messagesArray.get(messagesArray.size() - 1).getMessage();
            if (msg == null)
                msg = "(empty)";
        }

        return msg;
    }
}
