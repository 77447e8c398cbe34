/*
 * Shows a grid of round colour swatches and lets a tap choose the text colour on the text-overlay
 * screen. getView reuses recycled rows through a ViewHolder stored in the tag, sizes each swatch
 * as a square from the inherited size, and paints it with the model's colour. A tap writes that
 * colour into AddTextToVideo's static textcolor and onto its text field.
 */
package com.telbelix.reverse.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telbelix.reverse.R;
import com.telbelix.reverse.activity.AddTextToVideo;
import com.telbelix.reverse.model.ColorModel;
import com.telbelix.reverse.view.CircleView;

import java.util.ArrayList;

public class ColorAdapter extends ColorGenericAdapter<ColorModel> {
    public ColorAdapter(Activity context, ArrayList<ColorModel> values) {
        super(context,values);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in the tag, so inflation and findViewById
        // run only for new rows.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.color_gridrow, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.color_view_image);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.imageView.setCircleColor(arrayList.get(position).getColor());

        // The listener is set again on every call because a recycled row may now show a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AddTextToVideo.textcolor = arrayList.get(position).getColor();
                AddTextToVideo.etName.setTextColor(arrayList.get(position).getColor());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public CircleView imageView;
    }
}
