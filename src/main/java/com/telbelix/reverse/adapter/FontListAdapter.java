/*
 * Lists the font files in the assets folder "inputfont". Each row shows the file name without its
 * extension, drawn in that font. Tapping a row loads the typeface again and writes it into
 * AddTextToVideo's static state: the text field, defaultFont and font_Name_check. Clicks reach the
 * adapter through the ViewHolder's ItemClickListener, which is replaced on every bind.
 */
package com.telbelix.reverse.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelix.reverse.R;
import com.telbelix.reverse.activity.AddTextToVideo;
import com.telbelix.reverse.listener.ItemClickListener;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    Context context ;
    ArrayList<String> fontName;
    /**
     * A shared slot that every bind and every click overwrites, so it holds whichever typeface was
     * created last.
     */
    private Typeface tf;
    ArrayList<Integer> font;

    public FontListAdapter(Context context,ArrayList<String> fname,ArrayList<Integer> font){
        this.context =context;
        this.fontName =fname;
        this.font = font;
    }

    // calling viewHolder for assigning
    @Override
    public FontListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.font_list_row, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    // this method setting the data to the view
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {
        String name = fontName.get(pos);
        // Only a dot after the first character counts as an extension: "Roboto.ttf" shows as
        // "Roboto", while ".ttf" and "Roboto" stay as they are.
        if (name != null && name.lastIndexOf(".") > 0) {
            // strip out the file extension from the name
            name = name.substring(0, name.lastIndexOf("."));
        }
        viewHolder.txtFontName.setText(name);
        // The asset lookup uses the full file name, extension included.
        tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
        viewHolder.txtFontName.setTypeface(tf);
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                    // Uses the bound index pos captured by the closure, not the click's position
                    // argument; font_Name_check gets the full file name with its extension.
                    tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
                    AddTextToVideo.etName.setTypeface(tf);
                    AddTextToVideo.defaultFont = tf;
                    AddTextToVideo.font_Name_check = fontName.get(pos);
            }
        });
    }

    // Return the size of your list
    @Override
    public int getItemCount() {
        return fontName.size();
    }

    // Extend the ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener {
        public TextView txtFontName;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFontName = itemView.findViewById(R.id.fontname);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Must run before the row is tapped, because both click handlers call clickListener
         * directly.
         */
        public void setClickListener(ItemClickListener itemClickListener){
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view,getPosition(),false);

        }

        @Override
        public boolean onLongClick(View view) {
            // A long tap selects the font just like a tap, and returning true stops a click from
            // following.
            clickListener.onClick(view,getPosition(),true);
            return true;
        }
    }
}
