package com.telbelix.reverse.listener;

import android.view.View;

/**
 * A row's click or long click, with the row's position.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
