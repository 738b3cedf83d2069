/*
 * Wraps a platform AlertDialog.Builder: each setter forwards to it and ORs a bit into the
 * inherited mDialogFeature mask, which records whether the dialog has a title, icon, subtitle,
 * message, list kind, custom view and which buttons it has. create builds the platform dialog,
 * adjusts content padding and window dim through updateCustomStyle, and attaches the inherited
 * baseListener as the show listener. updateCustomStyleAfterShow recolors the three buttons by ROM
 * version, theme colors and the delete or mark style chosen at construction, then sets the list
 * choice mode. Title, icon and subtitle share one lazily inflated title view, so those setters can
 * be called in any order. The multi-choice array overload keeps the caller's checked array and
 * listener, and the post-show step reuses both.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 框架alertdialog
 */
public class FrameworkDialogBuilder extends BaseDialogBuilder {
    /**
     * Set only by the style-id constructor, for ids -3 or -6; it picks the delete button colors
     * and background in updateCustomStyleAfterShow.
     */
    private boolean isDeleteStyle = false;
    /**
     * Set only by the style-id constructor, for ids -2 or -5; it picks the mark (ok) button
     * styling on ROM 13 and later, and has no effect on older ROMs.
     */
    private boolean isMarkStyle = false;
    /**
     * The platform builder that does the real work. Every setter stores the builder's return value
     * back into this field, and create reads it once.
     */
    private AlertDialog.Builder aBuilder = null;
    /**
     * The caller's array, held by reference and not copied. The item-click handler writes each
     * toggle back into it, so after a selection the caller's array shows the current checks.
     */
    private boolean[] mCheckedItems = null;

    /**
     * Kept so that a title set before the custom title view exists can be copied into that view
     * when setIcon or setSubTitle first inflates it.
     */
    private CharSequence titleString = null;

    /**
     * Null until an icon or subtitle is set. After that, setTitle writes into this view instead of
     * the platform title, and the view is re-registered as the custom title each time.
     */
    private View vigourTitleView = null;

    /**
     * Only the CharSequence[] multi-choice overload assigns this. When it is non-null,
     * updateCustomStyleAfterShow installs an item-click handler that calls it.
     */
    private DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = null;

    /**
     * For example, styleId -3 sets isDeleteStyle, and the id is then replaced by the looked-up
     * alert theme. If that lookup returns 0 (resource absent), the builder is created without a
     * theme and mThemeId keeps the value the superclass gave it. A styleId of 0 also triggers the
     * lookup but sets neither style flag.
     */
    public FrameworkDialogBuilder(Context context,int styleId) {

        super(context, styleId);
        mBuilderType = 2;
        // non-positive style ids select the delete or mark button style
        if (styleId <= 0) {
            isDeleteStyle = styleId == -3 || styleId == -6;
            isMarkStyle = styleId == -2 || styleId == -5;
            styleId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        }
        if (styleId > 0) {
            mThemeId = styleId;
            aBuilder = new AlertDialog.Builder(context, mThemeId);
        } else {
            aBuilder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Does the same theme lookup as the other constructor but leaves both style flags false. The
     * local mThemeId shadows the field, which is why the field is written through this.
     */
    public FrameworkDialogBuilder(Context context) {
        super(context);
        mBuilderType = 2;
        int mThemeId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        if (mThemeId > 0) {
            this.mThemeId = mThemeId;
            aBuilder = new AlertDialog.Builder(context, mThemeId);
        } else {
            aBuilder = new AlertDialog.Builder(context);
        }
    }

    @Override
    public AlertDialog create() {
        // The dialog must exist before updateCustomStyle runs, because that method reads the
        // dialog's window. The show listener is attached last; a later setOnShowListener on the
        // returned dialog would replace baseListener.
        final AlertDialog alertDialog = aBuilder.create();
        updateCustomStyle(alertDialog);
        alertDialog.setOnShowListener(baseListener);
        return alertDialog;
    }

    @Override
    public AlertDialog show() {
        // Each call builds a new dialog from the same builder state, so calling it twice yields
        // two separate dialogs.
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }


    @Override
    public void updateCustomStyle(Dialog dialog) {

        // Runs the base styling first, so the padding set below overrides any padding the
        // superclass gave vigourView.
        super.updateCustomStyle(dialog);
        // vigourView is inherited. The padding is changed only when it exists and the dialog has
        // no list. With feature bit 0x2000 set, the loading dimensions are used; otherwise the
        // center-content ones are. The top padding is non-zero only when there is no title.
        if (vigourView != null) {
            if (!isDialogHasListView()) {
                if ((mDialogFeature & 0x2000) == 0x2000) {
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title), 0, getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
                } else {
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title), 0, getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
                }
            }
        }
        // A dim of 0 from the theme is raised to 0.6 in night mode or 0.3 otherwise; any non-zero
        // theme dim is kept.
        if (dialog.getWindow().getAttributes().dimAmount == 0)
            dialog.getWindow().setDimAmount(VThemeIconUtils.isNightMode(getContext()) ? 0.6f : 0.3f);
    }


    @Override
    public void updateCustomStyleAfterShow(Dialog dialog) {
        super.updateCustomStyleAfterShow(dialog);

        // Any exception, for instance from a missing list view or resource, is only logged. It
        // also skips the remaining steps, including the list choice-mode setup below.
        try {
            if (dialog instanceof AlertDialog) {
                // textColorId stays 0 unless the global theme applies and the color lookup finds
                // the resource. A non-zero id later overrides the main color for the neutral and
                // negative buttons.
                boolean applyGlobalTheme = VDialogUtils.isApplyGlobalTheme(mContext);
                int textColorId=0;
                if (applyGlobalTheme) {
                    textColorId=VGlobalThemeUtils.getGlobalIdentifier(mContext,"dialog_btn_text_normal_light","color","vivo");
                }
                // ROM 13 and later use the branch below. Older ROMs only color text: delete red or
                // the theme main color for the positive button, and the global color or main color
                // for the other two.
                float romVersion = VRomVersionUtils.getMergedRomVersion(getContext());
                if(romVersion >= 13.0f){
                    // Fixed resource colors are used when no custom main color is set, when a
                    // global text color exists, or when system color following is on. Otherwise
                    // the theme main color drives the buttons in the else branch.
                    if(!VThemeIconUtils.themeMainColorSet || textColorId != 0 || (VThemeIconUtils.getFollowSystemColor() && VThemeIconUtils.isSystemColorModeEnable())){
                        if (isMarkStyle || isDeleteStyle) {
                            if(isDeleteStyle){
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            }else{
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                            }
                            // Delete and mark dialogs get weight 70 on the positive button and the
                            // cancel color on the other two. Plain dialogs in this branch only get
                            // weight 60 on the positive button and keep the theme's colors.
                            VTextWeightUtils.setTextWeight70(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        }else{
                            VTextWeightUtils.setTextWeight60(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
                        }
                    }else{
                        // In the main-color branch, delete style still uses its fixed colors. Mark
                        // style tints the positive text and the background stroke with the main
                        // color, and plain style tints all three buttons, with textColorId taking
                        // precedence for neutral and negative.
                        int mainColor = VThemeIconUtils.getThemeMainColor(mContext);
                        if (isMarkStyle || isDeleteStyle) {
                            if(isDeleteStyle){
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            }else{
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
                                // The 3 dp stroke is applied only when the background resolves to
                                // a GradientDrawable. Any other drawable type is set as it is.
                                Drawable drawable = getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok);
                                if(drawable instanceof GradientDrawable){
                                    ((GradientDrawable)drawable).setStroke(VPixelUtils.dp2Px(3.0f), mainColor);
                                }
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(drawable);
                            }
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        }else{
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(textColorId != 0? mContext.getResources().getColor(textColorId) : mainColor);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColorId != 0? mContext.getResources().getColor(textColorId) : mainColor);
                        }
                    }
                }else{
                    // Below ROM 13 the mark style is not separate: a mark dialog colors its
                    // positive button with the main color, just like a plain one.
                    int mainColor=VThemeIconUtils.getThemeMainColor(mContext);
                    if (isDeleteStyle) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
                    }
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColorId != 0? mContext.getResources().getColor(textColorId) : mainColor);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(textColorId != 0? mContext.getResources().getColor(textColorId) : mainColor);
                }

                // The multi-choice bit is tested first, so if both list bits were set,
                // multi-choice wins and single-choice is ignored.
                if ((mDialogFeature & 0x20000) == 0x20000) {
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    // The array overload builds the list through a plain adapter with no check
                    // handling, so the choice mode must be set here for the ListView to track
                    // checked rows.
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // mCheckedItems is only assigned by the CharSequence[] overload of
                    // setMultiChoiceItems; the cursor overload sets the same 0x20000 flag but
                    // leaves it null, in which case no item is pre-checked by this loop.
                    for (int i = 0; mCheckedItems != null && i < mCheckedItems.length; ++i) {
                        if (mCheckedItems[i]) {
                            // Only true entries are applied. False entries keep the ListView's
                            // default unchecked state, so for {true, false, true} rows 0 and 2
                            // start checked.
                            listView.setItemChecked(i, mCheckedItems[i]);
                        }
                    }
                    if (onMultiChoiceClickListener != null) {
                        // Replaces the ListView's item-click handling for this dialog. The array
                        // entry is updated before the callback, so the listener and the array
                        // agree. position indexes mCheckedItems directly, so the array must be at
                        // least as long as the item list.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (mCheckedItems != null) {
                                    mCheckedItems[position] = listView.isItemChecked(position);
                                }
                                onMultiChoiceClickListener.onClick(dialog, position, listView.isItemChecked(position));
                            }
                        });
                    }
                } else if ((mDialogFeature & 0x40000) == 0x40000) {
                    ((AlertDialog) dialog).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
            }
        } catch (Throwable e) {
            VLogUtils.e("error = " + e.toString());
        }
    }

    
    @Override
    public FrameworkDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        // Sets the plain-adapter bit. The multi-choice array overload calls aBuilder.setAdapter
        // directly, so it does not set this bit.
        mDialogFeature |= 0x10000;
        aBuilder = aBuilder.setAdapter(adapter, onClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setCancelable(boolean cancelable) {
        aBuilder = aBuilder.setCancelable(cancelable);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener onClickListener, String labelColumn) {
        // Shares bit 0x8000 with both setItems overloads, so later styling cannot tell a cursor
        // list from an item list.
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setCursor(cursor, onClickListener, labelColumn);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setCustomTitle(View customTitleView) {
        // The platform builder keeps a single custom title, so a later setIcon, setSubTitle, or
        // setTitle after those, replaces this view with the shared title view.
        mDialogFeature |= 8;
        aBuilder = aBuilder.setCustomTitle(customTitleView);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setIconAttribute(int attrId) {
        // Resolves the theme attribute to its resource id and passes that to setIcon(int), which
        // sets bit 2 again and does the actual work.
        mDialogFeature |= 2;
        TypedValue out = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, out, true);
        return setIcon(out.resourceId);
    }
    
    @Override
    public FrameworkDialogBuilder setNegativeButtonIcon(Drawable negativeButtonIcon) {
        mDialogFeature |= 0x200000;
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setNeutralButtonIcon(Drawable negativeButtonIcon) {
        mDialogFeature |= 0x400000;
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        aBuilder = aBuilder.setOnCancelListener(onCancelListener);
        return this;
    }




    @Override
    public FrameworkDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        aBuilder = aBuilder.setOnDismissListener(onDismissListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        aBuilder = aBuilder.setOnItemSelectedListener(onItemSelectedListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        aBuilder = aBuilder.setOnKeyListener(onKeyListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setPositiveButtonIcon(Drawable positiveButtonIcon) {
        mDialogFeature |= 0x100000;
        return this;
    }

    /**
     * The cast narrows the return type so chained calls keep this class's methods; it holds as
     * long as the base method returns this builder.
     */
    @Override
    public FrameworkDialogBuilder setVigourProgressLayout() {
        return (FrameworkDialogBuilder) super.setVigourProgressLayout();
    }
    
    /**
     * The first icon or subtitle call inflates the title view. If a title was set earlier,
     * setTitle is replayed so the text moves into the new view; otherwise the custom title would
     * show only the icon.
     */
    @Override
    public FrameworkDialogBuilder setIcon(int iconId) {
        mDialogFeature |= 2;
        if (vigourTitleView == null) {
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((ImageView) vigourTitleView.findViewById(android.R.id.icon)).setImageResource(iconId);
        vigourTitleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        // Registering the custom title takes over from any plain title the builder set earlier.
        // For example, with setTitle("A") then setIcon(x), "A" is replayed into alertTitle and
        // this view replaces the plain title.
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener onClickListener) {
        // Marks an item list; the platform builder handles the items and their click callback.
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setItems(itemsId, onClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setMessage(int messageId) {
        // Both setMessage overloads set bit 0x10, which the base class can read to tell that the
        // dialog has a message.
        mDialogFeature |= 0x10;
        aBuilder = aBuilder.setMessage(messageId);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener onNegativeClickListener) {
        // Uses the same bit as setNegativeButtonIcon, so the mask records the button whichever of
        // the two setters was called.
        mDialogFeature |= 0x200000;
        aBuilder = aBuilder.setNegativeButton(textId, onNegativeClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener onNeutralClickListener) {
        mDialogFeature |= 0x400000;
        aBuilder = aBuilder.setNeutralButton(textId, onNeutralClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener onNegativeClickListener) {
        // Uses the same bit as setPositiveButtonIcon. The listener passed here is given to the
        // platform as the positive-button listener.
        mDialogFeature |= 0x100000;
        aBuilder = aBuilder.setPositiveButton(textId, onNegativeClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setSubTitle(int subTitleId) {
        mDialogFeature |= 4;
        // Resolves the string through the context and delegates, so the CharSequence overload
        // applies the title view, text weight and visibility.
        return setSubTitle(mContext.getText(subTitleId));
    }
    
    @Override
    public FrameworkDialogBuilder setTitle(int titleId) {
        mDialogFeature |= 1;
        // Delegates to the CharSequence overload, which stores titleString and decides between the
        // custom title view and the plain title.
        return setTitle(mContext.getText(titleId));
    }
    
    @Override
    public FrameworkDialogBuilder setView(int layoutResId) {
        mDialogFeature |= 0x80000;
        // The inflated layout is wrapped in a full-width vertical LinearLayout whose bottom
        // padding, from a dimension resource, spaces it from the buttons. Inflating with a null
        // root drops the layout's own root layout_ attributes.
        LinearLayout view = new LinearLayout(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub));
        view.addView(LayoutInflater.from(mContext).inflate(layoutResId, null));
        aBuilder = aBuilder.setView(view);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        // Pass-through to the base implementation. The cast only narrows the return type for
        // chaining and relies on the base method returning this builder.
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int iconId, CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(iconId, message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourList(ArrayList<Integer> listId, DialogInterface.OnClickListener onClickListener) {
        // Pass-through. The base class builds the list from resource ids, and only the return type
        // changes here.
        return (FrameworkDialogBuilder) super.setVigourList(listId, onClickListener);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(CharSequence message) {
        // Pass-through. The base class builds the transport message, and the cast keeps the fluent
        // type.
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(message);
    }
    
    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        Resources res = getContext().getResources();
        // Resolves the string array and delegates to the CharSequence[] overload, which keeps
        // checkedItems and the listener for the post-show setup.
        return setMultiChoiceItems(res.getTextArray(itemsId), checkedItems, listener);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int iconId, int messageId) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(iconId, messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourList(List<CharSequence[]> listData, DialogInterface.OnClickListener onClickListener) {
        return (FrameworkDialogBuilder) super.setVigourList(listData, onClickListener);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String message) {
        // Pass-through to the base loading layout. The cast keeps FrameworkDialogBuilder as the
        // chained type.
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(message);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(messageId);
    }

    
    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(messageId);
    }
    
    @Override
    public FrameworkDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        // Same bit as the resource-id overload. The platform builder keeps the array and calls
        // onClickListener with the tapped index.
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setItems(items, onClickListener);
        return this;
    }

    
    @Override
    public FrameworkDialogBuilder setMessage(CharSequence message) {
        mDialogFeature |= 0x10;
        aBuilder = aBuilder.setMessage(message);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onNegativeClickListener) {
        mDialogFeature |= 0x200000;
        // Forwards the text and listener to the platform builder after marking the negative-button
        // bit.
        aBuilder = aBuilder.setNegativeButton(text, onNegativeClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener onNeutralClickListener) {
        mDialogFeature |= 0x400000;
        aBuilder = aBuilder.setNeutralButton(text, onNeutralClickListener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onNegativeClickListener) {
        mDialogFeature |= 0x100000;
        aBuilder = aBuilder.setPositiveButton(text, onNegativeClickListener);
        return this;
    }

    
    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(int choiceItemId, int checkedItem, DialogInterface.OnClickListener choiceListener) {
        mDialogFeature |= 0x40000;
        Resources res = getContext().getResources();
        // Resolves the string array and delegates, which wraps it in the styled adapter and
        // reaches the adapter overload.
        return setSingleChoiceItems(res.getTextArray(choiceItemId), checkedItem, choiceListener);
    }
    
    @Override
    public FrameworkDialogBuilder setSubTitle(CharSequence subTitle) {
        mDialogFeature |= 4;
        // Inflates the shared title view on first use and replays any earlier title, in the same
        // way as setIcon.
        if (vigourTitleView == null) {
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((TextView) vigourTitleView.findViewById(R.id.description_title)).setText(subTitle);
        // The subtitle uses text weight 55 and is made visible only here, so the view stays hidden
        // unless a subtitle is set.
        VTextWeightUtils.setTextWeight55((TextView) vigourTitleView.findViewById(R.id.description_title));
        vigourTitleView.findViewById(R.id.description_title).setVisibility(View.VISIBLE);
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setTitle(CharSequence title) {
        mDialogFeature |= 1;
        // The title is stored before branching, so an icon or subtitle added later can copy it
        // into the custom view.
        this.titleString = title;
        // Once the title view exists, the text goes into alertTitle with weight 75 and the view is
        // re-registered. Before that, the plain platform title is used.
        if (vigourTitleView != null) {
            ((TextView) vigourTitleView.findViewById(R.id.alertTitle)).setText(title);
            vigourTitleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            VTextWeightUtils.setTextWeight75((TextView) vigourTitleView.findViewById(R.id.alertTitle));
            aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        } else {
            aBuilder = aBuilder.setTitle(title);
        }
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String message, int loadingId) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(message, loadingId);
    }
    
    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onChoiceListener) {
        // Besides this bit, the array and listener are stored for updateCustomStyleAfterShow. The
        // items go through aBuilder.setAdapter with a null listener, so the platform does not
        // manage checks; the post-show step adds that handling.
        mDialogFeature |= 0x20000;
        mCheckedItems = checkedItems;
        onMultiChoiceClickListener = onChoiceListener;
        // Arrays.asList returns a fixed-size list, so a copy is made for the adapter. A null items
        // array throws here.
        ArrayList<CharSequence> list = new ArrayList<>(Arrays.asList(items));
        ArrayAdapter mArrayAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.torviria_dialog_list_item_multichoice_rom13_5, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text weight 60 and the checked state are applied only when a checked array was
                // given. Rows whose entry is false are not explicitly unchecked.
                View view = super.getView(position, convertView, parent);
                if (mCheckedItems != null) {
                    CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                    VTextWeightUtils.setTextWeight60(textView);
                    if (mCheckedItems[position] && textView != null) {
                        textView.setChecked(true);
                    }
                }
                return view;
            }
        };
        // Goes straight to the platform builder instead of this.setAdapter, so bit 0x10000 is not
        // set for multi-choice lists.
        aBuilder = aBuilder.setAdapter(mArrayAdapter, null);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String message, int loadingId, int descId) {
        // Pass-through. The base class uses the message, loading id and description id, and the
        // cast keeps the chained type.
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(message, loadingId, descId);
    }
    
    @Deprecated
    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        // Forwards to the platform single-choice cursor list, which manages the checked row
        // itself.
        mDialogFeature |= 0x40000;
        aBuilder = aBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        // The fixed-size list from Arrays.asList is copied into an ArrayList for the adapter, and
        // each row gets text weight 60. The adapter overload then passes checkedItem and the
        // listener to the platform, which tracks the single selection.
        ArrayList<CharSequence> list = new ArrayList<>(Arrays.asList(items));
        ArrayAdapter mArrayAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.torviria_dialog_list_item_singlechoice_rom13_5, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                VTextWeightUtils.setTextWeight60(textView);
                return view;
            }
        };
        return setSingleChoiceItems(mArrayAdapter, checkedItem, listener);
    }
    
    @Override
    public FrameworkDialogBuilder setView(View view) {
        mDialogFeature |= 0x80000;
        // vigourView, the inherited content view, is passed through unwrapped; updateCustomStyle
        // sets its padding itself. Any other view gets the same padded LinearLayout wrapper as the
        // layout-id overload.
        if (vigourView != view) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub));
            linearLayout.addView(view);
            aBuilder = aBuilder.setView(linearLayout);
        } else {
            aBuilder = aBuilder.setView(view);
        }
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setIcon(Drawable icon) {
        // Same as the resource overload, but sets a drawable on the icon view of the shared title
        // view.
        mDialogFeature |= 2;
        if (vigourTitleView == null) {
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((ImageView) vigourTitleView.findViewById(android.R.id.icon)).setImageDrawable(icon);
        vigourTitleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }
    
    @Deprecated
    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        // Unlike the array overload, this leaves mCheckedItems and onMultiChoiceClickListener as
        // they were. The platform builder reads the checked state from isCheckedColumn.
        mDialogFeature |= 0x20000;
        aBuilder = aBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }
    
    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        // The platform builder marks checkedItem and calls the listener on taps. The bit makes
        // updateCustomStyleAfterShow set single choice mode, unless the multi-choice bit is also
        // set.
        mDialogFeature |= 0x40000;
        aBuilder = aBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }
}
