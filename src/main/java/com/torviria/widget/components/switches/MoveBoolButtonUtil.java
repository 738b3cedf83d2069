/*
 * Static helpers for the switch widget that share no state and need no call order. They check
 * whether a global theme is applied and whether its switch drawables resolve, and detect an
 * enabled TalkBack service by parsing the secure settings list. They also build a theme-tinted
 * animated vector drawable and call setNightMode by reflection.
 */
package com.torviria.widget.components.switches;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.torviria.core.utils.VGlobalThemeUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 对内使用工具类
 */
public class MoveBoolButtonUtil {

    /**
     * 判断globalTheme状态,是否加载完主题
     *
     * @param context 上下文
     * @return true加载完主题建议加载
     */
    private static boolean getGlobalThemeResource(Context context) {
        // Each name is looked up in the system resource package passed to getIdentifier. An
        // unknown name yields identifier 0, which getDrawable rejects with an exception, so a
        // missing resource returns false from the catch rather than reaching the null checks.
        try {
            Drawable bgOnDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_bg_on_light", "drawable", "vivo"));
            Drawable bgOffDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_bg_off_light", "drawable", "vivo"));
            Drawable handDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_hand_normal_light", "drawable", "vivo"));
            Drawable handDisabledDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_hand_disabled_light", "drawable", "vivo"));
            Drawable leftDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_handleft_normal_light", "drawable", "vivo"));
            Drawable rightDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_handright_normal_light", "drawable", "vivo"));
            Drawable leftDisabledDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_handleft_disabled_light", "drawable", "vivo"));
            Drawable rightDisabledDrawable = context.getResources().getDrawable(context.getResources().getIdentifier("vigour_bool_btn_handleft_disabled_light", "drawable", "vivo"));
            // The non-short-circuit & still gives true only when all eight drawables are non-null.
            return bgOnDrawable != null & bgOffDrawable != null & handDrawable != null & handDisabledDrawable != null
                    & leftDrawable != null & rightDrawable != null & leftDisabledDrawable != null & rightDisabledDrawable != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 判断globalTheme状态
     *
     * @param context 上下文
     * @return true应用globalTheme
     */
    public static boolean getGlobalThemeStatus(Context context) {
        return VGlobalThemeUtils.isApplyGlobalTheme(context);
    }


    /**
     * 判断系统是否开启了TalkBack无障碍服务
     *
     * @return true系统开启TalkBack
     */
    public static boolean readAccessibilityServicesStatus(Context context) {
        // The setting is a colon-separated list of flattened component names, and is null when
        // nothing was stored, which the parser treats as an empty list.
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        HashSet<ComponentName> serviceNames = new HashSet<>();
        // 遍历,将字符串都切分为组件名
        readComponentNamesFromStringLocked(value, serviceNames, false);
        // A match needs both the exact package and the exact service class.
        return serviceNames.contains(new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService"));
    }

    /**
     * With doMerge false the set is emptied first, so it holds only this string's entries. For
     * example "a/.B::c/d.E" splits into "a/.B", "" and "c/d.E", the empty segment is skipped and
     * two components are added. Segments without a slash make unflattenFromString return null and
     * are dropped.
     */
    private static void readComponentNamesFromStringLocked(String names, Set<ComponentName> outComponentNames, boolean doMerge) {
        if (!doMerge) {
            outComponentNames.clear();
        }
        if (names != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(names);
            while (splitter.hasNext()) {
                String str = splitter.next();
                if (str == null) {
                    continue;
                }
                if (str.length() > 0) {
                    ComponentName enabledService = ComponentName.unflattenFromString(str);
                    if (enabledService != null) {
                        outComponentNames.add(enabledService);
                    }
                }
            }
        }
    }

    /**
     * 获取切换样式码适应不同主题切换效果
     *
     * @return 返回drawable
     */
    public static AnimatedVectorDrawableCompat setAnimColorCompat(Context context, int appearance, int drawable) {
        // Wrapping the context in the appearance style lets theme attributes inside the vector
        // resolve to that style's colors.
        Context wrapContext = new ContextThemeWrapper(context, appearance);
        // create returns null when the resource cannot be loaded, so drawable must name an
        // animated vector resource for mutate to succeed.
        AnimatedVectorDrawableCompat animationDrawable = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(wrapContext, drawable);
        // mutate gives this instance its own state, so later changes do not reach other drawables
        // loaded from the same resource.
        return (AnimatedVectorDrawableCompat) animationDrawable.mutate();
    }

    /**
     * 通过反射调用setNightMode
     *
     * @param funcClass 函数全类名
     * @param owner     函数归属实例名
     * @param nightMode 函数入参
     */
    public static void setNightMode(String funcClass, Object owner, int nightMode){
        try {
            // Any failure, from an unknown class to an invocation error, is swallowed, so a wrong
            // name or owner simply does nothing.
            Class<?> setNightModeCls = Class.forName(funcClass);
            Method setNightMethod = null;
            try {
                // Integer.TYPE asks for a public setNightMode taking a primitive int, declared or
                // inherited; an Integer-typed overload would not match.
                setNightMethod = setNightModeCls.getMethod("setNightMode", new Class[]{Integer.TYPE});
            } catch (Exception e1) {
                setNightMethod = null;
            }
            if (setNightMethod != null) {
                try {
                    setNightMethod.invoke(owner, new Object[]{Integer.valueOf(nightMode)});
                } catch (Exception e2) {
                }
            }
        } catch (Exception e4) {
        }
    }

}
