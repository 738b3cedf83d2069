package com.vivo.tormevan.activities.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Overrides two boolean hooks of LinearLayoutManager so that both always return false.
 */
public class WordLinearLayoutManager extends LinearLayoutManager {
    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean l() {
        return false;
    }

    public WordLinearLayoutManager(Context context) {
        super(context);
    }
}
