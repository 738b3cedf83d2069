/*
 * Measures an Activity's display and window and turns them into a ResponsiveState.
 * getResponsiveState calls calculateDevice, which derives the screen-share proportion, the window
 * status bit from calculateWindowStatus, a portrait or landscape rotation, and the device type
 * from getDeviceType. Window status depends on multi-window mode, a freeform check made by
 * reflection, and the window's share of the real display width or height. Device type depends on a
 * feature string that is read once by reflection and cached in static fields. For foldables it
 * also depends on the screen layout and the display aspect ratio.
 */
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.lang.reflect.Method;

public class ResponsiveCalculate {
    private static final String TAG = "ResponsiveCalculate";
    /**
     * Public and static, so setting it back to false makes the next getFeatureType read the
     * sources again.
     */
    public static boolean isInitFeatureType = false;
    /**
     * Holds "phone" until initFeatureType runs.
     */
    public static String mFeatureType = "phone";

    public static Display getDisplay(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        return display;
    }

    public static ResponsiveState calculateDevice(Activity subject) {
        int rotation;
        int proportion = 0;
        Display display = getDisplay(subject);
        Point outSize = new Point();
        display.getSize(outSize);
        Point outRealSize = new Point();
        display.getRealSize(outRealSize);
        // percentage of the real display length taken by the app along the natural vertical axis
        switch (display.getRotation()) {
            // Rotations 0 and 2 keep the natural vertical axis along y. For example, an app height
            // of 1200 within a real height of 2400 gives 1200*100/2400+0.5 = 50.5, which is
            // truncated to 50.
            case 0:
                proportion = (int) ((((outSize.y * 1.0d) * 100.0d) / (outRealSize.y * 1.0d)) + 0.5d);
                break;
            // Rotations 1 and 3 are quarter turns, so the natural vertical axis lies along x.
            case 1:
                proportion = (int) ((((outSize.x * 1.0d) * 100.0d) / (outRealSize.x * 1.0d)) + 0.5d);
                break;
            case 2:
                proportion = (int) ((((outSize.y * 1.0d) * 100.0d) / (outRealSize.y * 1.0d)) + 0.5d);
                break;
            case 3:
                proportion = (int) ((((outSize.x * 1.0d) * 100.0d) / (outRealSize.x * 1.0d)) + 0.5d);
                break;
        }
        int windowStatus = calculateWindowStatus(display, subject);
        // Matches getOrientation: full, two-third, half and one-third portrait and the aggregate
        // 15 give rotation 1; every other status, including full landscape 16 and freeform 256,
        // gives 2.
        if (windowStatus != 1 && windowStatus != 2 && windowStatus != 4 && windowStatus != 8 && windowStatus != 15) {
            rotation = 2;
        } else {
            rotation = 1;
        }
        // Display, proportion, rotation and window size are set here, but setTo copies none of
        // them.
        return new ResponsiveState().setDisplay(display).setProportion(proportion).setRotation(rotation).setWindowWidth(outSize.x).setWindowHeight(outSize.y).setWindowStatus(windowStatus).setDeviceType(getDeviceType(subject, isMultWindow(windowStatus)));
    }

    public static int calculateWindowStatus(Display display, Activity activity) {
        // A missing activity or display counts as full-screen portrait.
        if (activity == null || display == null) {
            return 1;
        }
        if (!activity.isInMultiWindowMode()) {
            // Outside multi-window, orientation 1 (Configuration.ORIENTATION_PORTRAIT) gives full
            // portrait 1, and anything else gives full landscape 16.
            return activity.getResources().getConfiguration().orientation == 1 ? 1 : 16;
        }
        if (isWindowModeFreeForm(activity)) {
            // Freeform is checked before any size ratio, so a freeform window reports 256 whatever
            // its size.
            return ResponsiveSpec.Window.PICTURE_MODE;
        }
        Rect absRect = new Rect();
        Point outSize = new Point();
        display.getRealSize(outSize);
        absRect.set(0, 0, outSize.x, outSize.y);
        Point realOutSize = new Point();
        display.getSize(realOutSize);
        Rect appRect = new Rect();
        appRect.set(0, 0, realOutSize.x, realOutSize.y);
        int mAbsHeight = absRect.height();
        int mAbsWidth = absRect.width();
        // The activity's display metrics give the window size that is compared below against the
        // real display size; the appRect values from getSize are only logged.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int windowHeight = dm.heightPixels;
        int windowWidth = dm.widthPixels;
        VLogUtils.i(TAG, "calculateResponsiveState mAbsHeight:" + mAbsHeight + " ,mAbsWidth:" + mAbsWidth + " ,windowHeight: " + windowHeight + " ,windowWidth: " + windowWidth + " ,displayHeight: " + appRect.height() + " ,displayWidth: " + appRect.width());
        // A window below 95% of the display width is classified by its width share; otherwise it
        // is classified by height. For example, a real width of 2400 and a window width of 1180
        // give about 49.2%, which falls in the 40–55 band and returns 64.
        if (windowWidth != mAbsWidth && windowWidth < mAbsWidth * 0.95d) {
            // The float division keeps the fractional part before the value is scaled to a
            // percentage.
            double widthPercent = 100.0f * ((float) windowWidth / mAbsWidth);
            if (widthPercent > 20.0d && widthPercent <= 40.0d) {
                return 128;
            }
            if (widthPercent > 40.0d && widthPercent <= 55.0d) {
                return ResponsiveSpec.Window.LANDSCAPE_HALF;
            }
            if (widthPercent > 55.0d && widthPercent < 80.0d) {
                return ResponsiveSpec.Window.LANDSCAPE_TWO_THIRD;
            }
            // This point is reached only in multi-window mode, so widths at or under 20% or at 80%
            // and above are reported as half landscape 64.
            if (activity.isInMultiWindowMode()) {
                return ResponsiveSpec.Window.LANDSCAPE_HALF;
            }
            return 1;
        }
        // For example, a real height of 2400 and a window height of 900 give 37.5%, which falls in
        // the 20–40 band, so the result is 8.
        double heightPercent = 100.0f * ((float) windowHeight / mAbsHeight);
        if (heightPercent > 20.0d && heightPercent <= 40.0d) {
            return 8;
        }
        if (heightPercent > 40.0d && heightPercent <= 55.0d) {
            return 4;
        }
        if (heightPercent > 55.0d && heightPercent < 80.0d) {
            return 2;
        }
        // Height shares outside the three bands fall back to half portrait 4.
        if (activity.isInMultiWindowMode()) {
            return 4;
        }
        return 1;
    }

    public static boolean isMultWindow(int windowStatus) {
        // True for the two-third, half, one-third and freeform statuses; false for full portrait
        // 1, full landscape 16 and the aggregates 15 and 240.
        return windowStatus == 2 || windowStatus == 4 || windowStatus == 8 || windowStatus == 32 || windowStatus == 64 || windowStatus == 128 || windowStatus == 256;
    }

    public static boolean isWindowModeFreeForm(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The lookup differs by API level; any exception in the API 30 and later path is caught
        // and yields false.
        if (Build.VERSION.SDK_INT >= 30) {
            Window subject = activity.getWindow();
            try {
                Method getWindowControllerCallback = null;
                // Only the superclass of the window's runtime class is searched, and the last
                // method with that name wins.
                if (subject.getClass().getSuperclass() != null) {
                    for (Method callback : subject.getClass().getSuperclass().getDeclaredMethods()) {
                        if (callback != null && "getWindowControllerCallback".equals(callback.getName())) {
                            getWindowControllerCallback = callback;
                        }
                    }
                }
                boolean freeForm = false;
                if (getWindowControllerCallback != null) {
                    Object control = getWindowControllerCallback.invoke(subject, new Object[0]);
                    if (control != null) {
                        Method getSupportedWindowingModes = null;
                        for (Method callback2 : control.getClass().getDeclaredMethods()) {
                            if (callback2 != null && "isInVivoFreeformMode".equals(callback2.getName())) {
                                getSupportedWindowingModes = callback2;
                            }
                        }
                        // The controller's own declared methods are searched for the freeform
                        // query; any exception while invoking or casting goes to the catch below
                        // and gives false.
                        freeForm = ((Boolean) getSupportedWindowingModes.invoke(control, new Object[0])).booleanValue();
                    }
                } else {
                    VLogUtils.e(TAG, "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
                }
                return freeForm;
            } catch (Exception e) {
                VLogUtils.e(TAG, "<isWindowModeFreeForm> registerActivityObserver-e = ", e);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= 28) {
            // On API 28–29 the Activity is asked directly; a null reply means not freeform.
            Object isInVivoFreeformMode = invokeMethodCustom(activity, "android.app.Activity", "isInVivoFreeformMode");
            return isInVivoFreeformMode != null && ((Boolean) isInVivoFreeformMode).booleanValue();
        } else {
            Object mWindowStackId = invokeMethodCustom(activity, "android.app.Activity", "getWindowStackId");
            // Before API 28, freeform means the window stack id equals 2.
            return mWindowStackId != null && ((Integer) mWindowStackId).intValue() == 2;
        }
    }

    /**
     * Looks up a public no-argument method by name on the named class, including inherited public
     * methods, and invokes it on mInstance. Any exception yields null, which callers read as
     * false.
     */
    public static Object invokeMethodCustom(Object mInstance, String mClassName, String mMethodName) {
        Object result = null;
        try {
            Class<?> ownerClass = Class.forName(mClassName);
            Method invokeMethod = ownerClass.getMethod(mMethodName, new Class[0]);
            if (invokeMethod != null) {
                invokeMethod.setAccessible(true);
                result = invokeMethod.invoke(mInstance, new Object[0]);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    public static ResponsiveState getResponsiveState(Activity subject) {
        if (subject != null) {
            return calculateDevice(subject);
        }
        return null;
    }

    /**
     * Uses the same grouping as the rotation in calculateDevice: 1 for the portrait statuses and
     * 15, and 2 for everything else.
     */
    public static int getOrientation(int windowStatus) {
        if (windowStatus == 1 || windowStatus == 2 || windowStatus == 4 || windowStatus == 8 || windowStatus == 15) {
            return 1;
        }
        return 2;
    }

    public static int getDeviceType(Activity activity, boolean isMultWindow) {
        String devType = getFeatureType();
        // 65535 is a char value that matches no case, so an unrecognised feature string ends in
        // the phone result 1.
        char c = 65535;
        switch (devType) {
            case "tablet":
                c = 0;
                break;
            case "foldable":
                c = 1;
                break;
            case "flip":
                c = 2;
                break;
        }
        switch (c) {
            case 0:
                return 2;
            case 1:
                if (activity != null) {
                    Configuration configuration = activity.getResources().getConfiguration();
                    if (configuration == null) {
                        break;
                    } else {
                        // 48 is Configuration.SCREENLAYOUT_LONG_MASK; 32 is SCREENLAYOUT_LONG_YES
                        // and 16 is SCREENLAYOUT_LONG_NO.
                        int layout = configuration.screenLayout & 48;
                        // In multi-window the display aspect ratio decides: a long, narrow display
                        // gives FOLDABLE 4, otherwise FOLDABLE_UNFOLD 8.
                        if (isMultWindow) {
                            if (isFolderByDisplay(activity)) {
                                return 4;
                            }
                            return 8;
                        } else if (layout == 32) {
                            return 4;
                        } else {
                            // An undefined long flag breaks out of the switch and returns phone 1;
                            // every path in this case returns or breaks, so none falls into the
                            // flip case.
                            if (layout != 16) {
                                break;
                            } else {
                                return 8;
                            }
                        }
                    }
                } else {
                    break;
                }
            case 2:
                return 16;
        }
        return 1;
    }

    public static boolean isFolderByDisplay(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                WindowMetrics windowMetrics = ((WindowManager) context.getSystemService("window")).getMaximumWindowMetrics();
                Rect rect = windowMetrics.getBounds();
                float height = rect.height();
                float width = rect.width();
                // Uses the ratio of the longer to the shorter side of the maximum window bounds,
                // whatever the orientation. For example, 2520x1080 gives 2.33, which is above
                // 1.67, so true; 2200x2480 gives about 1.13, so false.
                if ((height > width ? height / width : width / height) > 1.67f) {
                    return true;
                }
                return false;
            } catch (Throwable t) {
                VLogUtils.e(TAG, "isFolderByDisplay error : " + t.getMessage());
                return false;
            }
        }
        // Before API 30 this gives false, so a foldable in multi-window counts as FOLDABLE_UNFOLD
        // 8.
        return false;
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class; any failure
     * leaves the empty string.
     */
    public static String getSystemPropertiesDeviceType() {
        String deviceType = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            deviceType = (String) getMethod.invoke(clazz, "ro.vivo.device.type");
        } catch (Throwable th) {
        }
        return deviceType;
    }

    public static String getFtDeviceInfoDeviceType() {
        String deviceType = "";
        try {
            // The fallback source is created and called reflectively; any failure leaves the empty
            // string.
            Class ownerClass = Class.forName("android.util.FtDeviceInfo");
            Method mFtDeviceInfoMethodGet = ownerClass.getDeclaredMethod("getDeviceType", new Class[0]);
            Object instance = ownerClass.newInstance();
            deviceType = (String) mFtDeviceInfoMethodGet.invoke(instance, new Object[0]);
        } catch (Throwable th) {
        }
        return deviceType;
    }

    /**
     * Tries the system property, then the device-info class, then "phone"; TextUtils.isEmpty also
     * treats null as empty, so the result is never null or empty.
     */
    public static void initFeatureType() {
        mFeatureType = getSystemPropertiesDeviceType();
        if (TextUtils.isEmpty(mFeatureType)) {
            mFeatureType = getFtDeviceInfoDeviceType();
        }
        if (TextUtils.isEmpty(mFeatureType)) {
            mFeatureType = "phone";
        }
        isInitFeatureType = true;
    }

    public static String getFeatureType() {
        // The value is computed lazily on first use and cached, so later changes in the sources
        // are not seen.
        if (!isInitFeatureType) {
            initFeatureType();
        }
        return mFeatureType;
    }
}
