/*
 * Helpers for the toolbar widget that find action-menu item views inside a VToolbar, inspect or
 * change a view's touch and accessibility behaviour, and pick title margins, dimension resource
 * ids, centring, highlight and font weight from a ROM version number. getActionMenuItemView relies
 * on getActionMenuView, which walks from the VToolbar to its VToolbarInternal child and then to
 * that child's VActionMenuViewInternal. The layout helpers share no state. Some branch on their
 * systemVersion argument and others read VRomVersionUtils.getCurrentRomVersion directly.
 */
package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.VActionMenuItemViewInternal;
import androidx.appcompat.widget.VActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.view.a_2;
import androidx.core.view.x_2;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;

import f0.c_2;

@SuppressLint("RestrictedApi")
public class VToolbarUtils {
    /**
     * 通过资源id获取到对应的菜单Item的实例
     * @param menuItemId 菜单Item的id
     */
    public static View getActionMenuItemView(VToolbar toolbar, int menuItemId){
        // Null comes back when the toolbar has no internal toolbar or no menu view, so callers
        // must null-check the result.
        VActionMenuViewInternal menuViewInternal = getActionMenuView(toolbar);
        if(menuViewInternal == null){
            return null;
        }
        View viewInternal = null;
        // Only direct children that are VActionMenuItemViewInternal are compared, and the first
        // one whose item id matches is taken.
        for (int i = 0; i < menuViewInternal.getChildCount(); i++) {
            View child = menuViewInternal.getChildAt(i);
            if(child instanceof VActionMenuItemViewInternal){
                VActionMenuItemViewInternal itemViewInternal = (VActionMenuItemViewInternal) child;
                if(itemViewInternal.getItemData().getItemId() == menuItemId){
                    viewInternal=itemViewInternal;
                    break;
                }
            }
        }

        // No item view on screen matched, so the menu's own items are scanned, which also reaches
        // items that are not laid out as children. For a match, the item's action view is
        // returned, which is null when none was set. Null is also returned when no item has the
        // id.
        if(viewInternal == null){
            //需要从多余项中查找
            Menu subMenu = menuViewInternal.getMenu();
            for (int i = 0; i < subMenu.size(); i++) {
                MenuItem menuItem = subMenu.getItem(i);
                if(menuItem.getItemId() == menuItemId){
                    return menuItem.getActionView();
                }
            }
        }
        return viewInternal;
    }

    /**
     * 获取ActionMenuViewInternal视图
     */
    public static VActionMenuViewInternal getActionMenuView(VToolbar toolbar){
        VToolbarInternal toolbarInternal = null;
        // Both loops look only at direct children and stop at the first match, so a nested or
        // second VToolbarInternal is never reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if(view instanceof VToolbarInternal){
                toolbarInternal = (VToolbarInternal) view;
                break;
            }
        }
        if(toolbarInternal == null){
            return null;
        }
        VActionMenuViewInternal menuViewInternal = null;
        for (int i = 0; i < toolbarInternal.getChildCount(); i++) {
            View _view = toolbarInternal.getChildAt(i);
            if(_view instanceof VActionMenuViewInternal){
                menuViewInternal = (VActionMenuViewInternal) _view;
                break;
            }
        }
        return menuViewInternal;
    }

    /**
     * 判断当前View是否存在ontouchListener
     */
    public static boolean isViewHasTouchListener(View view){
        if(view == null){
            return false;
        }
        // Reads View's listener holder by reflection through VReflectionUtils, then reads its
        // mOnTouchListener field. The answer therefore depends on those internal View member
        // names.
        Object obj = VReflectionUtils.invokeMethod(view,"getListenerInfo",new Class<?>[]{},new Object[]{});
        Object touchListener = VReflectionUtils.getDeclaredFieldValue(obj,"mOnTouchListener");
        if(touchListener == null){
            return false;
        }
        // True only when the field holds an OnTouchListener. A null or any other value gives
        // false.
        if(touchListener instanceof View.OnTouchListener){
            return true;
        }
        return false;
    }

    /**
     * 去除按钮的无障碍语音
     */
    public static void removeViewAccessibilityButton(View view){
        if(view == null){
            return;
        }
        x_2.p0(view, new a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, c_2 info) {
                // super runs first, so the base node setup is in place before the two changes
                // below are applied on top of it.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.M(c_2.a_2.i);
                info.V(false);
            }
        });
    }

    /**
     * Picks the margin by descending thresholds. For example, 12 gives 48, 5.0 gives 54, 2.8 gives
     * 48 and 2.0 gives 54.
     */
    public static int romMergeTitleMarginStartEnd(float systemVersion){
        if(systemVersion >= 11){
            return 48;
        }else if(systemVersion >= 3.0){
            return 54;
        }else if(systemVersion >= 2.6){
            return 48;
        }
        return 54;
    }

    /**
     * level matters only for versions from 11 up to but not including 12. For example, 11.5 with
     * level 1 gives the level-first height and with level 2 the level-second height, while 13.5
     * gives the rom13_5 height whatever the level.
     */
    public static int romMergeTitleHeightDimenResId(float systemVersion, int level){
        if(systemVersion >= 13){
            return R.dimen.torviria_vtoolbar_default_height_rom13_5;
        }else if(systemVersion >= 12){
            return R.dimen.torviria_vtoolbar_default_height_rom12;
        }else if(systemVersion >= 11){
            if(level == 1){
                return R.dimen.torviria_vtoolbar_default_height_level_first_rom11_0;
            }else{
                return R.dimen.torviria_vtoolbar_default_height_level_second_rom11_0;
            }
        }else if(systemVersion >= 9){
            return R.dimen.torviria_vtoolbar_default_height_rom9;
        }else{
            return R.dimen.torviria_vtoolbar_default_height_rom4_5;
        }
    }

    /**
     * Level 1 centres only at 4.5 or below. At other levels, a settings page header is never
     * centred, and neither is any version of 14 or above. Below 14 the title is centred except for
     * versions from 11 up to but not including 13. For example, 12 gives false, while 9, 13.2 and
     * 13.8 give true.
     */
    public static boolean romMergeTitleCenter(float systemVersion,int level, boolean settingsPageHeader){
        if (level == 1) {
            return systemVersion > 4.5f ? false : true;
        } else {
            return !settingsPageHeader && !(systemVersion >= 14) && (systemVersion <= 13.5f && systemVersion >= 13 ||
                    !(11 <= systemVersion && systemVersion < 13));
        }
    }

    /**
     * Level 1 highlights only from 13 to 13.5 inclusive. Other levels also highlight at 14 or
     * above. For example, 13.8 gives false for every level, and 14 gives false for level 1 and
     * true for other levels.
     */
    public static boolean romMergeTitleHighLight(float systemVersion, int level){
        if(level == 1){
            return systemVersion >= 14 ? false : (systemVersion <= 13.5f && systemVersion >= 13);
        }else{
            return systemVersion >= 14 ||  systemVersion <= 13.5f && systemVersion >= 13;
        }
    }

    public static int romMergeTitleAndSubtitleOffset_FirstTitle(float systemVersion) {
        // Decided by VRomVersionUtils.getCurrentRomVersion(), where 14 or above selects the
        // rom14_0 offset.
        if (VRomVersionUtils.getCurrentRomVersion() >= 14) {
            return R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom14_0;
        } else {
            return R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom13_5;
        }
    }

    public static int romMergeTitleAndSubtitleOffset_SecondTitle(float systemVersion) {
        return R.dimen.torviria_vtoolbar_second_title_and_subtitle_offset_rom13_5;
    }


    public static int romMergeTextSizeResId_FirstTitle(float systemVersion){
        if(VRomVersionUtils.getCurrentRomVersion() >= 14){
            return R.dimen.torviria_vtoolbar_first_title_text_size_rom14_0;
        }else{
            return R.dimen.torviria_vtoolbar_first_title_text_size_rom13_5;
        }
    }

    /**
     * Land style is checked first and uses its own dimensions. hasSubTitle changes the result only
     * when the current ROM version is 14 or above, and below that a single rom13_5 size serves
     * both cases.
     */
    public static int romMergeTextSizeResId_SecondTitle(float systemVersion, boolean hasSubTitle, boolean hasLandStyle){
        float currentRomVersion = VRomVersionUtils.getCurrentRomVersion();
        if(hasLandStyle){
            if(currentRomVersion >= 14){
                if(hasSubTitle){
                    return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_with_subtitle_rom14_0;
                }else{
                    return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom14_0;
                }
            }else{
                return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom13_5;
            }
        }
        if(currentRomVersion >= 14){
            if(hasSubTitle){
                return R.dimen.torviria_vtoolbar_second_title_text_size_with_subtitle_rom14_0;
            }else{
                return R.dimen.torviria_vtoolbar_second_title_text_size_rom14_0;
            }
        }else{
            return R.dimen.torviria_vtoolbar_second_title_text_size_rom13_5;
        }
    }

    /**
     * Only hasLandStyle chooses between the two subtitle sizes.
     */
    public static int romMergeTextSizeResId_SecondSubTitle(float systemVersion, boolean hasLandStyle){
        if(hasLandStyle){
            return R.dimen.torviria_vtoolbar_landstyle_second_subtitle_textSize_rom13_5;
        }
        return R.dimen.torviria_vtoolbar_subtitle_text_size_rom13_5;
    }

    public static void romMergeTextWeight_FirstTitle(TextView titleTv, float systemVersion){
        // When VTextWeightUtils does not accept the default font, bold is applied and the
        // version-specific weighting is skipped.
        if(!VTextWeightUtils.verifyDefaultFont()){
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        if(VRomVersionUtils.getCurrentRomVersion() >= 14){
            // On a current ROM of 14 or above, weight 70 is applied through setTextWeightRom14.
            // Below 14, the typeface from getHanYiLiLiang is used, falling back to bold when it is
            // null.
            VTextWeightUtils.setTextWeightRom14(titleTv, 70);
        }else{
            Typeface typeface = VTextWeightUtils.getHanYiLiLiang(titleTv.getContext());
            titleTv.setTypeface(typeface == null ? Typeface.DEFAULT_BOLD : typeface);
        }
    }

}
