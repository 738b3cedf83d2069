/*
 * Gives one fluent dialog-building API that hides which concrete builder does the work. The
 * constructor reads the merged ROM version once and picks VDialogBuilder or
 * FrameworkDialogBuilder, both held as BaseDialogBuilder, and that choice is fixed for the life of
 * the instance. Setters forward to the delegate and return this for chaining, while resource-id
 * overloads first resolve text through the delegate's context. create and show build the dialog
 * through the delegate and then hand it to an overridable style hook.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torviria.core.utils.VRomVersionUtils;

import java.util.ArrayList;
import java.util.List;

public class VigourDialogBuilder {
    private static final String TAG = "VDialog/VigourDialogBuilder";
    /**
     * 目标系统版本
     */
    private static final float TARGET_VISION = 13.0f;
    private static final float TARGET_VISION_GLOBAL_THEME = 14.0f;
    /**
     * Written once by the constructor and kept only as a record of the version that picked the
     * delegate.
     */
    private float mRomVersion = -1f;
    /**
     * Assigned in both constructor branches, so every method after construction can use it without
     * a null check.
     */
    private BaseDialogBuilder mBuilder = null;

    public VigourDialogBuilder(Context context) {
        // Chains to the two-argument constructor with themeResId 0, so version detection and
        // delegate choice happen in one place.
        this(context, 0);
    }

    public VigourDialogBuilder(Context context, int themeResId) {
        mRomVersion = VRomVersionUtils.getMergedRomVersion(context);
        // Inclusive threshold: a merged version of 13.0 picks VDialogBuilder, 12.5 picks
        // FrameworkDialogBuilder.
        if (mRomVersion >= TARGET_VISION) {
            mBuilder = new VDialogBuilder(context, themeResId);
        } else {
            mBuilder = new FrameworkDialogBuilder(context, themeResId);
        }
    }

    public VigourDialogBuilder setCustomTitle(View customTitleView) {
        // From here on most setters pass their arguments to the delegate unchanged; what is shown,
        // and how, is decided entirely by the chosen builder.
        mBuilder.setCustomTitle(customTitleView);
        return this;
    }

    public VigourDialogBuilder setIcon(int iconId) {
        mBuilder.setIcon(iconId);
        return this;
    }

    public VigourDialogBuilder setIconAttribute(int attrId) {
        mBuilder.setIconAttribute(attrId);
        return this;
    }

    public VigourDialogBuilder setIcon(Drawable icon) {
        mBuilder.setIcon(icon);
        return this;
    }

    public VigourDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public VigourDialogBuilder setSubTitle(CharSequence subTitle) {
        mBuilder.setSubTitle(subTitle);
        return this;
    }

    public VigourDialogBuilder setSubTitle(int subTitleId) {
        mBuilder.setSubTitle(subTitleId);
        return this;
    }

    public VigourDialogBuilder setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public VigourDialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public VigourDialogBuilder setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public VigourDialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * Listener setters only hand the listener over; when it fires depends on the dialog the
     * delegate creates.
     */
    public VigourDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    public VigourDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    public VigourDialogBuilder setOnDialogShowListener(DialogInterface.OnShowListener listener) {
        mBuilder.setOnDialogShowListener(listener);
        return this;
    }

    public VigourDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    /**
     * Item sources (resource id, array, adapter, cursor) are forwarded as given; the listener
     * receives the delegate's click callbacks.
     */
    public VigourDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        mBuilder.setItems(itemsId, listener);
        return this;
    }

    public VigourDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mBuilder.setItems(items, listener);
        return this;
    }

    public VigourDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mBuilder.setAdapter(adapter, listener);
        return this;
    }

    public VigourDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        mBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    /**
     * The checkedItems array is passed by reference, not copied here.
     */
    public VigourDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    public VigourDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    public VigourDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    /**
     * checkedItem is forwarded untouched; its meaning and range are left to the delegate.
     */
    public VigourDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    /**
     * Button setters cover positive, negative and neutral, each with resource-id text,
     * CharSequence text and an icon variant.
     */
    public VigourDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setPositiveButtonIcon(Drawable drawable) {
        mBuilder.setPositiveButtonIcon(drawable);
        return this;
    }

    public VigourDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setNegativeButtonIcon(Drawable drawable) {
        mBuilder.setNegativeButtonIcon(drawable);
        return this;
    }

    public VigourDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setNeutralButtonIcon(Drawable drawable) {
        mBuilder.setNeutralButtonIcon(drawable);
        return this;
    }

    /**
     * Both setView overloads forward directly, with no inflation or checking here.
     */
    public VigourDialogBuilder setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public VigourDialogBuilder setView(int layoutResId) {
        mBuilder.setView(layoutResId);
        return this;
    }

    /**
     * 小功能
     */

    public VigourDialogBuilder setVigourList(ArrayList<Integer> items, DialogInterface.OnClickListener listener) {
        // Each Integer is an array resource id resolved to a CharSequence[] in list order. For
        // example, two ids give a list of two arrays. An id that is not a text array makes
        // getTextArray throw before anything reaches the delegate.
        List<CharSequence[]> list = new ArrayList<>();
        for (Integer itemRes : items) {
            list.add(getContext().getResources().getTextArray(itemRes));
        }
        // Feeds the resolved arrays to the List overload, so both overloads reach the delegate
        // through the same call.
        return setVigourList(list, listener);
    }

    public VigourDialogBuilder setVigourList(List<CharSequence[]> items, DialogInterface.OnClickListener listener) {
        mBuilder.setVigourList(items, listener);
        return this;
    }

    public VigourDialogBuilder setVigourProgressLayout() {
        mBuilder.setVigourProgressLayout();
        return this;
    }

    public VigourDialogBuilder setVigourCheckBoxMessage(int resId) {
        // Like the other resource-id overloads below, the text is resolved through the delegate's
        // context before forwarding, so a bad id throws here rather than in the delegate.
        return setVigourCheckBoxMessage(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        mBuilder.setVigourCheckBoxMessage(message);
        return this;
    }

    public VigourDialogBuilder setVigourLoadingLayout(String packageName) {
        // Defaults anim to 0 and reuses the two-argument overload.
        return setVigourLoadingLayout(packageName, 0);
    }

    public VigourDialogBuilder setVigourLoadingLayout(String packageName, int anim) {
        mBuilder.setVigourLoadingLayout(packageName, anim);
        return this;
    }

    /**
     * All three values go to the delegate's three-argument overload without defaults.
     */
    public VigourDialogBuilder setVigourLoadingLayout(String packageName, int anim, int other) {
        mBuilder.setVigourLoadingLayout(packageName, anim, other);
        return this;
    }


    public VigourDialogBuilder setVigourDescriptionMessage(int resId) {
        return setVigourDescriptionMessage(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        mBuilder.setVigourDescriptionMessage(message);
        return this;
    }

    public VigourDialogBuilder setVigourTransportMessage(int resId) {
        return setVigourTransportMessage(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourTransportMessage(CharSequence message) {
        mBuilder.setVigourTransportMessage(message);
        return this;
    }

    public VigourDialogBuilder setVigourIconMessage(int iconResId, int resId) {
        return setVigourIconMessage(iconResId, getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourIconMessage(int iconResId, CharSequence message) {
        mBuilder.setVigourIconMessage(iconResId, message);
        return this;
    }

    public VigourDialogBuilder setVigourMessageFirst(int resId) {
        return setVigourMessageFirst(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourMessageFirst(CharSequence message) {
        mBuilder.setVigourMessageFirst(message);
        return this;
    }

    public VigourDialogBuilder setVigourMessageSecond(int resId) {
        return setVigourMessageSecond(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourMessageSecond(CharSequence message) {
        mBuilder.setVigourMessageSecond(message);
        return this;
    }

    public VigourDialogBuilder setVigourMessageCustom(int resId) {
        return setVigourMessageCustom(getContext().getText(resId));
    }

    public VigourDialogBuilder setVigourMessageCustom(CharSequence message) {
        mBuilder.setVigourMessageCustom(message);
        return this;
    }

    public Dialog create() {
        // The delegate builds the dialog first, and only then does updateCustomStyle see it, so
        // the hook can adjust a fully built dialog.
        Dialog dialog = mBuilder.create();
        updateCustomStyle(dialog);
        return dialog;
    }

    /**
     * Empty in this class; being public and non-final, a subclass can override it to restyle every
     * dialog that create returns.
     */
    public void updateCustomStyle(Dialog dialog) {

    }

    public Context getContext() {
        // The context comes from the delegate, so every resource lookup in this class uses
        // whatever context the delegate holds.
        return mBuilder.getContext();
    }

    public Dialog show() {
        // Each call goes through create, so calling show twice builds and shows two separate
        // dialogs.
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    public TextView getCustomMessageTextView() {
        // The view getters return whatever the delegate holds, so results depend on which builder
        // the constructor chose and on which set calls came earlier.
        return mBuilder.getCustomMessageTextView();
    }

    public TextView getDescriptionMessageTextView() {
        return mBuilder.getDescriptionMessageTextView();
    }

    public VDialogContentMessageTextView getFirstMessageTextView() {
        return mBuilder.getFirstMessageTextView();
    }

    public ImageView getIconMessageImageView() {
        return mBuilder.getIconMessageImageView();
    }

    public TextView getIconMessageTextView() {
        return mBuilder.getIconMessageTextView();
    }

    public TextView getProgressPercentTextView() {
        return mBuilder.getProgressPercentTextView();
    }

    public TextView getProgressTextView() {
        return mBuilder.getProgressTextView();
    }

    public VDialogContentMessageTextView getSecondMessageTextView() {
        return mBuilder.getSecondMessageTextView();
    }

    public TextView getTransportTextView() {
        return mBuilder.getTransportTextView();
    }

    public View getVigourCheckBox() {
        return mBuilder.getVigourCheckBox();
    }

    public View getVigourProgressBar() {
        return mBuilder.getVigourProgressBar();
    }

    /**
     * Forwarded to the delegate like the other listeners and returns this for chaining.
     */
    public VigourDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    public View getVigourView() {
        // Forwarded straight to the delegate's getVigourView with no check here.
        return mBuilder.getVigourView();
    }
}
