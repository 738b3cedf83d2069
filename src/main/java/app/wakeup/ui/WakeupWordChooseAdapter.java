/*
 * List adapter for choosing a wakeup word, where each row has a selection mark, a title and a play
 * button. getView inflates rows, adds each new row's views to the shared lists and stores the
 * row's current position in view tags. updateSelection and updatePlayState then restyle every
 * registered view in place by reading those tags, with no rebind. Clicking a row notifies the item
 * listener, starts playback through mPlayListener and moves mCheckPos.
 */
package app.wakeup.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.tormevan.R;

import app.util.BuildVersionUtils;
import app.util.SpecialStateUtil;
import app.util.TormeVanLog;
import app.util.ViewSettingsUtils;

public class WakeupWordChooseAdapter extends BaseWordAdapter {
    /**
     * Holds the ROM version, not a text size; getView tints the selected row's icons only when it
     * is 13 or higher.
     */
    private float textSize = BuildVersionUtils.getRomVersion();

    /**
     * pos becomes the first checked row and isGlobal is stored as editable before the base init
     * runs.
     */
    public WakeupWordChooseAdapter(Context context, int pos, boolean isGlobal) {
        mContext = context;
        mCheckPos = pos;
        editable = isGlobal;
        init();
    }

    /*
     * update the play button status
     */
    public void updatePlayState(int index) {
        // Without registered play buttons there is nothing to restyle.
        if (null == mPlayModeList) {
            return;
        }
        for (int i = 0; i < mPlayModeList.size(); i++) {
            int pos = (Integer) mPlayModeList.get(i).getTag(R.id.choose_item_play);
            TormeVanLog.logDebug("WakeupWordChooseAdapter", "index = " + index + ", i = " + i + ", mCheckPos = " + mCheckPos);
            // An index of -1 stops any running animation and resets every play icon. Any other
            // index animates the row whose tag equals it. In both cases the checked row takes the
            // theme color, and other rows are white in night mode and black otherwise.
            if (index == -1) {
                if (null != mAnimation) {
                    mAnimation.stop();
                    mAnimation = null;
                }
                mPlayModeList.get(i).setImageResource(R.drawable.play_normal);
                if (mCheckPos == pos) {
                    ViewSettingsUtils.setTextImgSystemColor(mPlayModeList.get(i), 2, 1, R.color.vivo_theme);
                } else {
                    mPlayModeList.get(i).setColorFilter(
                            SpecialStateUtil.isNightModeUsed() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (index == pos) {
                    mPlayModeList.get(i).setImageResource(R.drawable.normal_playing);
                    // Keeps the drawable so that a later call with -1 can stop it.
                    mAnimation = (AnimationDrawable) mPlayModeList.get(i).getDrawable();
                    mAnimation.start();
                } else {
                    mPlayModeList.get(i).setImageResource(R.drawable.play_normal);
                }
                if (mCheckPos == pos) {
                    ViewSettingsUtils.setTextImgSystemColor(mPlayModeList.get(i), 2, 1, R.color.vivo_theme);
                } else {
                    mPlayModeList.get(i).setColorFilter(
                            SpecialStateUtil.isNightModeUsed() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public void updateSelection(int position) {
        // mRightList and mTitles are added together in getView, so index i refers to the same row
        // in both lists.
        for (int i = 0; i < mRightList.size(); i++) {
            int pos = (Integer) mRightList.get(i).getTag(R.id.choose_item_image);
            mRightList.get(i).setImageResource((pos == position) ? R.drawable.word_selected : R.drawable.word_unselected);
            if (pos == position) {
                ViewSettingsUtils.setTextImgSystemColor(mRightList.get(i), 2, 1, R.color.vivo_theme);
                ViewSettingsUtils.setTextImgSystemColor(mTitles.get(i), 2, 1, R.color.vivo_theme);
            } else {
                mRightList.get(i).clearColorFilter();
                mTitles.get(i).setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners and list entries are added only when a row is inflated. The bound position is
        // kept in view tags, so click callbacks report the position the view currently shows.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wakeup_word_choose_item, null);
            holder.mTotalLayout = convertView;
            holder.mClickItem = convertView.findViewById(R.id.choose_item_bg);
            holder.mTitle = (TextView) convertView.findViewById(R.id.choose_item_title);
            holder.mTitle.setTextColor(Color.BLACK);
            holder.mRightItem = (ImageView) convertView.findViewById(R.id.choose_item_image);
            holder.mPlayItem = (ImageView) convertView.findViewById(R.id.choose_item_play);
            // Replaces the spoken label of the click action on the play icon.
            ViewCompat.replaceAccessibilityAction(holder.mPlayItem, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, "\u64ad\u653e", null);
            holder.mPlayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mPlayListener) {
                        // Reads the tag instead of the captured position because the row may since
                        // have been rebound to another item.
                        mPlayListener.onCode((Integer) v.getTag(R.id.choose_item_play));
                    }
                }
            });
            mPlayModeList.add(holder.mPlayItem);
            holder.mClickItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag(R.id.choose_item_bg);
                    if (mClickListener != null) {
                        mClickListener.onItemClick(null, v, pos, 0);
                    }
                    if (null != mPlayListener) {
                        mPlayListener.onCode(pos);
                    }
                    // Saves the clicked position as the checked one before restyling every
                    // registered row.
                    updateSelection(mCheckPos = pos);
                }
            });
            // Each row is added to these lists only when inflated, so each list holds one entry
            // per created view, not per item.
            mTotalList.add(holder.mTotalLayout);
            mRightList.add(holder.mRightItem);
            mTitles.add(holder.mTitle);
        } else {
            // A recycled row gets its holder back from the tag set at the end of this method.
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            String item = getItem(position);
            // Tags are rewritten on every bind so that click handlers and the update methods see
            // the item now shown.
            holder.mPlayItem.setTag(R.id.choose_item_play, position);
            holder.mClickItem.setTag(R.id.choose_item_bg, position);
            holder.mRightItem.setTag(R.id.choose_item_image, position);
            // An empty item leaves the title from the recycled row unchanged.
            if (!TextUtils.isEmpty(item)) {
                holder.mTitle.setText(item);
            }
            if (position == mCheckPos) {
                holder.mRightItem.setImageResource(R.drawable.word_selected);
                ViewSettingsUtils.setTextImgSystemColor(holder.mTitle, 2, 1, R.color.vivo_theme);
                holder.mPlayItem.setImageResource(R.drawable.play_highlight);
                if (textSize >= 13.0F){
                    ViewSettingsUtils.setTextImgSystemColor(holder.mRightItem, 2, 1, R.color.vivo_theme);
                    ViewSettingsUtils.setTextImgSystemColor(holder.mPlayItem, 2, 1, R.color.vivo_theme);
                }
            } else {
                // Color filters are cleared so that a recycled row does not keep the theme tint of
                // a selected row.
                holder.mRightItem.clearColorFilter();
                holder.mPlayItem.clearColorFilter();
                holder.mRightItem.setImageResource(R.drawable.word_unselected);
                holder.mTitle.setTextColor(Color.BLACK);
                holder.mPlayItem.setImageResource(R.drawable.play_normal);
            }
            convertView.setTag(holder);
        }
        return convertView;
    }
}
