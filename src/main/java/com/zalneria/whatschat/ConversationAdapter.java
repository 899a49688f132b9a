/*
 * Turns a list of Msg objects into chat bubble views, choosing one of four layouts from each
 * message's type: types 0 and 1 show text, and types 2 and 3 show pictures. Each row compares its
 * author with the row before it, treating the picture and text types of one side as the same
 * author, to decide whether to show the bubble corner and add a gap above it.
 */
package com.zalneria.whatschat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

class ConversationAdapter extends ArrayAdapter<Msg> {
    private Context context;
    private ArrayList<Msg> msgs;

    public ConversationAdapter(Context context, ArrayList<Msg> objects){
        super(context, 0, objects);
        this.context = context;
        msgs = objects;
    }

    @Override
    public Msg getItem(int position){
        return msgs.get(position);
    }

    @Override
    public int getViewTypeCount(){
        // ListView needs this count to cover every value getItemViewType returns, so Msg types
        // must stay within 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position){ return msgs.get(position).getType(); }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Msg msg = getItem(position);
        View v = convertView;

        int type = getItemViewType(position);

        // The list hands back recycled views by view type, so a non-null convertView already has
        // this type's layout and only a null one needs inflating.
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == 0) {
                v = vi.inflate(R.layout.conversation_user, parent, false);
            } else if (type == 1) {
                v = vi.inflate(R.layout.conversation_friend, parent, false);
            } else if (type == 2) {
                v = vi.inflate(R.layout.conversation_user_picture, parent, false);
            } else if (type == 3) {
                v = vi.inflate(R.layout.conversation_friend_picture, parent, false);
            }

        }


        ImageView corner = (ImageView) v.findViewById(R.id.corner);
        // Padding and corner are reset first because a recycled view may still carry the spacing
        // and corner of the row it showed before.
        v.setPadding(0, 0, 0, 0);
        corner.setVisibility(View.GONE);

        // In right-to-left layouts the corner image is swapped: the user's types 0 and 2 get the
        // green left corner, the friend's types 1 and 3 the white right one.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            corner.setImageResource((msg.getType()==0 || msg.getType()==2) ? R.drawable.green_corner_left :R.drawable.white_corner_right);
        }

        // The first row gets 50px of top padding and a visible corner, since there is no earlier
        // message to compare it with.
        if (position == 0){
            v.setPadding(0,50,0,0);
            corner.setVisibility(View.VISIBLE);
        } else {

            // Picture messages count as the same author as text messages
            int lastMsgType = getItem(position-1).getType();

            if (lastMsgType == 2) lastMsgType = 0;
            if (lastMsgType == 3) lastMsgType = 1;

            int currMsgType = msg.getType();
            if (currMsgType == 2) currMsgType = 0;
            if (currMsgType == 3) currMsgType = 1;

            // E.g. for types 0, 2, 1: the type 2 row maps to 0 like the row before it and gets no
            // corner, while the type 1 row differs and gets 10px of padding and a corner.
            if (currMsgType != lastMsgType) {
                v.setPadding(0,10,0,0);
                corner.setVisibility(View.VISIBLE);
            }
        }

        if (type <= 1) {
            EmojiconTextView msgTextView = (EmojiconTextView) v.findViewById(R.id.msgTextView);
            // Emoji are drawn at 1.5 times the text size, e.g. 20px text gives 30px emoji.
            msgTextView.setEmojiconSize((int) (msgTextView.getTextSize() * 1.5));
            msgTextView.setText(msg.getMessage());

            if (msg.getType() == 0) {
                ImageView readStatus = (ImageView) v.findViewById(R.id.readStatus);
                // Read status 0, 1 and 2 pick the single gray, double gray and double blue ticks;
                // any other value leaves the icon unchanged.
                switch (msg.getReadStatus()) {
                    case 0:
                        readStatus.setImageResource(R.drawable.v_1_gray);
                        break;

                    case 1:
                        readStatus.setImageResource(R.drawable.v_2_gray);
                        break;

                    case 2:
                        readStatus.setImageResource(R.drawable.v_2_blues);
                        break;
                }
            }
        }

        ImageView msgPicture = (ImageView) v.findViewById(R.id.msgPicture);
        // The picture field is a file path, decoded into a drawable each time the row is bound.
        if (msg.getPicture() != null) {
            msgPicture.setImageDrawable(Drawable.createFromPath(msg.getPicture()));
            msgPicture.setVisibility(View.VISIBLE);
        }

        TextView timeTextView = (TextView)v.findViewById(R.id.timeTextView);
        timeTextView.setText(msg.getTime());

        return v;
    }
}
