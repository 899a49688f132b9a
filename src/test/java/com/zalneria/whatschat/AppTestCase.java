/*
 * Shared helpers for Robolectric tests that drive the app's screens the way a user and the system
 * would: tapping rows, passing intents through a parcel, answering image pickers and checking
 * images. Before each test, the database singletons are reset by reflection. Subclasses then build
 * state through the UI or the databases and read it back.
 */
package com.zalneria.whatschat;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test gets a new app and data folder, but the database singletons are static and would
 * keep the previous test's context: they are dropped before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void dropDatabaseSingletons() throws Exception {
        for (Class<?> database : new Class<?>[] {ConversationDatabase.class, MsgDatabase.class}) {
            // Each database class must have a static field named exactly instance. If it is
            // renamed, every test fails here with NoSuchFieldException.
            Field instance = database.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.conversationsListView);
    }

    static String rowText(MainActivity main, int position, int textViewId) {
        // Builds the row straight from the adapter, so the text checked is exactly what getView
        // sets, without relying on the list's child views.
        View row = list(main).getAdapter().getView(position, null, list(main));
        return ((TextView) row.findViewById(textViewId)).getText().toString();
    }

    /** The intent as another activity gets it: parcelled, so its extras are copies. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading, or createFromParcel would begin
        // after the data just written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Taps the list row and starts the chat screen with the intent that the tap sent. */
    static ConversationActivity openChat(MainActivity main, int position) {
        shadowOf(list(main)).performItemClick(position);
        // MainActivity starts the chat for a result, so the intent comes from the for-result
        // queue. It is then passed through delivered, as a real start would be.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ConversationActivity.class, delivered(open)).setup().get();
    }

    /** A list whose one conversation was stored and read back, as after a restart. */
    static MainActivity listWithStoredConversation() {
        // The first activity only adds and stores a conversation. The second is created anew and
        // loads the list from the database, so tests see what survived storage.
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.newConversationButton).performClick();
        return Robolectric.setupActivity(MainActivity.class);
    }

    static File writePng(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return writePng(name, bitmap);
    }

    static File writePng(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so exact colour checks on the decoded
            // file hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the image picker that the activity started last with the given file. */
    static int pick(Activity activity, File png) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The result comes back with the picker's own intent and request code, so onActivityResult
        // sees the code it used. That code is returned for tests that check it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return picker.requestCode;
    }

    static void assertShows(int drawableId, ImageView view) {
        // This compares the resource id the drawable was created from, so it works only for images
        // set from a resource, not for bitmaps built at run time.
        assertEquals(drawableId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
