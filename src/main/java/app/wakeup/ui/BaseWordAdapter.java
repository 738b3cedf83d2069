/*
 * Supplies the shared state of the wake-word list adapters: the display words from a resource
 * array, the click and playback listeners, and lists that collect row views for later restyling. A
 * subclass must set mContext and call init before the list binds, because getCount, getItem and
 * those lists depend on it. getView is left to the subclass.
 */
package app.wakeup.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.tormevan.R;

import java.util.ArrayList;
import java.util.List;

import app.listener.CodeCallback;

/**
 * Base of the wake-word lists: the display names of the wake words, the checked row, and the
 * rows' views kept so that subclasses can restyle them without a rebind.
 */
public abstract class BaseWordAdapter extends BaseAdapter {
    protected Context mContext;
    protected int mCheckPos;
    protected boolean editable;
    protected String[] mWords;
    protected List<ImageView> mPlayModeList;
    protected List<ImageView> mRightList;
    protected List<TextView> mTitles;
    protected List<View> mTotalList;
    protected AnimationDrawable mAnimation;
    protected CodeCallback mPlayListener;
    protected AdapterView.OnItemClickListener mClickListener;

    protected void init() {
        // The list has exactly one row per entry of this array.
        mWords = mContext.getResources().getStringArray(R.array.wakeupWordDisplay);
        // Each call creates fresh empty lists, so calling init again drops every view kept so far.
        mPlayModeList = new ArrayList<>();
        mRightList = new ArrayList<>();
        mTitles = new ArrayList<>();
        mTotalList = new ArrayList<>();
    }

    public void setCallback(CodeCallback callback) {
        mPlayListener = callback;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getCount() {
        // Before init this gives zero rows, so the list shows as empty instead of failing.
        return mWords == null ? 0 : mWords.length;
    }

    @Override
    public String getItem(int position) {
        // There is no bounds check; positions are expected to lie within getCount.
        return mWords[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow its word if the array changes.
        return position;
    }

    /**
     * Caches one row's child views; it is protected so that subclasses can fill and reuse it in
     * getView.
     */
    protected static class ViewHolder {
        View mTotalLayout;
        View mClickItem;
        TextView mTitle;
        ImageView mRightItem;
        ImageView mPlayItem;
    }
}
