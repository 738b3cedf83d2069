/*
 * Wraps a VDialog.Builder so that each standard setter both forwards to that builder and ORs a
 * feature bit into the inherited mDialogFeature mask, which later decides padding. The
 * Vigour-specific setters call the base class and cast the result back, so chained calls keep this
 * subclass type. Callers configure the builder first and then call create() or show(). create()
 * builds the dialog from the wrapped builder, applies updateCustomStyle, and installs the
 * inherited baseListener as the show listener. Bits only accumulate, because no setter here clears
 * one.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter returns this, so calls can be chained. The recorded bits are title 1, icon 2,
 * subtitle 4, custom title 8, message 0x10, plain items or cursor 0x8000, adapter 0x10000,
 * multi-choice 0x20000, single-choice 0x40000, view 0x80000, positive 0x100000, negative 0x200000
 * and neutral 0x400000.
 */
public class VDialogBuilder extends BaseDialogBuilder {

    /**
     * Reassigned with the return value of every forwarded call, so the chain keeps working even if
     * a setter returns a different builder instance. It is set by both constructors before any
     * setter can run.
     */
    private VDialog.Builder vBuilder = null;

    /**
     * Uses the fixed alert style as the theme. It also sets mBuilderType to 1, as the other
     * constructor does.
     */
    public VDialogBuilder(Context context) {
        super(context);
        mBuilderType = 1;
        vBuilder = createBuilder(context, R.style.Vigour_VDialog_Alert);
    }

    /**
     * Factory hook that both constructors call. A subclass override runs before that subclass's
     * own field initializers, so it must not read them.
     */
    protected VDialog.Builder createBuilder(Context context, int mThemeIds){
        return new VDialog.Builder(context, mThemeIds);
    }

    /**
     * The raw themeResId reaches the super constructor unchanged. Only the local copy is remapped
     * before it is stored in mThemeId and used for the wrapped builder.
     */
    public VDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        mBuilderType = 1;
        // Ids of zero or below are replaced by getVigourThemeId's result, and positive ids are
        // used as given.
        if (themeResId <= 0) {
            themeResId = getVigourThemeId(themeResId);
        }
        this.mThemeId = themeResId;
        vBuilder = createBuilder(context, themeResId);
    }

    @Override
    public void updateCustomStyle(final Dialog mDialog) {
        super.updateCustomStyle(mDialog);
        if (vigourView != null) {
            if (!isDialogHasListView()) {
                // loading layout uses its own paddings when title or buttons are missing
                if ((this.mDialogFeature & 0x2000) == 8192) {
                    // For example, a loading layout with no title but with buttons gets the
                    // loading no-title dimension as top padding and 0 as bottom padding.
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 :
                                    getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title),
                            0, isDialogHasButton() ? 0 :
                                    getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
                } else {
                    // For the same dialog without the 0x2000 bit, the center-content no-title
                    // dimension is used instead. A title or button present always gives 0 on that
                    // side.
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 :
                                    getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title),
                            0, isDialogHasButton() ? 0 :
                                    getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
                }
            }
        }
    }

    @Override
    public void updateCustomStyleAfterShow(final Dialog mDialog) {
        super.updateCustomStyleAfterShow(mDialog);
    }

    @Override
    public VDialog create() {
        // Every call builds a fresh dialog from the same configured builder. Styling happens
        // before the show listener is attached, so padding is already set by the time the dialog
        // is shown.
        VDialog mDialog = this.vBuilder.create();
        updateCustomStyle(mDialog);
        mDialog.setOnShowListener(baseListener);
        return mDialog;
    }

    @Override
    public VDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // Adapter content has its own bit, separate from the 0x8000 used by setItems and
        // setCursor.
        mDialogFeature |= 0x10000;
        this.vBuilder = this.vBuilder.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public VDialogBuilder setCancelable(boolean cancelable) {
        // Listener and cancel settings set no feature bit, because they do not change which parts
        // the dialog shows.
        this.vBuilder = this.vBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public VDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        // Shares bit 0x8000 with both setItems overloads, so the mask cannot tell a cursor list
        // from an array list.
        mDialogFeature |= 0x8000;
        this.vBuilder = this.vBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public VDialogBuilder setCustomTitle(View customTitleView) {
        // A custom title view records bit 8, not bit 1, so isDialogHasTitle may judge it
        // differently from setTitle.
        mDialogFeature |= 8;
        this.vBuilder = this.vBuilder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public VDialogBuilder setIcon(int iconId) {
        // All three icon setters record the same bit 2.
        mDialogFeature |= 2;
        this.vBuilder = this.vBuilder.setIcon(iconId);
        return this;
    }

    @Override
    public VDialogBuilder setIcon(Drawable icon) {
        mDialogFeature |= 2;
        this.vBuilder = this.vBuilder.setIcon(icon);
        return this;
    }

    @Override
    public VDialogBuilder setIconAttribute(int attrId) {
        mDialogFeature |= 2;
        this.vBuilder = this.vBuilder.setIconAttribute(attrId);
        return this;
    }

    @Override
    public VDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        // The resource-id and array forms of setItems record the same bit.
        mDialogFeature |= 0x8000;
        this.vBuilder = this.vBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x8000;
        this.vBuilder = this.vBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMessage(int messageId) {
        // Message text from a resource id or a CharSequence both record 0x10.
        mDialogFeature |= 0x10;
        this.vBuilder = this.vBuilder.setMessage(messageId);
        return this;
    }

    @Override
    public VDialogBuilder setMessage(CharSequence message) {
        mDialogFeature |= 0x10;
        this.vBuilder = this.vBuilder.setMessage(message);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // All three multi-choice overloads share bit 0x20000, whether the items come from
        // resources, a cursor or an array.
        mDialogFeature |= 0x20000;
        this.vBuilder = this.vBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        this.vBuilder = this.vBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        this.vBuilder = this.vBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        // Setting only the icon also records the negative-button bit, so a button configured only
        // through its icon still counts as present.
        mDialogFeature |= 0x200000;
        this.vBuilder = this.vBuilder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x200000;
        this.vBuilder = this.vBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButtonIcon(Drawable icon) {
        mDialogFeature |= 0x200000;
        this.vBuilder = this.vBuilder.setNegativeButtonIcon(icon);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        // The neutral text and icon setters share bit 0x400000.
        mDialogFeature |= 0x400000;
        this.vBuilder = this.vBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x400000;
        this.vBuilder = this.vBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButtonIcon(Drawable icon) {
        mDialogFeature |= 0x400000;
        this.vBuilder = this.vBuilder.setNeutralButtonIcon(icon);
        return this;
    }

    @Override
    public VDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Forwarded as-is. The listener is set on the wrapped builder rather than on the dialog
        // that create() returns.
        this.vBuilder = this.vBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public VDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.vBuilder = this.vBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public VDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Item selection only affects behaviour, so no bit is recorded.
        this.vBuilder = this.vBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public VDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.vBuilder = this.vBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The positive button bit is 0x100000, set by both text overloads and the icon setter.
        mDialogFeature |= 0x100000;
        this.vBuilder = this.vBuilder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x100000;
        this.vBuilder = this.vBuilder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButtonIcon(Drawable icon) {
        mDialogFeature |= 0x100000;
        this.vBuilder = this.vBuilder.setPositiveButtonIcon(icon);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        // All four single-choice overloads record 0x40000 whatever the item source.
        mDialogFeature |= 0x40000;
        this.vBuilder = this.vBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        this.vBuilder = this.vBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        this.vBuilder = this.vBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        this.vBuilder = this.vBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSubTitle(int subTitleId) {
        // The subtitle has its own bit 4, separate from the title bit 1.
        mDialogFeature |= 4;
        this.vBuilder = this.vBuilder.setSubTitle(subTitleId);
        return this;
    }

    @Override
    public VDialogBuilder setSubTitle(CharSequence subTitle) {
        mDialogFeature |= 4;
        this.vBuilder = this.vBuilder.setSubTitle(subTitle);
        return this;
    }

    @Override
    public VDialogBuilder setTitle(int titleId) {
        // Sets bit 1 for either overload. This is the bit that isDialogHasTitle can reflect when
        // choosing padding.
        mDialogFeature |= 1;
        this.vBuilder = this.vBuilder.setTitle(titleId);
        return this;
    }

    @Override
    public VDialogBuilder setTitle(CharSequence title) {
        mDialogFeature |= 1;
        this.vBuilder = this.vBuilder.setTitle(title);
        return this;
    }

    @Override
    public VDialogBuilder setView(int layoutResId) {
        // A layout id and a View instance both record 0x80000.
        mDialogFeature |= 0x80000;
        this.vBuilder = this.vBuilder.setView(layoutResId);
        return this;
    }

    @Override
    public VDialogBuilder setView(View view) {
        mDialogFeature |= 0x80000;
        this.vBuilder = this.vBuilder.setView(view);
        return this;
    }

    @Override
    public VDialogBuilder setVigourCheckBoxMessage(CharSequence message){
        // The cast succeeds only if the base method returns this object. Any other builder type
        // would throw ClassCastException.
        return (VDialogBuilder) super.setVigourCheckBoxMessage(message);
    }

    @Override
    public VDialogBuilder setVigourCheckBoxMessage(int id){
        return (VDialogBuilder) super.setVigourCheckBoxMessage(id);
    }

    @Override
    public VDialogBuilder setVigourDescriptionMessage(CharSequence message){
        return (VDialogBuilder) super.setVigourDescriptionMessage(message);
    }

    @Override
    public VDialogBuilder setVigourDescriptionMessage(int id){
        return (VDialogBuilder) super.setVigourDescriptionMessage(id);
    }

    @Override
    public VDialogBuilder setVigourIconMessage(int resId, CharSequence message){
        return (VDialogBuilder) super.setVigourIconMessage(resId, message);
    }

    @Override
    public VDialogBuilder setVigourIconMessage(int resId, int id){
        return (VDialogBuilder) super.setVigourIconMessage(resId, id);
    }

    /**
     * Both setVigourList overloads set no bit here, so any mask change comes from the base
     * implementation.
     */
    @Override
    public VDialogBuilder setVigourList(ArrayList<Integer> items, DialogInterface.OnClickListener listener){
        return (VDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public VDialogBuilder setVigourList(List<CharSequence[]> items, DialogInterface.OnClickListener listener){
        return (VDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String packageName){
        return (VDialogBuilder) super.setVigourLoadingLayout(packageName);
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String packageName, int resId){
        return (VDialogBuilder) super.setVigourLoadingLayout(packageName, resId);
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String packageName, int resId, int layoutId){
        return (VDialogBuilder) super.setVigourLoadingLayout(packageName, resId, layoutId);
    }

    @Override
    public VDialogBuilder setVigourMessageCustom(CharSequence message){
        return (VDialogBuilder) super.setVigourMessageCustom(message);
    }

    @Override
    public VDialogBuilder setVigourMessageCustom(int id){
        return (VDialogBuilder) super.setVigourMessageCustom(id);
    }

    @Override
    public VDialogBuilder setVigourMessageFirst(CharSequence message){
        return (VDialogBuilder) super.setVigourMessageFirst(message);
    }

    @Override
    public VDialogBuilder setVigourMessageFirst(int id){
        return (VDialogBuilder) super.setVigourMessageFirst(id);
    }

    @Override
    public VDialogBuilder setVigourMessageSecond(CharSequence message){
        return (VDialogBuilder) super.setVigourMessageSecond(message);
    }

    @Override
    public VDialogBuilder setVigourMessageSecond(int id){
        return (VDialogBuilder) super.setVigourMessageSecond(id);
    }

    @Override
    public VDialogBuilder setVigourTransportMessage(CharSequence message){
        return (VDialogBuilder) super.setVigourTransportMessage(message);
    }

    @Override
    public VDialogBuilder setVigourTransportMessage(int id){
        return (VDialogBuilder) super.setVigourTransportMessage(id);
    }

    @Override
    public VDialogBuilder setVigourProgressLayout(){
        return (VDialogBuilder) super.setVigourProgressLayout();
    }

    @Override
    public VDialog show() {
        // Builds a new dialog on each call through create(), so styling and the show listener are
        // in place before show() runs. The dialog is returned so the caller can dismiss it later.
        VDialog mDialog = create();
        mDialog.show();
        return mDialog;
    }
}
