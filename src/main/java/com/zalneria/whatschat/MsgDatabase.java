/*
 * Keeps chat messages in one SQLite table, one row per message, grouped by conversationId, and
 * converts between rows and Msg objects. Callers share a single helper from getInstance, then
 * insert, update, delete or read rows for a conversation. get and inserted_id close the database
 * after reading, so the next call reopens it through getWritableDatabase or getReadableDatabase.
 * inserted_id reports the largest row id, which is how a caller can find the row it just added.
 */
package com.zalneria.whatschat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class MsgDatabase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "prankMessages.db";
    private static final String TABLE_NAME = "messages_v2";
    private static MsgDatabase instance = null;

    /**
     * Lazily builds the single shared helper; only the context from the first call is used, and
     * later contexts are ignored.
     */
    static MsgDatabase getInstance(Context context) {
        if (instance == null) instance = new MsgDatabase(context);
        return instance;
    }

    private MsgDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id comes from AUTOINCREMENT, so a deleted id is not handed out again; time and
        // picture are stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `conversationId` INTEGER, `msg` VARCHAR, `picture` VARCHAR, `time` VARCHAR, `type` INTEGER, `readStatus` INTEGER)");
    }

    /**
     * With DATABASE_VERSION at 1 this does nothing, so raising the version would leave the
     * existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(int conversationId, Msg msg) {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversationId);
        values.put("msg", msg.getMessage());
        values.put("picture", msg.getPicture());
        values.put("time", msg.getTime());
        values.put("type", msg.getType());
        values.put("readStatus", msg.getReadStatus());
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Leaves the picture column untouched, so editing text keeps any picture; updatePicture
     * changes that column separately.
     */
    public void update(int id, int conversationId, String msg, String time, int type, int readStatus) {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversationId);
        values.put("msg", msg);
        values.put("time", time);
        values.put("type", type);
        values.put("readStatus", readStatus);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME, values, "`id`=" + id, null);
    }

    public void updatePicture(int id, int conversationId, String picture) {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversationId);
        values.put("picture", picture);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME, values, "`id`=" + id, null);
    }

    boolean delete(int id) {
        return this.getReadableDatabase().delete(TABLE_NAME, "`id`='" + id + "'", null) > 0;
    }

    public boolean deleteConversation(int conversationId) {
        return this.getReadableDatabase().delete(TABLE_NAME, "`conversationId`='" + conversationId + "'", null) > 0;
    }

    /**
     * The query has no ORDER BY, so row order is up to SQLite. The row id is not copied into Msg,
     * and an unknown conversationId gives an empty list.
     */
    ArrayList<Msg> get(int conversationId) {
        ArrayList<Msg> array = new ArrayList<Msg>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `" + TABLE_NAME + "` WHERE `conversationId`=" + conversationId, null);
        if (c.moveToFirst()) {
            do {
                String msg = c.getString(c.getColumnIndex("msg"));
                String picture = c.getString(c.getColumnIndex("picture"));
                String time = c.getString(c.getColumnIndex("time"));
                int type = c.getInt(c.getColumnIndex("type"));
                int readStatus = c.getInt(c.getColumnIndex("readStatus"));
                Msg message = new Msg();
                message.setMessage(msg);
                message.setPicture(picture);
                message.setTime(time);
                message.setType(type);
                message.setReadStatus(readStatus);
                array.add(message);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return array;
    }

    /**
     * Returns 0 when the table is empty. LIMIT 1 means the loop body runs at most once.
     */
    public int inserted_id() {
        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `" + TABLE_NAME + "` ORDER BY `id` DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("id"));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return id;
    }

    /**
     * Removes the messages of every conversation, not only one.
     */
    public void empty() {
        this.getReadableDatabase().delete(TABLE_NAME, null, null);
    }

}
