/*
 * Shows the video editing effects as rows with a thumbnail and a label, and opens the matching
 * editing screen when a row is tapped. The row's position picks the target activity in a fixed
 * switch, so alImage and altext must be in the same order as cases 0 to 10. Every screen it opens
 * gets the same video path under the "VideoPath" extra and the same slide-from-right transition.
 * Row views pass both taps and long taps through the ItemClickListener that onBindViewHolder sets
 * on the ViewHolder.
 */
package com.telbelix.reverse.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelix.reverse.R;
import com.telbelix.reverse.activity.AddEmoji;
import com.telbelix.reverse.activity.AddMusicActivity;
import com.telbelix.reverse.activity.AddSticker;
import com.telbelix.reverse.activity.AddTextToVideo;
import com.telbelix.reverse.activity.FilterActivity;
import com.telbelix.reverse.activity.VideoBrightnessActivity;
import com.telbelix.reverse.activity.VideoCropActivity;
import com.telbelix.reverse.activity.VideoReverseActivity;
import com.telbelix.reverse.activity.VideoRotateActivity;
import com.telbelix.reverse.activity.VideoSpeedActivity;
import com.telbelix.reverse.activity.VideoTrimActivity;
import com.telbelix.reverse.activity.VideoViewActivity;
import com.telbelix.reverse.listener.ItemClickListener;

import java.util.ArrayList;

public class EffectListAdapter extends  RecyclerView.Adapter<EffectListAdapter.ViewHolder> {

    /**
     * The host activity, used both to start the editing screens and to apply their enter and exit
     * animations.
     */
    Activity context;
    /**
     * Drawable resource ids for the thumbnails; its size sets getItemCount, so altext needs at
     * least as many entries.
     */
    ArrayList<Integer> alImage;
    ArrayList<String> altext;
    /**
     * File path of the video being edited, passed unchanged to whichever screen a tap opens.
     */
    String videoPath;

    public EffectListAdapter(Activity context,ArrayList<Integer> alImage,ArrayList<String> altext,String path){
        this.context =context;
        this.alImage =alImage;
        this.altext =altext;
        videoPath = path;
    }

    // calling viewHolder for assigning
    @Override
    public EffectListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.effect_list_row, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    // this method setting the data to the view
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Image and label come from the two parallel lists at the same index.
        viewHolder.imgThumbnail.setImageResource(alImage.get(i));
        viewHolder.tvEffectName.setText(altext.get(i));
        // A new listener is attached on every bind. It switches on the position the holder reports
        // at click time, not on the bound index i, and ignores isLongClick, so a long tap opens
        // the same screen.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Positions map to screens: 0 trim, 1 speed, 2 music, 3 filter, 4 brightness, 5
                // rotate, 6 crop, 7 emoji, 8 text, 9 reverse, 10 sticker. Any other position does
                // nothing.
                switch (position){
                    case 0:

                        Intent trimIntent = new Intent(context, VideoTrimActivity.class);
                        trimIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(trimIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 1:
                        // Below Android 6.0 (API 23) the speed item opens the plain player screen
                        // instead of the speed editor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent speedIntent = new Intent(context, VideoSpeedActivity.class);
                            speedIntent.putExtra("VideoPath",videoPath);
                            context.startActivity(speedIntent);
                            context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                        else{
                            Intent playerIntent = new Intent(context, VideoViewActivity.class);
                            playerIntent.putExtra("VideoPath",videoPath);
                            context.startActivity(playerIntent);
                            context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }

                        break;

                    case 2:
                        Intent musicIntent = new Intent(context, AddMusicActivity.class);
                        musicIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(musicIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 3:
                        Intent filterIntent = new Intent(context, FilterActivity.class);
                        filterIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(filterIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 4:
                        Intent brightnessIntent = new Intent(context, VideoBrightnessActivity.class);
                        brightnessIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(brightnessIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 5:
                        Intent rotateIntent = new Intent(context, VideoRotateActivity.class);
                        rotateIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(rotateIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 6:
                        Intent cropIntent = new Intent(context, VideoCropActivity.class);
                        cropIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(cropIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 7:
                        Intent emojiIntent = new Intent(context, AddEmoji.class);
                        emojiIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(emojiIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 8:
                        Intent textIntent = new Intent(context, AddTextToVideo.class);
                        textIntent.putExtra("VideoPath",videoPath);
                        // The text screen also gets the starting text for its overlay under
                        // "defaulttext".
                        textIntent.putExtra("defaulttext","Double Tap To Edit");
                        context.startActivity(textIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 9:
                        Intent reverseIntent = new Intent(context, VideoReverseActivity.class);
                        reverseIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(reverseIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    case 10:
                        Intent stickerIntent = new Intent(context, AddSticker.class);
                        stickerIntent.putExtra("VideoPath",videoPath);
                        context.startActivity(stickerIntent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                }
            }
        });
    }

    // Return the size of your list
    @Override
    public int getItemCount() {
        // The row count follows the thumbnail list only.
        return alImage.size();
    }

    // Extend the ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener {
        /**
         * Holds the row's thumbnail and label views and passes clicks on the whole item view to
         * the listener given to setClickListener.
         */
        public ImageView imgThumbnail;
        public TextView tvEffectName;
        private ItemClickListener clickListener;

        /**
         * The item view itself takes both clicks and long clicks, so a tap anywhere on the row
         * counts.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            tvEffectName = itemView.findViewById(R.id.tv_species);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Must be called before the row can be tapped, because both click callbacks call
         * clickListener directly.
         */
        public void setClickListener(ItemClickListener itemClickListener){
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getPosition gives the holder's current place in the list, which the adapter's switch
            // uses to pick the screen.
            clickListener.onClick(view,getPosition(),false);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view,getPosition(),true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
