/*
 * Base for grid adapters backed by an ArrayList, leaving getView to subclasses and sharing a cell
 * size they can use.
 */
package com.telbelix.reverse.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A grid adapter over a list, whose cells are size px square.
 */
public abstract class ColorGenericAdapter<T> extends BaseAdapter {
    protected LayoutInflater layoutInflater;
    protected ArrayList<T> arrayList;
    /**
     * Zero until setLayoutParams is called.
     */
    protected int size;

    public ColorGenericAdapter(Activity activity, ArrayList<T> arrayList) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.arrayList = arrayList;
    }

    /**
     * Redraws every cell so each takes the new size.
     */
    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }
}
