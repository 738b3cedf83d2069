/*
 * Shared base for settings screens. onCreate keeps the screen on and installs a common frame with
 * a toolbar. It then inflates the subclass layout from getLayoutId into that frame's container and
 * titles the toolbar from getTitleRes. When ThemeIconUtils reports system wheel support, it
 * registers a listener whose callbacks are moved onto the UI thread and forwarded to the subclass
 * hooks onDataChanged and onRefresh; onDestroy releases that registration. Every finish plays the
 * platform close animation.
 */
package com.vivo.tormevan.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.widget.toolbar.VToolbar;

import app.listener.ArrayCallback;

import app.util.BuildVersionUtils;
import app.util.ThemeIconUtils;
import app.util.VivoActivitySplitterUtils;
import app.util.TormeVanLog;

public abstract class BaseActivity extends Activity {

    protected static String TAG = "BaseActivity";

    protected VToolbar toolbar;

    /**
     * Callbacks are posted with runOnUiThread before subclasses touch views. onArray passes its
     * array on to onDataChanged, while onValue ignores its int and just calls onRefresh.
     */
    private final ArrayCallback changeListener = new ArrayCallback() {
        @Override
        public void onArray(int[] iArr) {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.onDataChanged(iArr);
                }
            });
        }

        @Override
        public void onValue(int value) {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.onRefresh();
                }
            });
        }
    };

    /**
     * Looks up the platform close animations by name. In break mode on Android 13 or later, they
     * go to the task-fragment close animation. Otherwise they are applied to the given activity
     * with overridePendingTransition. Any exception is logged and the finish keeps the default
     * transition.
     */
    private void applyCloseTransition(Context context) {
        try {
            int identifier = getResources().getIdentifier("activity_close_enter", "anim", "android");
            int identifier2 = getResources().getIdentifier("activity_close_exit", "anim", "android");
            if (VivoActivitySplitterUtils.isActivityInBreakMode(this) && BuildVersionUtils.isAndroidTiramisuOrLater()) {
                VivoActivitySplitterUtils.setTaskFragmentCloseAnimation(identifier, identifier2);
            } else {
                ((Activity) context).overridePendingTransition(identifier, identifier2);
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "error is ", e);
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(getTitleRes()));
        // The title is centered only when the ROM version is below 14.0: 13.5 centers it, while
        // 14.0 or 15.0 passes false.
        toolbar.showInCenter(!(VReflectionUtils.getRomVersion() >= 14.0f));
        toolbar.setNavigationIcon(3909);
        toolbar.setTitleViewAccessibilityHeading(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish because overridePendingTransition applies to the transition of
        // an activity that is already finishing.
        applyCloseTransition(this);
    }

    protected abstract int getLayoutId();

    protected abstract int getTitleRes();

    protected abstract void onDataChanged(int[] iArr);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TormeVanLog.logInfo(TAG, "onCreate");
        // The flag holds for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131492892);
        // The toolbar is found and set up here, so subclass onCreate code that runs after calling
        // super can use the toolbar field.
        toolbar = (VToolbar) findViewById(2131296850);
        setupToolbar();
        ConstraintLayout layout = (ConstraintLayout) findViewById(2131296419);
        // The subclass layout is attached as a child of the shared container, so its views are
        // reachable through findViewById once this method returns.
        getLayoutInflater().inflate(getLayoutId(), layout);
        // Registration here and the release in onDestroy are both guarded by the same support
        // check.
        if (ThemeIconUtils.isSupportSystemWheel()) {
            ThemeIconUtils.getInstance().init(this.changeListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TormeVanLog.logInfo(TAG, "onDestroy");
        if (ThemeIconUtils.isSupportSystemWheel()) {
            ThemeIconUtils.getInstance().release();
        }
    }

    protected abstract void onRefresh();
}
