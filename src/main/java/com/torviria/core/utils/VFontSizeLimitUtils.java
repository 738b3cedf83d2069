/*
 * Limits how far the system font scale may enlarge text, and reads related display settings. The
 * system font levels come from a semicolon-separated system property, cached on first use, with a
 * seven-step default; getCurFontLevel maps the current fontScale onto a 1-based index in that
 * table. The resetFontsizeIfneeded overloads and getLimitSize rescale a size so that text above an
 * allowed level is shown at that level's factor. The list overload also stores the original size,
 * the limit and the applied size as view tags, so repeated calls do not shrink the text again.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;

import com.torviria.core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VFontSizeLimitUtils {
    private static final String TAG = "VFontSizeLimitUtils";
    /**
     * Filled lazily by getSysLevel and never reset, so the first table read, or the default, is
     * used for the rest of the process.
     */
    private static float[] sSysFontLevel = null;
    // 当前系统字体等级
    public static int getCurFontLevel(Context context) {
        float curFontScale = context.getResources().getConfiguration().fontScale;
        float[] sysLevel = getSysLevel();
        // Returns the first 1-based level whose value plus the threshold exceeds fontScale. With
        // the default table, a scale of 1.0 stops at 1.0 + 0.001 and gives 3; a scale of 1.3
        // passes 1.25 and stops at 1.54, giving 6.
        for (int i = 0; i < sysLevel.length; i++) {
            float fontLevelTmp = sysLevel[i];
            if (curFontScale < (fontLevelTmp + FONT_SCALE_THRESHLOD)) {
                return i + 1;
            }
        }
        // Reached only when fontScale is at or above the last entry plus the threshold, for
        // example 2.0 with the default table; that case reports level 3.
        return 3;
    }

    /**
     * 通过反射获取默认显示密度，失败返回0
     */
    private static float getDefaultDisplayDensity() {
        Method method;
        float density = 0;
        try {
            Class<?> cls = Class.forName("com.android.settingslib.display.DisplayDensityUtils");
            method = cls.getDeclaredMethod("getDefaultDisplayDensity", new Class[]{Integer.class});
            method.setAccessible(true);
            // Invoked as a static method with display id 0. Any reflection failure leaves density
            // at 0, which getDisplayDensityFactor treats as unknown and answers with 1.
            density = (float) method.invoke(null, new Object[]{Integer.valueOf(0)});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    public static float getDisplayDensityFactor() {
        float defaultDensity = getDefaultDisplayDensity();
        if (defaultDensity != 0) {
            // Ratio of the current dpi to the default dpi, rounded to a whole number: 480 over 440
            // is about 1.09 and yields 1, while 880 over 440 yields 2.
            float factor = (Resources.getSystem().getConfiguration().densityDpi) / defaultDensity;
            return Math.round(factor);
        }
        return 1f;
    }

    /**
     * Tolerance added to each level value, so a fontScale equal to a level, give or take float
     * rounding, still counts as that level.
     */
    private static final float FONT_SCALE_THRESHLOD = 0.001f;

    public static float[] getSysLevel() {
        if (null != sSysFontLevel){
            return sSysFontLevel;
        }
        try {
            String result = getSystemProperties("persist.vivo.font_size_level");
            VLogUtils.d(TAG, "getSysLevel: " + result);
            if(null != result) {
                // Each semicolon-separated entry becomes one level, in order. A single unparsable
                // entry throws; the error is logged and the whole table falls back to the default
                // below.
                String[] sysLevels = result.split(";");
                sSysFontLevel = new float[sysLevels.length];
                for (int i = 0; i < sysLevels.length; i++) {
                    sSysFontLevel[i] = Float.parseFloat(sysLevels[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSysLevel error=" + e.getMessage());
        }
        sSysFontLevel = new float[] { 0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f };
        return sSysFontLevel;
    }
    public static float getLimitSize(Context context,int curFontLimit,TextView label) {
        //curFontLimit表示当前字号所要限制的上限
        try {
            int curFontLevel = VFontSizeLimitUtils.getCurFontLevel(context);
            float[] sysLevel = VFontSizeLimitUtils.getSysLevel();
            // Scales only when a positive limit is set and the current level is strictly above it
            // and inside the table. The limit is then below the current level, so curFontLimit - 1
            // is a valid index.
            if (curFontLimit > 0 && curFontLevel > curFontLimit && curFontLevel > 0 && curFontLevel <= sysLevel.length && null!=label) {
                float textSize = label.getTextSize();
                // Removes the current level's factor and applies the limit's factor: 30 px at
                // level 7 with limit 6 gives 30 / 1.88 * 1.25, about 19.95 px.
                float curTextSize = textSize / sysLevel[curFontLevel - 1] * sysLevel[curFontLimit - 1];
                VLogUtils.d(TAG, "need limt font size222, current sys level=" + curFontLevel + ", limit level=" + curFontLimit + ", current size=" + textSize + ", limit size=" + curTextSize);
                return curTextSize;
            }
        } catch (Exception e){
            VLogUtils.e(TAG, "getLimitSize error=" + e.getMessage());
        }
        return (null != label) ? label.getTextSize() : 1.0f;
    }

    public static String getSystemProperties(String key) {
        Method method;
        String result = null;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            method = cls.getDeclaredMethod("get",new Class[]{String.class});
            method.setAccessible(true);
            // Calls the hidden SystemProperties.get(String). The result is null on any reflection
            // failure, which getSysLevel treats as the property being absent.
            result = (String) method.invoke(null,new Object[]{key});
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
        }
        return result;
    }

    // 获取显示精细化等级
    public static int getDisplayLevel(Context context){
        int result = -1;
        try {
            // A missing key throws SettingNotFoundException and leaves -1, which is below every
            // maximum threshold used by isDisplayMaxLevel.
            result = Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            VLogUtils.e(TAG, "getDisplayLevel exception, e = " + e.getMessage());
        }
        return result;
    }

    // 是否是最大显示精细化等级
    public static boolean isDisplayMaxLevel(Context context){
        int displayLevel = getDisplayLevel(context);
        boolean isFold = isFold();
        // Foldables reach the maximum display level at 3, other devices at 4.
        if(isFold){
            return (displayLevel < 3) ? false : true;
        }else {
            return (displayLevel < 4) ? false : true;
        }
    }
    private static boolean isFold() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Method method = cls.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            result = "foldable".equals((String)method.invoke(null));
        } catch (Exception e) {
            VLogUtils.e(TAG, "isFold exception, e = " + e.getMessage());
        }
        return result;
    }

    public static boolean isMaxDisplay(Context context,int level) {
        boolean displayMaxLevel = isDisplayMaxLevel(context);
        int curFontLevel = getCurFontLevel(context);
        return displayMaxLevel && curFontLevel >= level;
    }
    /**
     * 重新设置字号，如果需要的话
     *
     * @param curFontLimit 最大接受的字体等级，超过该等级的字体按照该等级进行缩放显示，如字体等级为6，文字大小为30，系统字体等级为7，则显示缩放后大小为30/1.54*1.25
     * @param label
     */
    public static boolean resetFontsizeIfneeded(Context context,TextView label,int curFontLimit){
        // Wraps the single label in a list so it shares the tag tracking of the list overload. A
        // null label returns false and nothing is scaled.
        if (null != label){
            List<TextView> list = new ArrayList<>();
            list.add(label);
            return resetFontsizeIfneeded(context,list,curFontLimit);
        }else {
            return false;
        }
    }

    /**
     *
     * @param context
     * @param textSizeValue 原本需要设置的textsize大小，不是系统字体等级放大后的大小
     * @param curFontLimit
     * @return
     */
    public static float resetFontsizeIfneeded(Context context,float textSizeValue,int curFontLimit){
        try{
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            if (curFontLimit > 0 && curFontLevel > curFontLimit && curFontLevel > 0 && curFontLevel <= sysLevel.length) {
                float curFontScale = context.getResources().getConfiguration().fontScale;
                // Uses the live fontScale rather than the table value for the current level: 40 at
                // scale 1.88 with limit 5 gives 40 / 1.88 * 1.25, about 26.6.
                float textSize = textSizeValue / curFontScale * sysLevel[curFontLimit - 1];
                VLogUtils.d(TAG, "resetFontsizeIfneeded-getTextSize：curFontLevel = " + curFontLevel + "; fontLimit="+curFontLimit+", current size=" + textSizeValue+";limitSize = "+textSize);
                return textSize;
            }
        } catch (Exception e){
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return textSizeValue;
    }

    public static boolean resetFontsizeIfneeded(Context context,List<TextView> label,int curFontLimit){
        try{
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            float curFontScale = context.getResources().getConfiguration().fontScale;
            StringBuffer sb = new StringBuffer();
            // Unlike the single-size overloads, this also runs when the level equals the limit, so
            // a view tagged under an earlier limit is recomputed. It returns true whenever this
            // block runs, even if every view is skipped.
            if (curFontLimit > 0 && curFontLevel >= curFontLimit && curFontLevel > 0 && curFontLevel <= sysLevel.length && !VCollectionUtils.isEmpty(label)) {
                sb.append("【");
                for (TextView labelTmp:label){
                    sb.append("textView = "+VResUtils.getIdResNameByValue(labelTmp)+";");
                    float textSize = labelTmp.getTextSize();
                    // Default target: the view's current pixel size with the live scale removed
                    // and the limit's factor applied.
                    float curTextSize = textSize / curFontScale * sysLevel[curFontLimit - 1];

                    // Tags left by an earlier call: the size before scaling, the limit used and
                    // the size that was set. Each reads as -1 when absent.
                    float tagCurTextSize = VStringUtils.safeUnboxFloat(VViewUtils.getTag(labelTmp,R.id.tag_last_set_fontlevel_curtextsize), -1);
                    int tagCurFontLimit = VStringUtils.safeUnboxInteger(VViewUtils.getTag(labelTmp,R.id.tag_last_set_fontlevel_curfontlimit), -1);
                    float tagCurToTextSize = VStringUtils.safeUnboxFloat(VViewUtils.getTag(labelTmp,R.id.tag_last_set_fontlevel_curtotextsize), -1);
                    String doDebug = "===>do[0];";
                    sb.append("curTextSize  = "+textSize+";");
                    sb.append("curFontLimit  =【"+curFontLimit+"__"+sysLevel[curFontLimit - 1]+"】;");
                    sb.append("curTotextSize  = "+curTextSize+";");
                    sb.append("tagCurTextSize  = "+tagCurTextSize+";");
                    sb.append("tagCurFontLimit  = "+tagCurFontLimit+";");
                    sb.append("tagCurToTextSize  = "+tagCurToTextSize+";");
                    if (tagCurTextSize > 0 && tagCurToTextSize > 0 && tagCurFontLimit > 0){
                        // The view still shows what this method last set, under the same limit, so
                        // scaling again would shrink the text twice; the view is skipped.
                        if (textSize == tagCurToTextSize && tagCurFontLimit == curFontLimit){
                            sb.append("===>do[continue];");
                            continue;
                        }
                        // The size is still as last set but the limit changed, so the new limit is
                        // applied to the stored pre-scaling size rather than to the already
                        // reduced one.
                        if (tagCurToTextSize == textSize && tagCurFontLimit != curFontLimit){
                            textSize = tagCurTextSize;
                            curTextSize = tagCurTextSize/ curFontScale * sysLevel[curFontLimit - 1];
                            doDebug = "===>do[1];";
                        }
                        // The size was changed elsewhere since the last call and the limit is the
                        // same, so the new size is treated as the original. If both the size and
                        // the limit differ, the default target computed above stands.
                        if (tagCurToTextSize != textSize && tagCurFontLimit == curFontLimit){
                            curTextSize = textSize/ curFontScale * sysLevel[curFontLimit - 1];
                            doDebug = "===>do[2];";
                        }
                    } else if (curFontLevel == curFontLimit) {
                        sb.append("===>do[curFontLevel == curFontLimit];");
                        continue;
                    }
                    sb.append(doDebug);
                    // Records the pre-scaling size, the limit and the applied size so the next
                    // call can tell whether the view still shows this result.
                    VViewUtils.setTag(labelTmp, R.id.tag_last_set_fontlevel_curtextsize, textSize);
                    VViewUtils.setTag(labelTmp, R.id.tag_last_set_fontlevel_curfontlimit, curFontLimit);
                    VViewUtils.setTag(labelTmp, R.id.tag_last_set_fontlevel_curtotextsize, curTextSize);
                    // Set in pixels because curTextSize was derived from getTextSize, which
                    // returns pixels.
                    labelTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
                }
                sb.append("】");
                VLogUtils.d(TAG, "resetFontsizeIfneeded-s1: sb = " + sb);
                return true;
            }
            VLogUtils.e(TAG, "resetFontsizeIfneeded-s2: sb = " + sb);
        } catch (Exception e){
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }

}
