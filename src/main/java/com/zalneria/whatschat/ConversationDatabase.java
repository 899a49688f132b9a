/*
 * Stores conversation rows in a SQLite table through one shared helper instance. Each
 * conversation's messages are written and read through MainActivity.msgDatabase, keyed by the
 * conversation id. insert adds a row, looks up the highest id to find its key, then saves each
 * message under that key. get rebuilds Conversation objects with their messages attached, update
 * and delete address rows by id, and empty clears this table.
 */
package com.zalneria.whatschat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Conversation database table
 */
class ConversationDatabase extends SQLiteOpenHelper{
    private static ConversationDatabase instance = null;
    private static final String DATABASE_NAME = "prank.db";
    private static final String TABLE_NAME = "conversations_v2";

    /**
     * The first call creates the helper from the given context; later calls return that same
     * instance and ignore their argument.
     */
    static ConversationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDatabase(context);
        }

        return instance;
    }

    private ConversationDatabase(Context context) {
        // The schema is version 1 and onUpgrade is empty, so raising the version would run no
        // migration.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // friendName is text like the other columns, so a name such as "007" keeps its zeros.
        String sql = "CREATE TABLE IF NOT EXISTS `"+TABLE_NAME+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`friendName` VARCHAR, `lastSeen` VARCHAR, `userPictureUrl` VARCHAR, " +
                "`backgroundImageUrl` VARCHAR)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    long insert(Conversation conversation){
        ContentValues values = new ContentValues();
        values.put("friendName", conversation.getFriendName());
        values.put("lastSeen", conversation.getLastSeen());
        values.put("userPictureUrl", conversation.getUserPictureUrl());

        values.put("backgroundImageUrl", conversation.getBackgroundImageUrl());
        SQLiteDatabase db = this.getWritableDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value is what this method returns.
        long insertStatus = db.insert(TABLE_NAME, null, values);
        // With AUTOINCREMENT ids only grow, so the largest id is normally the row just added; e.g.
        // after ids 1 and 2 the new row gets 3, and its messages are stored under 3.
        int inserted_id = inserted_id();

        if (conversation.getMessagesArray() != null) {
            ArrayList<Msg> messagesArray = conversation.getMessagesArray();
            for (int i=0; i < messagesArray.size(); i++)
                MainActivity.msgDatabase.insert(inserted_id, messagesArray.get(i));
        }
        
        return insertStatus;
    }

    void update(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("friendName", conversation.getFriendName());
        values.put("lastSeen", conversation.getLastSeen());
        values.put("userPictureUrl", conversation.getUserPictureUrl());

        values.put("backgroundImageUrl", conversation.getBackgroundImageUrl());

        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched on conversation.id, so a Conversation that was never loaded from the
        // table keeps id 0 and matches no row, because AUTOINCREMENT ids start at 1.
        db.update(TABLE_NAME, values, "`id`="+conversation.id, null);
    }

    boolean delete(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns true only when at least one row with that id was removed.
        return db.delete(TABLE_NAME, "`id`='"+id+"'", null) > 0;
    }

    ArrayList<Conversation> get(){
        ArrayList<Conversation> conversations = new ArrayList<Conversation>();

        // WHERE 1 is always true, so every row is selected, in no specified order.
        String selectQuery = "SELECT * FROM `"+TABLE_NAME+"` WHERE 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String friendName = c.getString(c.getColumnIndex("friendName"));
                String lastSeen = c.getString(c.getColumnIndex("lastSeen"));
                String userPictureUrl = c.getString(c.getColumnIndex("userPictureUrl"));

                String backgroundImageUrl = c.getString(c.getColumnIndex("backgroundImageUrl"));

                // Messages are loaded per row, with one extra lookup for each conversation.
                ArrayList<Msg> messagesArray = MainActivity.msgDatabase.get(id);
                Conversation conversation = new Conversation();
                conversation.id = id;
                conversation.setFriendName(friendName);
                conversation.setLastSeen(lastSeen);
                conversation.setUserPictureUrl(userPictureUrl);
                conversation.setMessagesArray(messagesArray);
                conversation.setBackgroundImageUrl(backgroundImageUrl);
                conversations.add(conversation);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return conversations;
    }

    int inserted_id(){
        // Stays 0 when the table is empty.
        int id = 0;

        String selectQuery = "SELECT * FROM `"+TABLE_NAME+"` ORDER BY `id` DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("id"));
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return id;
    }

    public void empty(){
        SQLiteDatabase db = this.getReadableDatabase();
        // A null where clause deletes every row; message rows held by msgDatabase are not touched
        // here.
        db.delete(TABLE_NAME, null, null);
    }
}
