/*
 * A LinearLayoutManager that reports it cannot scroll on either axis, so a RecyclerView using it
 * lays out items but does not scroll them.
 */
package com.vivo.tormevan.activities.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WordLinearLayoutManager extends LinearLayoutManager {
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public WordLinearLayoutManager(Context context) {
        super(context);
    }
}
