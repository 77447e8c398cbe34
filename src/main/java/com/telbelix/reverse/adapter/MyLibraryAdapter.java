/*
 * Lists audio tracks from AudioInfo records, each with title, album name and album art, and
 * reports taps through a SingleCallback. onCreateViewHolder loads the shared typeface before it
 * builds each AudioViewHolder, whose constructor applies it to the two text views.
 * onBindViewHolder fills in the text and asks Glide for the MediaStore album art of the track's
 * album. setItemClickCallback must be called before any row is tapped, because the click handler
 * calls the callback directly.
 */
package com.telbelix.reverse.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbelix.reverse.R;
import com.telbelix.reverse.listener.SingleCallback;
import com.telbelix.reverse.model.AudioInfo;

import java.util.ArrayList;

public class MyLibraryAdapter extends RecyclerView.Adapter<MyLibraryAdapter.AudioViewHolder> {

    private static final String TAG = "MyLibraryAdapter";

    private Context context;
    private ArrayList<AudioInfo> audioLibraryListData;

    /* Callback received when an item in this RecyclerView is clicked. */
    private SingleCallback<Boolean, AudioInfo,Integer> mSingleCallback;
    /**
     * Set in onCreateViewHolder and read by AudioViewHolder's constructor, so it must be assigned
     * before each holder is created.
     */
    private Typeface tf;

    public MyLibraryAdapter(Context context, ArrayList<AudioInfo> dataList) {
        this.context = context;
        this.audioLibraryListData = dataList;
    }

    @Override

    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_select_row, null);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/aftaserifthin.otf");
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, final int position) {
        final AudioInfo audio = audioLibraryListData.get(position);

        holder.audioTitle.setText(audio.getAudioName());
        holder.audioAlbumName.setText(audio.getAlbum());

        //get the album art
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audio.getAlbumId());

        //use glide to load the album art
        Glide.with(context).load(albumArtUri)
                .placeholder(R.drawable.ic_default_art)
                .into(holder.audioAlbum);

        holder.audioItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, the record at the bound position, and that position to the
                // callback.
                mSingleCallback.onSingleCallback(true, audioLibraryListData.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioLibraryListData.size();
    }

    /**
     * Takes a raw SingleCallback and stores it in the typed field without a check.
     */
    public void setItemClickCallback(SingleCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }

    /**
     * Keeps the row's clickable container, title, album name and artwork views.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        View audioItemView;
        TextView audioTitle;
        TextView audioAlbumName;
        ImageView audioAlbum;


        AudioViewHolder(View itemView) {
            super(itemView);
            audioItemView = itemView.findViewById(R.id.myaudio);
            audioTitle = itemView.findViewById(R.id.row_title);
            audioAlbumName = itemView.findViewById(R.id.row_album);
            audioAlbum = itemView.findViewById(R.id.audio_album_thumb);
            // Reads the outer adapter's tf, which onCreateViewHolder sets just before it builds
            // this holder.
            audioTitle.setTypeface(tf);
            audioAlbumName.setTypeface(tf);
        }
    }
}
