/*
 * Shows one chat conversation handed in by the caller and lets the user build it up. Typed or
 * picked-picture messages are appended to msgs, which the list adapter reads, and each change
 * rewrites the stored messages through MainActivity's static databases. The header name,
 * background and profile picture are changed through picked images or other activities, and
 * onActivityResult dispatches on request codes 100 to 500. It scales, rotates and crops each
 * picked image, writes it to a file in a WhatsChat folder on external storage and stores that
 * path. Leaving by the back arrow or back key returns the updated conversation and its list
 * position to the caller.
 */
package com.zalneria.whatschat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ConversationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Created and first loaded at the end of onCreate; showInterstitial and requestNewInterstitial
     * reuse this one object for every later ad.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequestint;
    ActionBar actionBar;
    View mActionBarView;
    ImageView backArrow;
    TextView userNameTextView;
    TextView lastSeenTextView;
    /**
     * Deserialized from the launching intent, then replaced wholesale when the edit-title activity
     * returns a new copy, so hold no other references to the old object.
     */
    Conversation conversation;
    /**
     * Index of this conversation in the caller's list, echoed back unchanged in every result
     * intent so the caller knows which row to replace.
     */
    int conversationPosition;
    LinearLayout titleLayout;
    ListView listView;
    ConversationAdapter adapter;
    /**
     * The same list object is given to the adapter, so it must be mutated in place (add, remove)
     * and never reassigned after onCreate, or the adapter would keep showing the old list.
     */
    ArrayList<Msg> msgs;
    EmojiconEditText messageEditText;
    ImageView sendButton;
    ImageView userPicture;
    FrameLayout emojicons;
    ImageView cameraImageView;
    ImageView emojiToggleImageView;
    ImageView msgAuthorBubble;
    ImageView inputCorner;
    /**
     * Only ever 0 or 1, toggled by setNextMessageAuthor; a text message takes this value as its
     * type, and a picture message maps it to type 2 (for 0) or 3 (for 1).
     */
    int nextMessageAuthor = 1;

    /**
     * Request codes for startActivityForResult; the edit-message and profile-picture flows use the
     * literals 100 and 200 instead of named constants.
     */
    private static final int EDIT_TITLE = 300;
    private static final int SELECT_BACKGROUND = 400;
    private static final int ADD_PIC_MSG = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // Initializes the mobile ads SDK with the app id from resources before any interstitial is
        // created at the end of onCreate.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));



        msgs = new ArrayList<Msg>();

        SharedPreferences settings = getSharedPreferences("prank", 0);
        // The loader view is hidden when "advs" is 1, and a missing key also counts as 1 because
        // of the default.
        if(settings.getInt("advs", 1) == 1){
            findViewById(R.id.loader).setVisibility(View.GONE);
        }

        inputCorner = (ImageView) findViewById(R.id.inputCorner);
        // Saved in a field because the RTL checks below and setNextMessageAuthor all read it; each
        // RTL check swaps a drawable for its mirrored version.
        config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            inputCorner.setImageResource(R.drawable.white_corner_left);
        }

        // Get the conversation from main activity
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // Dereferences conversation, so launching this activity without a "conversation" extra
        // fails here.
        Log.e("conversion",conversation.id + conversation.getFriendName() + "::" + conversation.getLastSeen());
        conversationPosition = getIntent().getIntExtra("position",0);

        //replace default ActionBar content with a custom view
        actionBar = getSupportActionBar();
        mActionBarView = getLayoutInflater().inflate(R.layout.conversation_action_bar, null);
        actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view's parent is the support Toolbar, and zeroing its content insets lets the
        // header view span the full width.
        Toolbar parent =(Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // emojicons
        emojicons = (FrameLayout)findViewById(R.id.emojicons);
        // Adds the emoji fragment once at start-up and then hides its container;
        // toggleEmojiKeyboard only flips visibility afterwards.
        setEmojiconFragment(false);
        emojicons.setVisibility(View.GONE);

        backArrow = (ImageView)mActionBarView.findViewById(R.id.backArrow);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            backArrow.setImageResource(R.drawable.back_arrow_right);
        }

        // Copies msgs into the conversation before packing it, so the caller gets the latest
        // messages, then tries to show an ad and queue the next one before finishing.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                conversation.setMessagesArray(msgs);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("conversation",conversation);
                returnIntent.putExtra("position",conversationPosition);
                setResult(RESULT_OK,returnIntent);
                showInterstitial();
                requestNewInterstitial();
                finish();

            }
        });

        //init input group views
        messageEditText = (EmojiconEditText) findViewById(R.id.messageEditText);
        sendButton = (ImageView)findViewById(R.id.sendButton);
        titleLayout = (LinearLayout)mActionBarView.findViewById(R.id.titleLayout);
        userNameTextView = (TextView)mActionBarView.findViewById(R.id.userNameTextView);
        lastSeenTextView = (TextView)mActionBarView.findViewById(R.id.lastSeenTextView);
        lastSeenTextView.setSelected(true); //for scrolling text view

        listView = (ListView)findViewById(R.id.listView);
        emojiToggleImageView = (ImageView)findViewById(R.id.emojiToggleImageView);
        msgAuthorBubble = (ImageView)findViewById(R.id.msgAuthorBubble);
        cameraImageView = (ImageView)findViewById(R.id.cameraImageView);

        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            msgAuthorBubble.setImageResource(R.drawable.white_bubble_right);
        }

        userNameTextView.setText(conversation.getFriendName());
        lastSeenTextView.setText(conversation.getLastSeen());

        // An empty last-seen string hides the line entirely, so only the name is shown in the
        // header.
        if(conversation.getLastSeen().length() == 0){
            lastSeenTextView.setVisibility(View.GONE);
        }else{
            lastSeenTextView.setVisibility(View.VISIBLE);
        }

        //set all the listeners for the activity
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojicons.setVisibility(View.GONE);
            }
        });

        // beforeTextChanged sees the old text and onTextChanged the new one; the later call wins,
        // so clearing the field hides the author bubble and shows the camera again.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length() > 0){
                    sendButton.setImageResource(R.drawable.send);
                    msgAuthorBubble.setVisibility(View.VISIBLE);
                    cameraImageView.setVisibility(View.GONE);
                }else{
                    msgAuthorBubble.setVisibility(View.GONE);
                    cameraImageView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    sendButton.setImageResource(R.drawable.send);
                    msgAuthorBubble.setVisibility(View.VISIBLE);
                    cameraImageView.setVisibility(View.GONE);
                }else{
                    msgAuthorBubble.setVisibility(View.GONE);
                    cameraImageView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // An ad is tried on every press, even with empty input; only non-empty text becomes a
        // message.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("send msg","msg sent :: " + messageEditText.getText().toString());
                showInterstitial();
                if(messageEditText.getText().toString().length() > 0){
                    Msg msg = new Msg();
                    msg.setMessage(messageEditText.getText().toString());
                    // The message type is the current nextMessageAuthor, 0 or 1, so the author is
                    // chosen before typing, not per message afterwards.
                    msg.setType(nextMessageAuthor);

                    msgs.add(msg);
                    Log.e("send msg","msg sent :: " + msg.getMessage());
                    // The adapter holds this same msgs list, so notifying is enough for the new
                    // row to appear.
                    adapter.notifyDataSetChanged();

                    updateConversationMessagesSQL();

                    // Clearing the field fires the text watcher, which hides the author bubble and
                    // shows the camera icon.
                    messageEditText.setText("");
                }
            }
        });

        //set background
        if(conversation.getBackgroundImageUrl() != null){
            ImageView background = (ImageView)findViewById(R.id.bg);
            Drawable bg = Drawable.createFromPath(conversation.getBackgroundImageUrl());
            background.setImageDrawable(bg);
        }else{
            Log.d("DevTag","no saved background");
        }

        //set oval picture view and allow to change oval user picture
        userPicture = (ImageView)mActionBarView.findViewById(R.id.userPicture);
        Bitmap b = null;
        if(conversation.getUserPictureUrl() != null){
            File userPictureFile = new File(conversation.getUserPictureUrl());
            if(userPictureFile.exists()){
                b = BitmapFactory.decodeFile(userPictureFile.getAbsolutePath());

                // Centre-crops the picture to a square on its shorter side; for example 800x600
                // gives x offset (800-600)/2 = 100 and a 600x600 crop, while an already square
                // image is left as is.
                if (b.getWidth() > b.getHeight()) {
                    b = Bitmap.createBitmap(b,(b.getWidth() - b.getHeight()) / 2,0,b.getHeight(),b.getHeight());
                } else if (b.getWidth() < b.getHeight()) {
                    b = Bitmap.createBitmap(b,0,(b.getHeight() - b.getWidth()) / 2,b.getWidth(),b.getWidth());
                }
            }else{
                // A stored path whose file no longer exists falls back to the bundled avatar, like
                // a missing path.
                b = BitmapFactory.decodeResource(getResources(),R.drawable.avatar);
            }
        }else{
            b = BitmapFactory.decodeResource(getResources(),R.drawable.avatar);
        }
        userPicture.setImageBitmap(ImageHelper.getRoundedCornerBitmap(b,b.getWidth()));

        // Tapping the avatar opens the gallery picker with request code 200, handled in
        // onActivityResult.
        userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                showInterstitial();
                requestNewInterstitial();
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 200);
            }
        });

        //edit title option set listener
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),EditConversationActivity.class);
                showInterstitial();
                requestNewInterstitial();
                intent.putExtra("conversation",conversation);
                intent.putExtra("position",conversationPosition);
                startActivityForResult(intent,EDIT_TITLE);
            }
        });

        //list view remove default divider
        listView.setDivider(null);

        //list view listeners
        listView.setOnItemClickListener(this);

        //set list view
        if(conversation.getMessagesArray() != null){
            msgs = conversation.getMessagesArray();
        }

        adapter = new ConversationAdapter(getApplicationContext(),msgs);
        listView.setAdapter(adapter);

        loadInterstitialAd();

    }


    /**
     * Builds the interstitial and starts loading it; showInterstitial does nothing until this load
     * has completed.
     */
    private void loadInterstitialAd(){
        adRequestint = new AdRequest.Builder().build();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequestint);
    }

    private void showInterstitial() {
        // Showing only a loaded ad means calls made before loading finishes are simply skipped.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Loads a fresh ad into the same object after a show attempt, so a later action can show
     * another.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Rewrites the whole stored message set: every row for this conversation id is deleted, then
     * each message is inserted in list order. msgs is handed to the conversation first, so the
     * shown list is the one saved.
     */
    public void updateConversationMessagesSQL(){
        conversation.setMessagesArray(msgs);
        MainActivity.msgDatabase.deleteConversation(conversation.id);
        if(conversation.getMessagesArray() != null){
            for (int i = 0; i < conversation.getMessagesArray().size(); i ++) {
                //send to SQL messages
                MainActivity.msgDatabase.insert(conversation.id,conversation.getMessagesArray().get(i));
            }
        }
    }

    /**
     * Saves the conversation's own fields (name, last seen, picture and background paths) through
     * the shared conversation database.
     */
    public void updateConversationSQL(){
        MainActivity.conversationDatabase.update(conversation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items return true; only unknown ids are passed to the superclass and its answer
        // is returned.
        boolean callReturn = true;

        switch (id){
            case R.id.menuPhone :
                Intent intent = new Intent(this,CallActivity.class);
                showInterstitial();

                intent.putExtra("name",conversation.getFriendName());
                intent.putExtra("photo",conversation.getUserPictureUrl());
                startActivity(intent);
                requestNewInterstitial();
                break;
            // Video calls only show a short toast, plus the usual ad attempt.
            case R.id.menuVideo :
                Toast.makeText(this, "Video Call Under Construction", Toast.LENGTH_SHORT).show();
                showInterstitial();
                requestNewInterstitial();
                break;
            case R.id.setTheBackground :
                showInterstitial();
                requestNewInterstitial();
                setTheBackground();
                break;
            // Uses the same picker and request code 200 as tapping the avatar, so both paths share
            // one result branch.
            case R.id.setProfilePicture :
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                showInterstitial();
                requestNewInterstitial();
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 200);
                break;
            default:
                callReturn = super.onOptionsItemSelected(item);
        }

        return callReturn;

    }

    /**
     * Tapping a row sends that message and its index to the editor; onActivityResult code 100 uses
     * the returned index to replace or delete the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Msg msg = msgs.get(position);

        Intent intent = new Intent(getApplicationContext(), EditMessageActivity.class);

        intent.putExtra("msg",msg);
        intent.putExtra("position",position);

        startActivityForResult(intent,100);

    }


    /**
     * Write failures are printed and thrown, so callers don't record the path of a file that was
     * not written.
     */
    public void saveUserPicture(Bitmap bitmap,File url) throws IOException {
        //save bitmap to file
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The stream is closed even when compress fails; a failure while closing is only
            // printed, so it never hides the first exception.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps the EXIF orientation constants for 90, 180 and 270 degree rotations to degrees; every
     * other value, normal orientation included, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Looks up the file path of a media content URI by reading the DATA column of the first row;
     * managedQuery ties the cursor's lifetime to this activity.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Reads the MediaStore ORIENTATION column, already in degrees, for the picked image; a null
     * cursor gives 0, which callers treat as no rotation.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

        Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null);

        if(cursor == null)
        {
            return 0;

        }else{
            cursor.moveToFirst();

            int orientation = cursor.getInt(cursor.getColumnIndex(projection[1]));
            cursor.close();
            return orientation;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Longest side, in pixels, for backgrounds and picture messages; only the
        // SELECT_BACKGROUND and ADD_PIC_MSG branches use it.
        int largerSize = 960;
        if(requestCode == 100){
            if (resultCode == RESULT_OK) {

                // The row is removed first and then reinserted at the same index only when the
                // editor returned a "msg" extra, so a result without it deletes the message.
                int position = data.getIntExtra("position",0);

                msgs.remove(position);

                if(data.hasExtra("msg")){
                    msgs.add(position,(Msg)data.getSerializableExtra("msg"));
                }
                adapter.notifyDataSetChanged();

                updateConversationMessagesSQL();

            }
        }else if(requestCode == 200){
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();

                try {
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap myBitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    Log.e("selected image","image ###" + imageUri);
                    int orientationInt = getOrientation(getApplicationContext(),imageUri);
                    // Scales the shorter side to 500, keeping the aspect ratio, so the centre crop
                    // below gives an undistorted 500x500 square.
                    int shorterSide = Math.min(myBitmap.getWidth(), myBitmap.getHeight());
                    // For 1000x750 the shorter side is 750, giving 500*1000/750 = 666 by 500;
                    // multiplying before dividing keeps integer division from rounding the ratio
                    // down to 0 or 1.
                    myBitmap = Bitmap.createScaledBitmap(myBitmap, 500 * myBitmap.getWidth() / shorterSide, 500 * myBitmap.getHeight() / shorterSide, false);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

                    // Rotation is applied after scaling, and the square crop below works on
                    // whichever dimensions the rotation leaves.
                    if(orientationInt > 0){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientationInt);
                        myBitmap = Bitmap.createBitmap(myBitmap,0,0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    }

                    // Same centre crop as the avatar in onCreate; the 666x500 example becomes
                    // 500x500 starting at x = (666-500)/2 = 83.
                    if (myBitmap.getWidth() > myBitmap.getHeight()) {
                        myBitmap = Bitmap.createBitmap(myBitmap,(myBitmap.getWidth() - myBitmap.getHeight()) / 2,0,myBitmap.getHeight(),myBitmap.getHeight());
                    } else if (myBitmap.getWidth() < myBitmap.getHeight()) {
                        myBitmap = Bitmap.createBitmap(myBitmap,0,(myBitmap.getHeight() - myBitmap.getWidth()) / 2,myBitmap.getWidth(),myBitmap.getWidth());
                    }


                    File dir = new File(Environment.getExternalStorageDirectory(), "WhatsChat");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Each image gets a new file name that no other file in the folder has.
                    // Profile pictures, backgrounds and picture messages all share this folder.
                    File imageFile = File.createTempFile("WhatsChat_", ".png", dir);

                    // If writing fails, the IOException skips the path update below, so the
                    // conversation keeps its previous picture.
                    saveUserPicture(myBitmap,imageFile);

                    conversation.setUserPictureUrl(imageFile.getPath());

                    // The new picture path is written to the database right away rather than
                    // waiting for the activity to close.
                    MainActivity.conversationDatabase.update(conversation);

                    userPicture.setImageBitmap(ImageHelper.getRoundedCornerBitmap(myBitmap,myBitmap.getWidth()));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(requestCode == EDIT_TITLE){
            if (resultCode == RESULT_OK) {
                // The edited conversation replaces the current one; msgs stay in the activity and
                // are copied onto the new object on the next message save.
                Conversation c = (Conversation)data.getSerializableExtra("conversation");

                int position = data.getIntExtra("position",0);

                //update views
                userNameTextView.setText(c.getFriendName());
                lastSeenTextView.setText(c.getLastSeen());

                if(c.getLastSeen().length() == 0){
                    lastSeenTextView.setVisibility(View.GONE);
                }else{
                    lastSeenTextView.setVisibility(View.VISIBLE);
                }

                conversation = c;

                updateConversationSQL();
            }
        }else if(requestCode == SELECT_BACKGROUND){
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();

                try {
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap myBitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    int orientationInt = getOrientation(getApplicationContext(),imageUri);
                    if(orientationInt > 0){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientationInt);
                        myBitmap = Bitmap.createBitmap(myBitmap,0,0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    }
                    int width = myBitmap.getWidth();
                    int height = myBitmap.getHeight();

                    // scale the longer side to largerSize, keeping the aspect ratio
                    if (width > height){
                        height = largerSize * height / width;
                        width = largerSize;
                    }else{
                        width = largerSize * width / height;
                        height = largerSize;
                    }
                    myBitmap = Bitmap.createScaledBitmap(myBitmap, width, height, false);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

                    File dir = new File(Environment.getExternalStorageDirectory(), "WhatsChat");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File imageFile = File.createTempFile("WhatsChat_", ".png", dir);
                    saveUserPicture(myBitmap,imageFile);
                    // Only the path is stored; the background view is then reloaded from the
                    // written file, the same way onCreate loads it.
                    conversation.setBackgroundImageUrl(imageFile.getPath());
                    MainActivity.conversationDatabase.update(conversation);
                    ImageView background = (ImageView)findViewById(R.id.bg);
                    Drawable bg = Drawable.createFromPath(imageFile.getPath());
                    background.setImageDrawable(bg);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(requestCode == ADD_PIC_MSG){
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();

                try {
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap myBitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    int orientationInt = getOrientation(getApplicationContext(),imageUri);
                    if(orientationInt > 0){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientationInt);
                        myBitmap = Bitmap.createBitmap(myBitmap,0,0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    }
                    int width = myBitmap.getWidth();
                    int height = myBitmap.getHeight();

                    // scale the longer side to largerSize, keeping the aspect ratio
                    if (width > height){
                        height = largerSize * height / width;
                        width = largerSize;
                    }else{
                        width = largerSize * width / height;
                        height = largerSize;
                    }
                    myBitmap = Bitmap.createScaledBitmap(myBitmap, width, height, false);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

                    File dir = new File(Environment.getExternalStorageDirectory(), "WhatsChat");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File imageFile = File.createTempFile("WhatsChat_", ".png", dir);
                    saveUserPicture(myBitmap,imageFile);

                    Msg msg = new Msg();
                    // Picture messages carry empty text and keep the image as a file path.
                    msg.setMessage("");
                    msg.setPicture(imageFile.getPath());
                    // Author 0 gives picture type 2 and author 1 gives type 3, mirroring the 0 and
                    // 1 used for text messages.
                    msg.setType((nextMessageAuthor == 0) ? 2 : 3);

                    msgs.add(msg);
                    adapter.notifyDataSetChanged();

                    updateConversationMessagesSQL();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Set in onCreate and read later by setNextMessageAuthor, so that method must not run before
     * onCreate.
     */
    Configuration config;

    @Override
    public void onBackPressed(){
        // handle listener for return activity

        showInterstitial();
        requestNewInterstitial();

        messageEditText.clearFocus();
        // With the emoji panel open, the first back press only closes it and restores the smiley
        // icon; the next one returns the conversation and finishes.
        if(emojicons.getVisibility() == View.VISIBLE){
            emojicons.setVisibility(View.GONE);
            emojiToggleImageView.setImageResource(R.drawable.smiley);
        }else{
            conversation.setMessagesArray(msgs);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("conversation",conversation);
            returnIntent.putExtra("position",conversationPosition);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    protected void onStop() {

        // Messages are saved on both pause and stop, so the store is rewritten at every point
        // where the activity may be killed.
        updateConversationMessagesSQL();

        super.onStop();
    }

    @Override
    protected void onPause() {

        updateConversationMessagesSQL();

        super.onPause();
    }

    /**
     * Takes a View parameter, the signature a layout onClick attribute needs; it just opens the
     * placeholder screen.
     */
    public void showUnderConstruction(View view){
        startActivity(new Intent(getApplicationContext(),UnderConstruction.class));
    }

    /**
     * Picked images come back under ADD_PIC_MSG and become a picture message from the current
     * author.
     */
    public void addPictureMsg(View view){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ADD_PIC_MSG);
    }

    public void setTheBackground(){

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_BACKGROUND);

    }

    public void toggleEmojiKeyboard(View view){

        // Closing the panel focuses the text field and asks for the soft keyboard; opening it
        // first hides the keyboard through the clicked view's window token, so the two never show
        // together.
        if(emojicons.getVisibility() == View.VISIBLE){
            emojicons.setVisibility(View.GONE);
            emojiToggleImageView.setImageResource(R.drawable.smiley);
            messageEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEditText, 0);
        }else{
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            emojicons.setVisibility(View.VISIBLE);
            emojiToggleImageView.setImageResource(R.drawable.keyboard);
        }
    }

    /**
     * Replaces whatever is in the emojicons container with a new emoji fragment; the flag is
     * passed through to the library unchanged.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageEditText, emojicon);
    }

    /**
     * Flips nextMessageAuthor between 0 and 1 and swaps the bubble icon to match: white for 1,
     * green for 0, with RTL layouts using the mirrored drawables.
     */
    public void setNextMessageAuthor(View v){
        Log.e("layout direction ","layout ##" + config.getLayoutDirection());
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            if(nextMessageAuthor == 0){
                msgAuthorBubble.setImageResource(R.drawable.white_bubble_right);
                nextMessageAuthor = 1;
            }else{
                msgAuthorBubble.setImageResource(R.drawable.green_bubble_left);
                nextMessageAuthor = 0;
            }
        }else{
            if(nextMessageAuthor == 0){
                msgAuthorBubble.setImageResource(R.drawable.white_bubble_left);
                nextMessageAuthor = 1;
            }else{
                msgAuthorBubble.setImageResource(R.drawable.green_bubble_right);
                nextMessageAuthor = 0;
            }
        }

    }
}
