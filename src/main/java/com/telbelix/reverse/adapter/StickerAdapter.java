/*
 * Fills a grid with sticker images from the assets folder "sticker" and puts the tapped one onto
 * AddSticker's sticker view. Glide loads each cell's thumbnail from an android_asset URI, showing
 * emoji_placeholder while loading and home_img if loading fails. A tap stores the index in
 * AddSticker.stickerPos, clears the sticker view and adds a TextSticker whose drawable is decoded
 * from the same asset file.
 */
package com.telbelix.reverse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telbelix.reverse.R;
import com.telbelix.reverse.activity.AddSticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
    /**
     * Only its size is used, as the number of cells; the file names shown and loaded come from
     * imageId.
     */
    ArrayList<String> result;
    ArrayList<String> imageId;
    Context context;
    /**
     * Shared by every instance; the most recent constructor call sets it.
     */
    private static LayoutInflater inflater = null;

    //Constructor to initialize values
    public StickerAdapter(AddSticker homeActivity, ArrayList<String> stickerName, ArrayList<String> stickerName1) {

        // Caching the Context
        this.result =stickerName;
        this.context = homeActivity;
        this.imageId=stickerName1;

        //Declare Inflator
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public int getCount() {
        return result.size();
    }
    public Object getItem(int position) {
        // getItem and getItemId both return the position unchanged.
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    //Create a Class Holder and initialize its elements.
    public class Holder
    {
        ImageView img;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder=new Holder();
        View rowView;
        // A new row is inflated on every call, whether or not convertView is given.
        rowView = inflater.inflate(R.layout.sticker_listrow, null);

        holder.img=rowView.findViewById(R.id.imageView1);

        Glide.with(context).load(Uri.parse("file:///android_asset/sticker/" + imageId.get(position))).centerCrop()
                .placeholder(R.drawable.emoji_placeholder)
                .error(R.drawable.home_img).into(holder.img);

        rowView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AddSticker.stickerPos = position;
                // Removing existing stickers first means only one sticker shows at a time.
                AddSticker.stickerView.removeAllStickers();
                final TextSticker sticker = new TextSticker(context);
                // The text is a single transparent space, so the sticker shows only its drawable.
                sticker.setText(" ");
                sticker.setTextColor(Color.TRANSPARENT);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                InputStream ims = null;
                try {
                    // The path is relative to the assets root and names the same file as the Glide
                    // URI above. If it throws an IOException, addSticker is skipped and the
                    // cleared view stays empty.
                    ims = context.getAssets().open("sticker/"+imageId.get(position));
                    // load image as Drawable
                    Drawable d = Drawable.createFromStream(ims, null);
                    // set image on the sticker
                    sticker.setDrawable(d);
                    AddSticker.stickerView.addSticker(sticker);
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });
        return rowView;
    }
}
