/*
 * Builds the content area of a themed dialog by stacking optional sections (transport, custom,
 * description, first and second messages, icon row, checkbox, progress bar, loading indicator)
 * into one lazily created scroll container, which it hands to the subclass through setView. A
 * bitmask records which features have been requested. Predicate methods read that mask to answer
 * whether the dialog has a title, content, list, custom view or buttons. updateCustomStyle uses
 * the same mask to adjust window animation, gravity and alignment. Multi-line text reported by the
 * message text views triggers the same start alignment at layout time, and a nested adapter
 * renders rows of main text plus optional subtext for setVigourList.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections appear in the order their setters are called, because each one appends to the same
 * column. Dialog creation, titles, buttons and setView itself are supplied by concrete subclasses.
 */
public abstract class BaseDialogBuilder {

    private static final String TAG = "VDialog/BaseDialogBuilder";

    protected Context mContext;
    /**
     * Bitwise OR of the DIALOG_FEATURE_* flags added by each setter; nothing in this class clears
     * a flag. It starts at 0, so every isDialogHas* predicate returns false on a fresh builder.
     */
    protected int mDialogFeature = 0;
    /**
     * One bit per feature: title flags are bits 0 to 3 (values 1 to 8), message flags bits 4 to 9
     * (16 to 512), content flags bits 10 to 19 (1024 to 524288) and button flags bits 20 to 22.
     * The isDialogHas* predicates compare remainders against these values, so they depend on this
     * ordering and must be rechecked if a flag is inserted or moved.
     */
    protected static final int DIALOG_FEATURE_TITLE = 0x0001;
    protected static final int DIALOG_FEATURE_TITLE_ICON = DIALOG_FEATURE_TITLE << 1;
    protected static final int DIALOG_FEATURE_TITLE_SUB = DIALOG_FEATURE_TITLE << 2;
    protected static final int DIALOG_FEATURE_TITLE_CUSTOM = DIALOG_FEATURE_TITLE << 3;
    protected static final int DIALOG_FEATURE_MESSAGE = DIALOG_FEATURE_TITLE << 4;
    protected static final int DIALOG_FEATURE_MESSAGE_DESCRIPTION = DIALOG_FEATURE_TITLE << 5;
    protected static final int DIALOG_FEATURE_MESSAGE_FIRST = DIALOG_FEATURE_TITLE << 6;
    protected static final int DIALOG_FEATURE_MESSAGE_SECOND = DIALOG_FEATURE_TITLE << 7;
    protected static final int DIALOG_FEATURE_MESSAGE_CUSTOM = DIALOG_FEATURE_TITLE << 8;
    protected static final int DIALOG_FEATURE_MESSAGE_TRANSPORT = DIALOG_FEATURE_TITLE << 9;
    protected static final int DIALOG_FEATURE_CONTENT_ICON = DIALOG_FEATURE_TITLE << 10;
    protected static final int DIALOG_FEATURE_CONTENT_CHECKBOX = DIALOG_FEATURE_TITLE << 11;
    protected static final int DIALOG_FEATURE_CONTENT_PROGRESS = DIALOG_FEATURE_TITLE << 12;
    protected static final int DIALOG_FEATURE_CONTENT_LOADING = DIALOG_FEATURE_TITLE << 13;
    protected static final int DIALOG_FEATURE_CONTENT_LIST_MULTI = DIALOG_FEATURE_TITLE << 14;
    protected static final int DIALOG_FEATURE_CONTENT_LIST_SINGLE = DIALOG_FEATURE_TITLE << 15;
    protected static final int DIALOG_FEATURE_CONTENT_LIST_CUSTOM = DIALOG_FEATURE_TITLE << 16;
    protected static final int DIALOG_FEATURE_CONTENT_SELECT_MULTI = DIALOG_FEATURE_TITLE << 17;
    protected static final int DIALOG_FEATURE_CONTENT_SELECT_SINGLE = DIALOG_FEATURE_TITLE << 18;
    protected static final int DIALOG_FEATURE_CONTENT_CUSTOM_VIEW = DIALOG_FEATURE_TITLE << 19;
    protected static final int DIALOG_FEATURE_BUTTON_POSITIVE = DIALOG_FEATURE_TITLE << 20;
    protected static final int DIALOG_FEATURE_BUTTON_NEGATIVE = DIALOG_FEATURE_TITLE << 21;
    protected static final int DIALOG_FEATURE_BUTTON_NEUTRAL = DIALOG_FEATURE_TITLE << 22;

    /**
     * V内容设计弹框,公共样式
     */
    public static final int V_DIALOG_ALERT = -1;
    /**
     * V内容设计弹框,带角标样式
     */
    public static final int V_DIALOG_ALERT_MARK = -2;
    /**
     * V内容设计弹框,带角标的红色删除样式
     */
    public static final int V_DIALOG_ALERT_MARK_DEL = -3;
    /**
     * V内容设计弹框,单列列表样式
     */
    public static final int V_DIALOG_ALERT_LIST = -4;
    /**
     * V内容设计弹框,单列带角标的列表样式
     */
    public static final int V_DIALOG_ALERT_LIST_MARK = -5;
    /**
     * V内容设计弹框,单列带角标的红色列表样式
     */
    public static final int V_DIALOG_ALERT_LIST_MARK_DEL = -6;
    /**
     * V内容设计弹框, 双列的mark样式
     */
    public static final int V_DIALOG_ALERT_MARK_DOUBLE = -7;
    /**
     * V内容设计弹框, 双列的list的mark样式
     */
    public static final int V_DIALOG_ALERT_LIST_MARK_DOUBLE = -8;

    protected int mThemeId = 0;

    /**
     * Created by installVigourContent on the first section setter call and reused afterwards;
     * scrollLinearLayout is its inner column, and every section is appended to it.
     */
    protected ScrollView vigourView = null;
    protected LinearLayout scrollLinearLayout = null;

    /**
     * Shared by setVigourProgressLayout and setVigourLoadingLayout, as is vProgressText, so
     * whichever of them ran last owns these fields.
     */
    protected CustomProgressBar vProgressBar = null;
    protected TextView vProgressText = null;
    protected TextView vProgressPercentText = null;
    protected TextView vTransportTextView = null;
    protected VCustomTextView vCustomMessageTextView = null;
    protected VDialogContentMessageTextView vFirstMessageTextView = null;
    protected VDialogContentMessageTextView vSecondMessageTextView = null;
    protected VCustomTextView vDescriptionMessageTextView = null;

    protected TextView vIconMessageTextView = null;
    protected ImageView vIconMessageImageView = null;

    protected CustomCheckBox vCheckBox = null;

    protected static final int BUILDER_TYPE_V = 1;
    protected static final int BUILDER_TYPE_FRAMEWORK = 2;
    /**
     * setVigourList compares this with BUILDER_TYPE_FRAMEWORK; its default of 0 matches neither
     * type constant.
     */
    protected int mBuilderType;

    /**
     * Set through setOnDialogShowListener and forwarded to by baseListener; null means nothing is
     * forwarded.
     */
    protected DialogInterface.OnShowListener customListener = null;

    protected DialogInterface.OnShowListener baseListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // The cast requires the shown interface to be a Dialog. The style hook runs before the
            // caller's listener, so that listener sees views that have already been adjusted.
            updateCustomStyleAfterShow((Dialog) dialogInterface);
            if (customListener != null) {
                customListener.onShow(dialogInterface);
            }
        }
    };

    /**
     * Keeps the context exactly as given, with no theme wrapper.
     */
    public BaseDialogBuilder(Context context) {
        mContext = context;
    }

    public BaseDialogBuilder(Context context, int type) {
        // Zero and the negative V_DIALOG_* values get a ContextThemeWrapper built from
        // getVigourThemeId; for example, -4 yields Vigour_VDialog_Alert_List. Zero or an unknown
        // non-positive type maps to id 0. Any type above 0 leaves the context unwrapped.
        if (type <= 0) {
            mContext = new ContextThemeWrapper(context, getVigourThemeId(type));
        } else {
            mContext = context;
        }
    }

    /**
     * The listener is stored rather than installed, and baseListener calls it after
     * updateCustomStyleAfterShow. A later call replaces the earlier listener.
     */
    public void setOnDialogShowListener(DialogInterface.OnShowListener customListener) {
        this.customListener = customListener;
    }

    /**
     * 自定义view中适配自定义样式
     */
    public void updateCustomStyle(Dialog dialog) {
        // Applies only when the loading flag is set and isDialogHasButton is false, and only on
        // merged ROM versions from 13.0 up to but not including 14.0. For example, 13.5 centres
        // the window and uses the centre animation, while 12.0 and 14.0 leave the window
        // untouched.
        if ((mDialogFeature & DIALOG_FEATURE_CONTENT_LOADING) == DIALOG_FEATURE_CONTENT_LOADING && !isDialogHasButton()) {
            if (VRomVersionUtils.getMergedRomVersion(getContext()) < 14.0f && VRomVersionUtils.getMergedRomVersion(getContext()) >= 13.0f) {
                dialog.getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
        // Icon, transport, progress and loading sections switch the checkbox and description to
        // start alignment, replacing the centre gravity that setVigourCheckBoxMessage gives the
        // checkbox.
        if ((mDialogFeature & DIALOG_FEATURE_CONTENT_ICON) == DIALOG_FEATURE_CONTENT_ICON
                || (mDialogFeature & DIALOG_FEATURE_MESSAGE_TRANSPORT) == DIALOG_FEATURE_MESSAGE_TRANSPORT
                || (mDialogFeature & DIALOG_FEATURE_CONTENT_PROGRESS) == DIALOG_FEATURE_CONTENT_PROGRESS
                || (mDialogFeature & DIALOG_FEATURE_CONTENT_LOADING) == DIALOG_FEATURE_CONTENT_LOADING) {
            if (vCheckBox != null && vCheckBox.getView() != null) {
                // The cast holds because setVigourCheckBoxMessage adds the checkbox with
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCheckBox.getView().getLayoutParams();
                lp.gravity = Gravity.START;
                vCheckBox.getView().setLayoutParams(lp);
            }

            if (vDescriptionMessageTextView != null) {
                vDescriptionMessageTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Does nothing here; baseListener calls it with the shown Dialog each time the show callback
     * fires, before the custom listener.
     */
    public void updateCustomStyleAfterShow(Dialog dialog) {

    }

    /**
     * Maps each V_DIALOG_* type to its style; any other value falls through to default and returns
     * 0.
     */
    public int getVigourThemeId(int type) {
        int id = 0;
        switch (type) {
            case V_DIALOG_ALERT:
                id = R.style.Vigour_VDialog_Alert;
                break;
            case V_DIALOG_ALERT_MARK:
                id = R.style.Vigour_VDialog_Alert_Mark;
                break;
            case V_DIALOG_ALERT_MARK_DEL:
                id = R.style.Vigour_VDialog_Alert_Mark_Del;
                break;
            case V_DIALOG_ALERT_LIST:
                id = R.style.Vigour_VDialog_Alert_List;
                break;
            case V_DIALOG_ALERT_LIST_MARK:
                id = R.style.Vigour_VDialog_Alert_List_Mark;
                break;
            case V_DIALOG_ALERT_LIST_MARK_DEL:
                id = R.style.Vigour_VDialog_Alert_List_Mark_Del;
                break;
            case V_DIALOG_ALERT_MARK_DOUBLE:
                id = R.style.Vigour_VDialog_Alert_Mark_Double;
                break;
            case V_DIALOG_ALERT_LIST_MARK_DOUBLE:
                id = R.style.Vigour_VDialog_Alert_List_Mark_Double;
                break;

            default:
                break;
        }
        return id;
    }

    /**
     * Inflates the scroll container once and spaces its column with an invisible-size divider; it
     * must run before any section is added to scrollLinearLayout.
     */
    private void installVigourContent() {
        vigourView = (ScrollView) View.inflate(getContext(), R.layout.torviria_dialog_vigour_view_rom13_5, null);

        scrollLinearLayout = vigourView.findViewById(R.id.scroll_ll);
        // With a null attribute set and no default style attribute, the divider height comes from
        // the Vigour_VDialog_Alert style, or from the dimen resource when that style lacks it. The
        // TypedArray is recycled right after the single read.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        float vigourItemDividerHeight = a.getDimension(
                R.styleable.VDialog_dialogVigourItemDividerHeight,
                getContext().getResources().getDimension(R.dimen.torviria_dialog_vigour_item_divider_height));
        a.recycle();
        // Dividers are drawn only between children, so the gap separates sections without adding
        // space above the first or below the last. The drawable's height, truncated to whole
        // pixels, sets that gap: for example, 12.6 becomes 12.
        scrollLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(1, (int) vigourItemDividerHeight);
        scrollLinearLayout.setDividerDrawable(drawable);
    }

    /**
     * Registered on the custom, description, first and second message views; the transport and
     * icon texts are plain TextViews and never report line changes.
     */
    private final VCustomTextView.OnTextViewChangeListener onTextViewChangeListener = new VCustomTextView.OnTextViewChangeListener() {
        @Override
        public void onViewChange(int maxLine, boolean isMultiLine) {
            VLogUtils.d(TAG, "onViewChange isMultiLine = " + isMultiLine);
            // Acts only once the container exists and only when text wraps; a later single-line
            // report does not restore centre alignment.
            if (scrollLinearLayout != null && isMultiLine) {
                if (vCheckBox != null && vCheckBox.getView() != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCheckBox.getView().getLayoutParams();
                    lp.gravity = Gravity.START;
                    vCheckBox.getView().setLayoutParams(lp);
                }

                if (vDescriptionMessageTextView != null) {
                    vDescriptionMessageTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                }
            }
        }
    };

    /**
     * Each call appends a new transport section below the existing ones rather than replacing
     * text, and vTransportTextView keeps only the newest view.
     */
    public BaseDialogBuilder setVigourTransportMessage(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_TRANSPORT;
        if (vigourView == null) {
            installVigourContent();
        }

        View transportView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_transport_message, null);
        vTransportTextView = (TextView) transportView.findViewById(R.id.transport_message);
        vTransportTextView.setText(message);
        scrollLinearLayout.addView(transportView);

        // setView receives the same container after every section, so it always holds every
        // section added so far.
        return setView(vigourView);
    }

    /**
     * Returns null until setVigourTransportMessage has run.
     */
    public TextView getTransportTextView() {
        return vTransportTextView;
    }

    /**
     * Resolves the string resource and delegates to the CharSequence overload, which sets the same
     * flag; an unknown id makes getText throw Resources.NotFoundException.
     */
    public BaseDialogBuilder setVigourTransportMessage(int messageId) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_TRANSPORT;
        return setVigourTransportMessage(getContext().getText(messageId));
    }

    /**
     * Appends a custom message section whose text view reports line changes to
     * onTextViewChangeListener, unlike the transport section.
     */
    public BaseDialogBuilder setVigourMessageCustom(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_CUSTOM;
        if (vigourView == null) {
            installVigourContent();
        }
        View view = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_custom, null);
        vCustomMessageTextView = (VCustomTextView) view.findViewById(R.id.message_custom);
        vCustomMessageTextView.setText(message);
        vCustomMessageTextView.setOnTextViewChangeListener(onTextViewChangeListener);
        scrollLinearLayout.addView(view);
        return setView(vigourView);
    }

    public TextView getCustomMessageTextView() {
        return vCustomMessageTextView;
    }

    public BaseDialogBuilder setVigourMessageCustom(int messageId) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_CUSTOM;
        return setVigourMessageCustom(getContext().getText(messageId));
    }

    /**
     * The view kept in vDescriptionMessageTextView is the one that updateCustomStyle and the
     * line-change listener realign; if this is called twice, only the latest description is
     * realigned.
     */
    public BaseDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_DESCRIPTION;
        if (vigourView == null) {
            installVigourContent();
        }

        View transportView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_description_message, null);
        vDescriptionMessageTextView = (VCustomTextView) transportView.findViewById(R.id.content_description);
        vDescriptionMessageTextView.setText(message);
        vDescriptionMessageTextView.setOnTextViewChangeListener(onTextViewChangeListener);
        scrollLinearLayout.addView(transportView);

        return setView(vigourView);
    }

    public TextView getDescriptionMessageTextView() {
        return vDescriptionMessageTextView;
    }

    public BaseDialogBuilder setVigourDescriptionMessage(int messageId) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_DESCRIPTION;
        return setVigourDescriptionMessage(getContext().getText(messageId));
    }

    /**
     * Appends the first message section; calling it again adds another section and repoints
     * vFirstMessageTextView to the new one.
     */
    public BaseDialogBuilder setVigourMessageFirst(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_FIRST;
        if (vigourView == null) {
            installVigourContent();
        }
        View messageFirstContentView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_first, null);
        vFirstMessageTextView = (VDialogContentMessageTextView) messageFirstContentView.findViewById(R.id.message1);
        vFirstMessageTextView.setText(message);
        vFirstMessageTextView.setOnTextViewChangeListener(onTextViewChangeListener);
        scrollLinearLayout.addView(messageFirstContentView);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourMessageFirst(int messageFirstId) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_FIRST;
        return setVigourMessageFirst(getContext().getText(messageFirstId));
    }

    public VDialogContentMessageTextView getFirstMessageTextView() {
        return vFirstMessageTextView;
    }

    /**
     * Appends the second message section with the same append-and-repoint behaviour as
     * setVigourMessageFirst. Nothing enforces that it comes after the first message, so call order
     * decides which appears on top.
     */
    public BaseDialogBuilder setVigourMessageSecond(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_SECOND;
        if (vigourView == null) {
            installVigourContent();
        }
        View messageSecondContentView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_second, null);
        vSecondMessageTextView = (VDialogContentMessageTextView) messageSecondContentView.findViewById(R.id.message2);
        vSecondMessageTextView.setText(message);
        vSecondMessageTextView.setOnTextViewChangeListener(onTextViewChangeListener);
        scrollLinearLayout.addView(messageSecondContentView);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourMessageSecond(int messageSecondId) {
        mDialogFeature |= DIALOG_FEATURE_MESSAGE_SECOND;
        return setVigourMessageSecond(getContext().getText(messageSecondId));
    }

    public VDialogContentMessageTextView getSecondMessageTextView() {
        return vSecondMessageTextView;
    }

    /**
     * resId becomes the image resource beside the text. The icon flag also makes updateCustomStyle
     * start-align any checkbox and description.
     */
    public BaseDialogBuilder setVigourIconMessage(int resId, CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_ICON;
        if (vigourView == null) {
            installVigourContent();
        }

        View messageIconView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_icon_layout, null);
        vIconMessageTextView = (TextView) messageIconView.findViewById(R.id.icon_message);
        vIconMessageTextView.setText(message);
        vIconMessageImageView = (ImageView) messageIconView.findViewById(R.id.icon_img);
        vIconMessageImageView.setImageResource(resId);
        scrollLinearLayout.addView(messageIconView);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourIconMessage(int resId, int messageId) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_ICON;
        return setVigourIconMessage(resId, getContext().getText(messageId));
    }

    public TextView getIconMessageTextView() {
        return vIconMessageTextView;
    }

    public ImageView getIconMessageImageView() {
        return vIconMessageImageView;
    }

    /**
     * The checkbox is created in code and centred in its row. Its text style comes from the
     * dialogMessageCheckboxStyle attribute of the Vigour_VDialog_Alert style, falling back to the
     * description text appearance.
     */
    public BaseDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_CHECKBOX;
        if (vigourView == null) {
            installVigourContent();
        }
        View checkBoxContentView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_checkbox_message, null);
        LinearLayout checkboxLayout = (LinearLayout) checkBoxContentView.findViewById(R.id.content_checkbox_layout);
        vCheckBox = CustomCheckBox.createCheckBox(getContext());
        CheckBox checkBox = (CheckBox) vCheckBox.getView();

        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        int dialogMessageCheckboxStyle = a.getResourceId(
                R.styleable.VDialog_dialogMessageCheckboxStyle, R.style.VTextAppearance_Vigour_DialogMessage_Description);
        a.recycle();
        checkBox.setTextAppearance(getContext(), dialogMessageCheckboxStyle);

        checkBox.setText(message);
        // 6dp of start padding separates the box from its label; relative padding mirrors under
        // right-to-left layouts.
        checkBox.setPaddingRelative(VPixelUtils.dp2Px(6.0f), 0, 0, 0);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        checkboxLayout.addView(vCheckBox.getView(), lp);
        scrollLinearLayout.addView(checkBoxContentView);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourCheckBoxMessage(int messageId) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_CHECKBOX;
        return setVigourCheckBoxMessage(getContext().getText(messageId));
    }

    /**
     * Call only after setVigourCheckBoxMessage; before that vCheckBox is null and this throws
     * NullPointerException.
     */
    public View getVigourCheckBox() {
        return vCheckBox.getView();
    }

    /**
     * Appends a progress section. Its bar, number label and percent label are stored in shared
     * fields for the caller to update.
     */
    public BaseDialogBuilder setVigourProgressLayout() {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_PROGRESS;
        if (vigourView == null) {
            installVigourContent();
        }

        View progressContentView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_progress_layout, null);
        LinearLayout progressLayout = (LinearLayout) progressContentView.findViewById(R.id.content_progress_layout_progressbar);
        vProgressBar = CustomProgressBar.createProgressBar(getContext(), 1);
        vProgressBar.setProgressDrawableAlternative();
        // The bar fills its holder; the number and percent labels come from the inflated layout
        // and both get the same text weight.
        progressLayout.addView(vProgressBar.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vProgressText = (TextView) progressContentView.findViewById(R.id.content_progress_layout_num);
        vProgressPercentText = (TextView) progressContentView.findViewById(R.id.content_progress_layout_percent);
        VTextWeightUtils.setTextWeight65(vProgressText);
        VTextWeightUtils.setTextWeight65(vProgressPercentText);

        scrollLinearLayout.addView(progressContentView);

        return setView(vigourView);
    }

    public TextView getProgressTextView() {
        return vProgressText;
    }

    public TextView getProgressPercentTextView() {
        return vProgressPercentText;
    }

    /**
     * Call only after a progress or loading section has been added; otherwise vProgressBar is null
     * and this throws NullPointerException.
     */
    public View getVigourProgressBar() {
        return vProgressBar.getView();
    }

    /**
     * Default loading indicator: no animation resource and no colours are passed on.
     */
    public BaseDialogBuilder setVigourLoadingLayout(String message) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LOADING;
        int resId = 0;
        return setVigourLoadingLayout(message, resId);
    }

    /**
     * A non-zero loadingGif is played through openRepeat; the colours passed on are 0, so none are
     * applied.
     */
    public BaseDialogBuilder setVigourLoadingLayout(String message, int loadingGif) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LOADING;
        int resId = loadingGif;
        return setVigourLoadingLayout(message, resId, 0, 0);
    }

    /**
     * Colours are applied only if both are non-zero, because no animation resource is given.
     */
    public BaseDialogBuilder setVigourLoadingLayout(String message, int startColor, int endColor) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LOADING;
        int resId = 0;
        return setVigourLoadingLayout(message, resId, startColor, endColor);
    }

    /**
     * The animation resource takes precedence over colours, and colours need both ends non-zero.
     * For example, (msg, 0, 0xFF2196F3, 0) sets no colour because endColor is 0.
     */
    private BaseDialogBuilder setVigourLoadingLayout(String message, int loadingGif, int startColor, int endColor) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LOADING;
        if (vigourView == null) {
            installVigourContent();
        }

        View loadingContentView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_loading_layout, null);
        LinearLayout progressLayout = (LinearLayout) loadingContentView.findViewById(R.id.content_loading_layout_progressbar);
        vProgressBar = CustomProgressBar.createProgressBar(getContext(), 0);
        if (loadingGif != 0) {
            vProgressBar.openRepeat(getContext(), loadingGif);
        } else if (startColor != 0 && endColor != 0) {
            vProgressBar.setLoaingColor(startColor, endColor);
        }

        vProgressText = (TextView) loadingContentView.findViewById(R.id.content_loading_layout_desc);
        VTextWeightUtils.setTextWeight60(vProgressText);
        vProgressText.setText(message);

        progressLayout.addView(vProgressBar.getView());
        scrollLinearLayout.addView(loadingContentView);

        return setView(vigourView);
    }

    public View getVigourView() {
        return vigourView;
    }

    /**
     * Each array in list is one row: element 0 is the main text and element 1, if present, is the
     * subtext.
     */
    public BaseDialogBuilder setVigourList(List<CharSequence[]> list, DialogInterface.OnClickListener listener) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LIST_MULTI;
        // Dividers are hidden only when the merged ROM version is below 13 and mBuilderType equals
        // BUILDER_TYPE_FRAMEWORK; for example, version 12.0 with a framework builder makes
        // isSystemDialog true.
        return setAdapter(new CheckedSubItemAdapter(getContext(), list, VRomVersionUtils.getMergedRomVersion(mContext) < 13f && mBuilderType == BUILDER_TYPE_FRAMEWORK), listener);
    }

    /**
     * Each Integer is a string-array resource id, resolved in list order into one row apiece. An
     * empty list yields an adapter with no rows.
     */
    public BaseDialogBuilder setVigourList(ArrayList<Integer> list, DialogInterface.OnClickListener listener) {
        mDialogFeature |= DIALOG_FEATURE_CONTENT_LIST_MULTI;
        List<CharSequence[]> tempList = new ArrayList<>();
        for (int item : list) {
            tempList.add(getContext().getResources().getTextArray(item));
        }
        return setVigourList(tempList, listener);
    }


    /**
     * Renders rows of main text, optional subtext and a divider, reusing row views through a
     * holder stored as the view tag.
     */
    public static class CheckedSubItemAdapter extends BaseAdapter {

        private Context mContext;
        private final LayoutInflater mLayoutInflater;
        private final List<CharSequence[]> mDate;
        /**
         * When true, getView hides each row's divider.
         */
        private boolean isSystemDialog = false;

        /**
         * Leaves isSystemDialog false, so every row shows its divider.
         */
        public CheckedSubItemAdapter(Context context, List<CharSequence[]> date) {
            super();
            this.mContext = context;
            this.mDate = date;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        public CheckedSubItemAdapter(Context context, List<CharSequence[]> date, boolean isSystemDialog) {
            super();
            this.mContext = context;
            this.mDate = date;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.isSystemDialog = isSystemDialog;
        }

        @Override
        public int getCount() {
            // Row count equals the number of arrays in the list passed to the constructor; the
            // list is kept, not copied.
            return mDate.size();
        }

        @Override
        public Object getItem(int i) {
            return mDate.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions in the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VigourDialogViewHolder holder;
            // Recycled rows carry their holder as the tag, so view lookups and text weights happen
            // only when a row is first inflated.
            if (null == view) {
                view = mLayoutInflater.inflate(R.layout.torviria_dialog_list_item_multiline_rom13_5, null);
                holder = new VigourDialogViewHolder();
                holder.baseView = view;
                holder.textView1 = (TextView) view.findViewById(R.id.list_main_item);
                VTextWeightUtils.setTextWeight60(holder.textView1);
                holder.textView2 = (TextView) view.findViewById(R.id.list_sub_item);
                VTextWeightUtils.setTextWeight60(holder.textView2);
                holder.divider = view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (VigourDialogViewHolder) view.getTag();
            }

            // A missing or null second element hides the subtext row, and an empty string keeps
            // it visible but blank.
            CharSequence[] arr = mDate.get(i);
            CharSequence sub = arr.length > 1 ? arr[1] : null;
            // A new selector background is created on every bind, including for recycled rows.
            holder.baseView.setBackground(new VListItemSelectorDrawable(this.mContext));
            // Every array needs at least one element, since an empty array throws
            // ArrayIndexOutOfBoundsException here; elements past index 1 are not shown.
            holder.textView1.setText(arr[0]);
            holder.textView2.setText(sub);
            holder.textView2.setVisibility(sub == null ? View.GONE
                    : View.VISIBLE);
            // Set on every bind so a recycled row never keeps a stale divider state.
            holder.divider.setVisibility(isSystemDialog ? View.GONE : View.VISIBLE);

            return view;
        }

        static class VigourDialogViewHolder {
            View baseView;
            TextView textView1;
            TextView textView2;
            View divider;
        }

        /**
         * The stable ids reported here are the positions returned by getItemId.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * The remainder modulo MESSAGE (16) keeps only the four title bits, so any of them makes this
     * true. For example, a mask of 1|1048576 gives 1 > 0, while a mask of 16 gives 0.
     */
    public boolean isDialogHasTitle() {
        return mDialogFeature % DIALOG_FEATURE_MESSAGE > DIALOG_FEATURE_TITLE - 1;
    }

    /**
     * The remainder modulo LIST_SINGLE keeps bits 0 to 14. It exceeds 16 when any flag from
     * MESSAGE_DESCRIPTION through LIST_MULTI is set, or when MESSAGE is set together with a title
     * flag: for example, 32 gives true and 16 alone gives false.
     */
    public boolean isDialogHasVigourView() {
        return mDialogFeature % DIALOG_FEATURE_CONTENT_LIST_SINGLE > DIALOG_FEATURE_MESSAGE;
    }

    /**
     * Same rule as isDialogHasVigourView over bits 0 to 19, so CONTENT_SELECT_* and
     * CONTENT_CUSTOM_VIEW also count; button bits are removed by the modulo.
     */
    public boolean isDialogHasContent() {
        return mDialogFeature % DIALOG_FEATURE_BUTTON_POSITIVE > DIALOG_FEATURE_MESSAGE;
    }

    /**
     * The remainder modulo CUSTOM_VIEW keeps bits 0 to 18 and must exceed LIST_SINGLE (32768).
     * LIST_CUSTOM or either SELECT flag makes it true, LIST_SINGLE needs another lower flag
     * alongside it, and LIST_MULTI alone gives false.
     */
    public boolean isDialogHasListView() {
        return mDialogFeature % DIALOG_FEATURE_CONTENT_CUSTOM_VIEW > DIALOG_FEATURE_CONTENT_LIST_SINGLE;
    }

    public boolean isDialogHasCustomView() {
        // A custom view counts only when the CUSTOM_VIEW flag is set and isDialogHasVigourView is
        // false.
        return !isDialogHasVigourView() && (mDialogFeature & DIALOG_FEATURE_CONTENT_CUSTOM_VIEW) == DIALOG_FEATURE_CONTENT_CUSTOM_VIEW;
    }

    public boolean isDialogHasButton() {
        // The comparison is strict: a mask holding only the positive-button flag equals 1048576
        // and gives false. Positive plus any other flag, or the negative or neutral flag, gives
        // true.
        return mDialogFeature > DIALOG_FEATURE_BUTTON_POSITIVE;
    }

    /**
     * Returns the context from the constructor, theme-wrapped for non-positive types; every
     * inflation and resource lookup in this class goes through it.
     */
    public Context getContext() {
        return mContext;
    }

    public abstract Dialog create();

    public abstract Dialog show();

    public abstract BaseDialogBuilder setTitle(int resId);

    public abstract BaseDialogBuilder setTitle(CharSequence text);

    public abstract BaseDialogBuilder setSubTitle(int resId);

    public abstract BaseDialogBuilder setSubTitle(CharSequence text);

    public abstract BaseDialogBuilder setMessage(int resId);

    public abstract BaseDialogBuilder setMessage(CharSequence message);

    public abstract BaseDialogBuilder setIconAttribute(int attrId);

    public abstract BaseDialogBuilder setIcon(int resId);

    public abstract BaseDialogBuilder setNegativeButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setNeutralButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setPositiveButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setIcon(Drawable icon);

    public abstract BaseDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButton(int textId, final OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(int textId, final OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButton(CharSequence text, final OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButton(int textId, final OnClickListener listener);

    public abstract BaseDialogBuilder setCancelable(boolean cancelable);

    public abstract BaseDialogBuilder setOnCancelListener(OnCancelListener onCancelListener);

    public abstract BaseDialogBuilder setOnDismissListener(OnDismissListener onDismissListener);

    public abstract BaseDialogBuilder setOnKeyListener(OnKeyListener onKeyListener);

    public abstract BaseDialogBuilder setItems(int itemsId, final OnClickListener listener);

    public abstract BaseDialogBuilder setItems(CharSequence[] items, final OnClickListener listener);

    /**
     * setVigourList hands its CheckedSubItemAdapter and listener here.
     */
    public abstract BaseDialogBuilder setAdapter(final ListAdapter adapter, final OnClickListener listener);

    public abstract BaseDialogBuilder setCursor(final Cursor cursor, final OnClickListener listener, String labelColumn);

    public abstract BaseDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, final OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, final OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, final OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final OnClickListener listener);

    public abstract BaseDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener);

    public abstract BaseDialogBuilder setView(int layoutResId);

    /**
     * Every section setter calls this with the shared scroll container, once per section added.
     */
    public abstract BaseDialogBuilder setView(View view);

    public abstract BaseDialogBuilder setCustomTitle(View customTitleView);

}
