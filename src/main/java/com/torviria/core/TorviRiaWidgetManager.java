/*
 * Provides one shared, chainable entry point for configuring how the widget library follows the
 * system theme: system colours, corner rounding, font size and weight, custom theme colours, theme
 * initialization and the merged ROM version. Every method passes its arguments to a static utility
 * (VThemeIconUtils, VTextWeightUtils, VGlobalThemeUtils or VRomVersionUtils) and returns the same
 * singleton, so calls can be chained as getInstance().setX(..).setY(..). This class keeps no
 * settings of its own; they are held by those utilities.
 */
package com.torviria.core;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashMap;

/**
 *主题联动管理器
 * */

public class TorviRiaWidgetManager {

    private static final String TAG = "TorviRiaWidgetManager";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object; the private constructor prevents any other instance.
     */
    private static final TorviRiaWidgetManager sInstance = new TorviRiaWidgetManager();
    private TorviRiaWidgetManager() {
    }

    public static TorviRiaWidgetManager getInstance() {
        return sInstance;
    }

    /**
     * 是否跟随系统图标/滑动条等主色
     */
    public TorviRiaWidgetManager setFollowSystemColor(boolean followSystemColor){
        VThemeIconUtils.setFollowSystemColor(followSystemColor);
        return sInstance;
    }

    /**
     * 是否跟随系统圆角
     */
    public TorviRiaWidgetManager setFollowSystemFillet(boolean followSystemFillet){
        VThemeIconUtils.setFollowSystemFillet(followSystemFillet);
        return sInstance;
    }

    /**
     * 设置是否跟随系统字体。
     *
     * @param followSystemFont      是否跟随系统字体（字号和字重）
     * @param isFollowSystemFontWeight 是否跟随系统字重
     * @return tools
     */
    public TorviRiaWidgetManager setFollowSystemFont(boolean followSystemFont, boolean isFollowSystemFontWeight) {
        VTextWeightUtils.setFollowSystemFont(followSystemFont, isFollowSystemFontWeight);
        return sInstance;
    }

    /**
     * 设置是否跟随系统字号。
     *
     * @return tools
     */
    public TorviRiaWidgetManager setFollowSystemFontSize(boolean mIsFollowSystemFontSize) {
        VTextWeightUtils.setFollowSystemFontSize(mIsFollowSystemFontSize);
        return sInstance;
    }

    /**
     * 设置是否跟随系统字重。
     *
     * @return tools
     */
    public TorviRiaWidgetManager setFollowSystemFontWeight(boolean isFollowSystemFontWeight) {
        VTextWeightUtils.setFollowSystemFontWeight(isFollowSystemFontWeight);
        return sInstance;
    }

    /**
     * 初始化主题（true时同时注册主题监听）
     */
    public TorviRiaWidgetManager initThemeIcon(boolean isAdaptedGlobalTheme){
        // When true, the full init runs with null white-type, view-id and drawable-id arguments,
        // which the doc comment says also registers the theme listener. When false, the variant
        // that skips the listener runs. releaseThemeIconListener is the matching removal call.
        if(isAdaptedGlobalTheme){
            VThemeIconUtils.init(null,null,null);
        }else{
            VThemeIconUtils.initWithoutListener();
        }
        return sInstance;
    }

    /**
     * 移除主题监听器
     */
    public TorviRiaWidgetManager releaseThemeIconListener(){
        VThemeIconUtils.release();
        return sInstance;
    }

    /**
     * 设置是否为通用化aar，即是否适配了中国松鼠
     */
    public TorviRiaWidgetManager setAdaptedGlobalTheme(boolean isAdaptedGlobalTheme) {
        VGlobalThemeUtils.setAdaptedGlobalTheme(isAdaptedGlobalTheme);
        return sInstance;
    }

    /**
     * 设置自定义的主题色和主题色集合表。
     *
     * @return tools
     */
    public TorviRiaWidgetManager setThemeColor(int mainColor, HashMap<String, Integer> colorList, boolean isImmediatelyNotify) {
        // The main colour is set before the colour table, and both calls receive the same
        // isImmediatelyNotify flag.
        VThemeIconUtils.setThemeMainColor(mainColor, isImmediatelyNotify);
        VThemeIconUtils.setThemeColorList(colorList, isImmediatelyNotify);
        return sInstance;
    }
    /**
     * 设置自定义的主题色集合表。
     *
     * @param mColorList hashmap
     * @return tools
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> mColorList) {
        // This overload passes no notify flag, so when the change is applied is left to the
        // utility's own default.
        VThemeIconUtils.setThemeColorList(mColorList);
        return sInstance;
    }

    /**
     * 设置自定义的主题色。
     *
     * @param mainColor int
     * @return tools
     */
    public TorviRiaWidgetManager setThemeMainColor(int mainColor) {
        VThemeIconUtils.setThemeMainColor(mainColor);
        return sInstance;
    }
    /**
     * 设置自定义的主题色集合表。
     *
     * @param mColorList hashmap
     * @return tools
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> mColorList, boolean isImmediatelyNotify) {
        VThemeIconUtils.setThemeColorList(mColorList, isImmediatelyNotify);
        return sInstance;
    }

    /**
     * 区别是不是立即动态更新主题
     *
     * @param mainColor 主题色
     * @return tools
     */
    public TorviRiaWidgetManager setThemeMainColor(int mainColor, boolean isImmediatelyNotify) {
        VThemeIconUtils.setThemeMainColor(mainColor, isImmediatelyNotify);
        return sInstance;
    }

    /**
     * 设置合并后的系统版本号。
     * @param mergedRomVersion 合并后的系统rom版本
     * */
    public TorviRiaWidgetManager setMergedRomVersion(float mergedRomVersion) {
        // The value is passed through unchanged and stored by VRomVersionUtils, not by this
        // manager.
        VRomVersionUtils.setMergedRomVersion(mergedRomVersion);
        return sInstance;
    }

    /**
     * 初始化主题色 和 主题监听
     */
    public TorviRiaWidgetManager initThemeIcon(Object whiteTypes, Object cviewIds, Object specialDrawableIds){
        // The arguments are typed Object and go straight to VThemeIconUtils.init without any
        // check, so the caller must supply whatever types that method expects.
        VThemeIconUtils.init(whiteTypes,cviewIds,specialDrawableIds);
        return sInstance;
    }

    /**
     * 使用应用数据初始化主题色
     * @param colorValIntArray   颜色集合
     */
    public TorviRiaWidgetManager initThemeIcon(int whiteTypes, int cviewIds, int specialDrawableIds, int[] colorValIntArray, int colorArrayColorInteger, int colorHashMapColorInteger){
        // This int overload calls initWithAppData instead of init. It passes the three ids, the
        // colour array and the two colour-integer arguments in the same order they were received.
        VThemeIconUtils.initWithAppData(whiteTypes,cviewIds,specialDrawableIds,colorValIntArray,colorArrayColorInteger,colorHashMapColorInteger);
        return sInstance;
    }
}
