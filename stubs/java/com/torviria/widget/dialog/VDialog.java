/*
 * Stand-in for the maker's dialog (com.torviria.widget.dialog.VDialog) and its Builder: a
 * platform AlertDialog; the Builder keeps what it is given and sets it on the dialog it creates.
 * Item lists are shown in a ListView (single or multi choice as asked), sub-titles under the title.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

public class VDialog extends AlertDialog {
    protected VDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle, mSubTitle, mMessage;
        private View mCustomTitle, mView;
        private int mViewLayoutId, mIconId;
        private Drawable mIcon;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancel;
        private DialogInterface.OnDismissListener mOnDismiss;
        private DialogInterface.OnKeyListener mOnKey;
        private AdapterView.OnItemSelectedListener mOnItemSelected;
        private ListAdapter mAdapter;
        private int mChoiceMode = ListView.CHOICE_MODE_NONE;
        private int mCheckedItem = -1;
        private boolean[] mCheckedItems;
        private DialogInterface.OnClickListener mItemListener;
        private DialogInterface.OnMultiChoiceClickListener mMultiListener;

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(int titleId) { return setTitle(mContext.getText(titleId)); }
        public Builder setTitle(CharSequence title) { mTitle = title; return this; }
        public Builder setSubTitle(int subTitleId) { return setSubTitle(mContext.getText(subTitleId)); }
        public Builder setSubTitle(CharSequence subTitle) { mSubTitle = subTitle; return this; }
        public Builder setCustomTitle(View view) { mCustomTitle = view; return this; }
        public Builder setMessage(int messageId) { return setMessage(mContext.getText(messageId)); }
        public Builder setMessage(CharSequence message) { mMessage = message; return this; }
        public Builder setIcon(int iconId) { mIconId = iconId; return this; }
        public Builder setIcon(Drawable icon) { mIcon = icon; return this; }

        public Builder setIconAttribute(int attrId) {
            android.util.TypedValue out = new android.util.TypedValue();
            mContext.getTheme().resolveAttribute(attrId, out, true);
            mIconId = out.resourceId;
            return this;
        }

        public Builder setView(int layoutResId) { mViewLayoutId = layoutResId; return this; }
        public Builder setView(View view) { mView = view; return this; }
        public Builder setCancelable(boolean cancelable) { mCancelable = cancelable; return this; }
        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { mOnCancel = l; return this; }
        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) { mOnDismiss = l; return this; }
        public Builder setOnKeyListener(DialogInterface.OnKeyListener l) { mOnKey = l; return this; }
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) { mOnItemSelected = l; return this; }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) { return setButton(0, mContext.getText(textId), l); }
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { return setButton(0, text, l); }
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) { return setButton(1, mContext.getText(textId), l); }
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { return setButton(1, text, l); }
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener l) { return setButton(2, mContext.getText(textId), l); }
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) { return setButton(2, text, l); }

        /** The platform buttons are text buttons: an icon is not shown. */
        public Builder setPositiveButtonIcon(Drawable icon) { return this; }
        public Builder setNegativeButtonIcon(Drawable icon) { return this; }
        public Builder setNeutralButtonIcon(Drawable icon) { return this; }

        private ListAdapter textAdapter(CharSequence[] items, int layout) {
            return new ArrayAdapter<>(mContext, layout, items);
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener l) { return setItems(mContext.getResources().getTextArray(itemsId), l); }
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l) { return setAdapter(textAdapter(items, android.R.layout.simple_list_item_1), l); }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener l) {
            mAdapter = adapter;
            mItemListener = l;
            return this;
        }

        public Builder setCursor(Cursor cursor, DialogInterface.OnClickListener l, String labelColumn) {
            return setAdapter(new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_1, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0), l);
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, l);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(textAdapter(items, android.R.layout.simple_list_item_single_choice), checkedItem, l);
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_single_choice, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0), checkedItem, l);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener l) {
            setAdapter(adapter, l);
            mChoiceMode = ListView.CHOICE_MODE_SINGLE;
            mCheckedItem = checkedItem;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener l) {
            return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, l);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener l) {
            mAdapter = textAdapter(items, android.R.layout.simple_list_item_multiple_choice);
            mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            mCheckedItems = checkedItems;
            mMultiListener = l;
            return this;
        }

        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener l) {
            List<Boolean> checked = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    checked.add(cursor.getInt(cursor.getColumnIndexOrThrow(isCheckedColumn)) == 1);
                } while (cursor.moveToNext());
            }
            mCheckedItems = new boolean[checked.size()];
            for (int i = 0; i < mCheckedItems.length; i++) {
                mCheckedItems[i] = checked.get(i);
            }
            mAdapter = new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_multiple_choice, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0);
            mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            mMultiListener = l;
            return this;
        }

        public VDialog create() {
            final VDialog dialog = new VDialog(mContext, mTheme);
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                dialog.setTitle(mSubTitle == null ? mTitle : mTitle + "\n" + mSubTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            } else if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            if (mAdapter != null) {
                final ListView list = new ListView(mContext);
                list.setAdapter(mAdapter);
                list.setChoiceMode(mChoiceMode);
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
                if (mCheckedItems != null) {
                    for (int i = 0; i < mCheckedItems.length; i++) {
                        list.setItemChecked(i, mCheckedItems[i]);
                    }
                }
                list.setOnItemClickListener((parent, v, position, id) -> {
                    if (mMultiListener != null) {
                        boolean checked = list.isItemChecked(position);
                        if (mCheckedItems != null && position < mCheckedItems.length) {
                            mCheckedItems[position] = checked;
                        }
                        mMultiListener.onClick(dialog, position, checked);
                    } else if (mItemListener != null) {
                        mItemListener.onClick(dialog, position);
                        if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                            dialog.dismiss();
                        }
                    }
                });
                if (mOnItemSelected != null) {
                    list.setOnItemSelectedListener(mOnItemSelected);
                }
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            } else if (mViewLayoutId != 0) {
                dialog.setView(View.inflate(mContext, mViewLayoutId, null));
            }
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancel);
            dialog.setOnDismissListener(mOnDismiss);
            dialog.setOnKeyListener(mOnKey);
            return dialog;
        }
    }
}
