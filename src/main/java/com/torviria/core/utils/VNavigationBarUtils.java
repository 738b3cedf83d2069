/*
 * Reports whether a navigation bar is present and visible, and how tall it is.
 * getNavigationBarHeight relies on isNavigationBarShow, which needs both isSupportNavigationBar, a
 * reflective query of the window manager service, and the gesture-navigation setting being off.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class VNavigationBarUtils {
    private static final String TAG = "NavigationBarUtils";
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    private static final int NAVIGATION_GESTURE_OFF = 0;

    /**
     *get navigation bar height
     *
     * @param activity
     * @return
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!isNavigationBarShow(activity)) {
            return  0;
        }
        Resources resources = activity.getResources();
        // The height comes from the platform dimen navigation_bar_height; the method returns 0
        // whenever the bar is not shown.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * @return is navigation bar show
     */
    public static boolean isNavigationBarShow(Activity activity) {
         if (!isSupportNavigationBar(activity)){
             return false;
         }
         // A missing setting defaults to 0, so the bar counts as shown unless gesture navigation
         // is switched on.
         return Settings.Secure.getInt(activity.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF) == NAVIGATION_GESTURE_OFF;
    }

    /**
     * get isSupportNavigationBar
     *
     * @return isSupportNavigationBar
     */
    public static boolean isSupportNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        if (activity == null){
            return hasNavigationBar;
        }
        try {
            Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            // getWindowManagerService is static, so the class object passed as the receiver is
            // ignored.
            Object windowManagerServiceObject = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);

            Method hasNavigationBarMethod = null;

            int currentSDK = Build.VERSION.SDK_INT;
            // API 28 and below have a hasNavigationBar that takes no arguments. Later versions
            // take a display id, which is passed from the activity's default display.
            if (currentSDK <= 28) {

                hasNavigationBarMethod = windowManagerServiceObject.getClass().getDeclaredMethod("hasNavigationBar");
            } else {
                hasNavigationBarMethod = windowManagerServiceObject.getClass().getDeclaredMethod("hasNavigationBar", new Class[]{int.class});
            }

            if (null == hasNavigationBarMethod) {
                return false;
            }

            hasNavigationBarMethod.setAccessible(true);
            if (currentSDK > 28) {
                hasNavigationBar = (boolean) hasNavigationBarMethod.invoke(windowManagerServiceObject, activity.getWindowManager().getDefaultDisplay().getDisplayId());
            } else {
                hasNavigationBar = (boolean) hasNavigationBarMethod.invoke(windowManagerServiceObject);
            }
        } catch (Exception e) {
            // Any reflection failure, whether from class lookup, method lookup, access or
            // invocation, is logged and reports no navigation bar.
            VLogUtils.e(TAG+"-isSupportNavigationBar Exception:-" + e);
        }
        return hasNavigationBar;
    }
}
