/*
 * Hosts the voice wake-up settings screen and supplies the system settings search with its
 * entries. The activity places a WakeupSettingsFragment under a toolbar and nested scroll layout,
 * and forwards later intents to that fragment. It reads launch extras that decide whether the
 * toolbar's back arrow stays visible and whether the back key redirects to another screen. The
 * static SEARCH_INDEX_DATA_PROVIDER builds nine search entries that open this screen. Depending on
 * device support and current wake-up settings, it also lists which of those keys to hide. Training
 * is flagged pending from onCreate until onDestroy.
 */
package com.vivo.tormevan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.voicewakeup.search.search.Indexable;

import app.wakeup.WakeupConfigManager;
import scroll.NestedScrollListener;
import search.BaseSearchIndexProvider;
import search.SearchIndexRaw;
import app.util.ApkUpdateUtil;
import app.util.BuildVersionUtils;
import app.util.SpecialStateUtil;
import app.util.VivoActivitySplitterUtils;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WakeupSettingsActivity extends FragmentActivity {

    protected static String TAG = "WakeupSettingsActivity";

    /**
     * Search-index hooks for this screen. Both overridden methods return null when the context is
     * null.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new BaseSearchIndexProvider() {

        // Reads the current process name by reflection on ActivityThread.currentProcessName. It
        // returns null if the class or method can't be reached, or if the result is not a String.
        // Its only use is the debug log in getRawDataToIndex.
        public String getCurrentProcessName() {
            String str = null;
            try {
                Method declaredMethod = Class.forName("android.app.ActivityThread", false, ProcessUtil.class.getClassLoader()).getDeclaredMethod("currentProcessName");
                declaredMethod.setAccessible(true);
                Object invoke = declaredMethod.invoke((Object) null, new Object[0]);
                if (invoke instanceof String) {
                    str = (String) invoke;
                }
            } catch (Exception e) {
                TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "PROCESS_NO_ALIVE " + e);
            }
            TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "processName = " + str);
            return str;
        }

        @Override
        public List<String> getNonIndexableKeys(Context context) {
            if (context == null) {
                return null;
            }

            // A set collects the keys because several branches can add the same one; for example,
            // wakeup_word or soft_wakeup_word can each be added twice. The set keeps duplicates
            // out of the returned list.
            Set<String> set = new HashSet<String>();
            // The list is filled only after every rule has run, so an exception anywhere returns
            // it empty rather than half-built.
            List<String> nonIndexableKeys = new ArrayList<String>();

            try {
                TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "getNonIndexableKeys lowPowerWakeupIsSupported:" + TormeVanApp.isLowPowerWakeupSupported());
                // Without low-power wake-up, the voice wake-up, word and append entries are all
                // hidden. With it, soft_wakeup_word is always hidden and the word entry stays only
                // while the wake-up switch is on. Append additionally needs both isQcomSolution
                // and isAppendSupported. Example: supported, switch on, isQcomSolution true,
                // append false means only train_append and soft_wakeup_word are added here.
                if (TormeVanApp.isLowPowerWakeupSupported()) {
                    if (WakeupConfigManager.isSwitchOpen(context)) {
                        if (!TormeVanUtils.isQcomSolution() || !TormeVanApp.isAppendSupported()) {
                            set.add("train_append");
                        }
                    } else {
                        set.add("wakeup_word");
                        set.add("train_append");
                    }

                    set.add("soft_wakeup_word");
                } else {
                    set.add("wakeup_word");
                    set.add("voice_wakeup");
                    set.add("train_append");
                }

                // The enhance, auto-open and soft word entries stay searchable only on an enhance
                // project or while the soft enhance switch is on for this context. Otherwise all
                // three are hidden, and the empty branch adds nothing.
                if (WakeupConfigManager.isSupportWakeupEnhanceProject() || WakeupConfigManager.isSoftWakeupEnhanceSwitchOnForContext(context)) {
                } else {
                    set.add("carmode_wakeup_enhance");
                    set.add("auto_open");
                    set.add("soft_wakeup_word");
                }

                // Care-mode rules work as follows. If care mode is unsupported, its toggle and
                // both care-mode word entries are hidden. If it is supported but closed, both
                // care-mode word entries are hidden. If it is open, one pair is hidden depending
                // on low-power support; with low-power support, soft_care_mode_wakeup_word and
                // wakeup_word are hidden, leaving care_mode_wakeup_word searchable.
                if (WakeupConfigManager.isCareModeSupportedForContext(context)) {
                    if (WakeupConfigManager.isCareModeOpenForContext(context)) {
                        if (TormeVanApp.isLowPowerWakeupSupported()) {
                            set.add("soft_care_mode_wakeup_word");
                            set.add("wakeup_word");
                        } else {
                            set.add("soft_wakeup_word");
                            set.add("care_mode_wakeup_word");
                        }
                    } else {
                        set.add("care_mode_wakeup_word");
                        set.add("soft_care_mode_wakeup_word");
                    }
                } else {
                    set.add("care_mode");
                    set.add("care_mode_wakeup_word");
                    set.add("soft_care_mode_wakeup_word");
                }

                nonIndexableKeys.addAll(set);

            } catch (Exception e) {
                TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "getNonIndexableKeys exception:" + e.getMessage());
            }

            return nonIndexableKeys;
        }

        @Override
        public List<SearchIndexRaw> getRawDataToIndex(Context context, boolean z) {
            String str;
            // Logs the calling process for diagnosis. This runs before the null check, so it
            // happens even for a null context.
            TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "getRawDataToIndex context " + context + ", process:" + getCurrentProcessName());
            if (context == null) {
                return null;
            }

            List<SearchIndexRaw> rawData = new ArrayList<>();
            // getClass is called on the provider object, so every entry gets this anonymous
            // provider's runtime class name.
            String className = getClass().getName();

            try {
                // Screen title shown with each result. With new screen-title support it is this
                // screen's title alone; otherwise three titles are joined with " > " into a path.
                if (SpecialStateUtil.isSupportNewScreenTitleAgent(context)) {
                    str = context.getString(2131755485);
                } else {
                    str = context.getString(2131755235) + " > " + context.getString(2131755465) + " > " + context.getString(2131755485);
                }
                // string2 joins two resources with a space and is the keyword base for the normal
                // wake-up entries. string3 is used for the care-mode entries.
                String string2 = context.getString(2131755236) + " " + context.getString(2131755237);
                String string3 = context.getString(2131755238);

                // All nine entries share rank -3110, screen title, class name, the WAKEUP_SETTINGS
                // action and the target package, so any hit opens this screen. Only key, title and
                // keywords differ, and the keys are the names getNonIndexableKeys uses to hide
                // entries.
                SearchIndexRaw rawData1 = new SearchIndexRaw(context);
                rawData1.key = "voice_wakeup";
                rawData1.rank = -3110;
                rawData1.title = context.getString(2131755469);
                rawData1.screenTitle = str;
                rawData1.className = className;
                rawData1.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData1.intentTargetPackage = "com.vivo.tormevan";
                rawData1.keywords = string2;
                rawData.add(rawData1);

                SearchIndexRaw rawData2 = new SearchIndexRaw(context);
                rawData2.key = "wakeup_word";
                rawData2.rank = -3110;
                rawData2.title = context.getString(2131755486);
                rawData2.screenTitle = str;
                rawData2.className = className;
                rawData2.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData2.intentTargetPackage = "com.vivo.tormevan";
                // The word entries append fixed extra search terms to their base keywords.
                rawData2.keywords = string2 + " 重新训练 重新 训练 录入";
                rawData.add(rawData2);

                SearchIndexRaw rawData3 = new SearchIndexRaw(context);
                rawData3.key = "care_mode_wakeup_word";
                rawData3.rank = -3110;
                // Shares the wakeup_word title resource, but uses the care-mode keywords.
                rawData3.title = context.getString(2131755486);
                rawData3.screenTitle = str;
                rawData3.className = className;
                rawData3.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData3.intentTargetPackage = "com.vivo.tormevan";
                rawData3.keywords = string3 + " 重新训练 重新 训练 录入";
                rawData.add(rawData3);

                SearchIndexRaw rawData4 = new SearchIndexRaw(context);
                rawData4.key = "train_append";
                rawData4.rank = -3110;
                rawData4.title = context.getString(2131755487);
                rawData4.screenTitle = str;
                rawData4.className = className;
                rawData4.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData4.intentTargetPackage = "com.vivo.tormevan";
                rawData4.keywords = string2;
                rawData.add(rawData4);

                SearchIndexRaw rawData5 = new SearchIndexRaw(context);
                rawData5.key = "carmode_wakeup_enhance";
                rawData5.rank = -3110;
                // The title is chosen from the soft enhance switch state at the moment of
                // indexing.
                if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOnForContext(context)) {
                    rawData5.title = context.getString(2131755122);
                } else {
                    rawData5.title = context.getString(2131755475);
                }
                rawData5.screenTitle = str;
                rawData5.className = className;
                rawData5.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData5.intentTargetPackage = "com.vivo.tormevan";
                rawData5.keywords = string2;
                rawData.add(rawData5);

                SearchIndexRaw rawData6 = new SearchIndexRaw(context);
                rawData6.key = "soft_wakeup_word";
                rawData6.rank = -3110;
                rawData6.title = context.getString(2131755498);
                rawData6.screenTitle = str;
                rawData6.className = className;
                rawData6.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData6.intentTargetPackage = "com.vivo.tormevan";
                rawData6.keywords = string2;
                rawData.add(rawData6);

                SearchIndexRaw rawData7 = new SearchIndexRaw(context);
                rawData7.key = "soft_care_mode_wakeup_word";
                rawData7.rank = -3110;
                rawData7.title = context.getString(2131755498);
                rawData7.screenTitle = str;
                rawData7.className = className;
                rawData7.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData7.intentTargetPackage = "com.vivo.tormevan";
                rawData7.keywords = string3;
                rawData.add(rawData7);

                SearchIndexRaw rawData8 = new SearchIndexRaw(context);
                rawData8.key = "auto_open";
                rawData8.rank = -3110;
                rawData8.title = context.getString(2131755114);
                rawData8.screenTitle = str;
                rawData8.className = className;
                rawData8.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData8.intentTargetPackage = "com.vivo.tormevan";
                rawData8.keywords = string2;
                rawData.add(rawData8);

                SearchIndexRaw rawData9 = new SearchIndexRaw(context);
                rawData9.key = "care_mode";
                rawData9.rank = -3110;
                rawData9.title = context.getString(2131755137);
                rawData9.screenTitle = str;
                rawData9.className = className;
                rawData9.intentAction = "vivo.intent.action.wakeup.WAKEUP_SETTINGS";
                rawData9.intentTargetPackage = "com.vivo.tormevan";
                rawData9.keywords = string3;
                rawData.add(rawData9);

            } catch (Exception e) {
                // Entries added before the exception stay in the list, so a failure can return
                // fewer than nine.
                TormeVanLog.logDebug(WakeupSettingsActivity.TAG, "getRawDataToIndex exception:" + e.getMessage());
            }

            return rawData;
        }
    };

    private NestedScrollLayout mNestScrollLayout;

    private VToolbar mVToolBar;

    private WakeupSettingsFragment wakeupSettingsFragment;
    /**
     * Filled from launch extras in initIntentParams. Until then the defaults apply: back arrow
     * shown, not a menu, source 0.
     */
    private boolean needShowback = true;
    private boolean joviIsMenu = false;
    private int pullSource = 0;

    /**
     * Last configuration seen. It starts as an empty Configuration, so the first change is diffed
     * against defaults rather than against the launch configuration.
     */
    private Configuration mCurrentConfig = new Configuration();

    /**
     * Only translation changes are acted on. The toolbar title divider is shown while the
     * translation is negative and hidden at zero or above.
     */
    private final NestedScrollListener mNestListener = new NestedScrollListener() {
        @Override
        public void onScrollStarted() {
        }

        @Override
        public void onScrolled(View view, int translationY, int dxStep, int i3, int i4) {
        }

        @Override
        public void onScrollStopped() {
        }

        @Override
        public void onFlingStopped() {
        }

        @Override
        public void onTranslationChanged(float value) {
            mVToolBar.setTitleDividerVisibility(value < 0.0f);
        }
    };

    /**
     * Each extra is read in its own try, so one failing read keeps the others. joviIsMenu is read
     * only in break mode and stays false otherwise.
     */
    private void initIntentParams() {
        try {
            pullSource = getIntent().getIntExtra("tormevan_pull_source", 0);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "tormevan_pull_source exception", e);
        }

        try {
            needShowback = getIntent().getBooleanExtra("needShowback", true);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "needShowback exception", e);
        }

        try {
            if (VivoActivitySplitterUtils.isActivityInBreakMode(this)) {
                joviIsMenu = getIntent().getBooleanExtra("joviIsMenu", false);
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "joviIsMenu exception", e);
        }
    }

    /**
     * Same close-animation choice as BaseActivity, repeated here because this class extends
     * FragmentActivity.
     */
    private void setActivityCloseOverridePendingTransition(Context context) {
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

    private void setToolBar() {
        mVToolBar.setTitle(getString(2131755485));
        mVToolBar.showInCenter(!(VReflectionUtils.getRomVersion() >= 14.0f));
        mVToolBar.setNavigationIcon(3909);
        mVToolBar.setTitleViewAccessibilityHeading(true);
        // The arrow goes through finish, so the close animation also plays.
        mVToolBar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void finish() {
        super.finish();
        setActivityCloseOverridePendingTransition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Orientation, screen layout, screen size and density changes
        if ((mCurrentConfig.diff(configuration) & 0x40001580) != 0) {
            TormeVanLog.logDebug(TAG, "onConfigurationChanged needShowback:" + this.needShowback + ", joviIsMenu:" + this.joviIsMenu);
            // The back arrow is hidden (8) only when needShowback is false, joviIsMenu is true and
            // the fold main screen is active; any other combination shows it (0). For example,
            // false/true/true hides it, while false/true/false shows it.
            mVToolBar.setNavigationViewVisiable((needShowback || !joviIsMenu || !SpecialStateUtil.isFoldMainScreen()) ? 0 : 8);
        }

        // Stored after the comparison, so the next change is diffed against this one.
        mCurrentConfig.setTo(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TormeVanLog.logInfo(TAG, "onCreate");
        setContentView(2131492894);

        mVToolBar = (VToolbar) findViewById(2131296851);
        // The toolbar is set up before initIntentParams runs, so back-arrow visibility from the
        // extras is first applied in onResume.
        setToolBar();

        mNestScrollLayout = findViewById(2131296640);
        mNestScrollLayout.setNestedListener(mNestListener);

        wakeupSettingsFragment = new WakeupSettingsFragment();
        // The fragment fills the container. It is kept in a field so onNewIntent can hand later
        // intents to it.
        getSupportFragmentManager().beginTransaction().replace(2131296420, wakeupSettingsFragment).commit();

        initIntentParams();
        // Paired with setTrainingPending(false) in onDestroy.
        TormeVanUtils.setTrainingPending(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TormeVanLog.logInfo(TAG, "onDestroy");

        // A pending upgrade install is checked only when this screen is destroyed.
        if (ApkUpdateUtil.isInstallPending()) {
            ApkUpdateUtil.checkUpgrade();
        }
        mNestScrollLayout.setOnScrollChangeListener(null);
        TormeVanUtils.setTrainingPending(false);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 4) {
            TormeVanLog.logDebug(TAG, "onKeyDown: pullSource " + pullSource + ", joviIsMenu " + joviIsMenu);
            // Pressing back (key code 4) on API 33 or lower redirects only when pull source is 1,
            // the activity is in break mode and joviIsMenu is true. In that case a VIEW intent to
            // the agent home URI, carrying tormevan_finish=1, is started with the cancel-break
            // flag, CLEAR_TOP and SINGLE_TOP. The event is then consumed, so this activity does
            // not finish itself.
            if (Build.VERSION.SDK_INT <= 33 && pullSource == 1 && VivoActivitySplitterUtils.isActivityInBreakMode(this) && joviIsMenu) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("agent://homeviewpager/home?tormevan_finish=1"));
                VivoActivitySplitterUtils.addCancelBreakFlag(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            }
        }

        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // pullSource, needShowback and joviIsMenu are not re-read here; only the fragment sees the
        // new intent.
        wakeupSettingsFragment.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TormeVanLog.logDebug(TAG, "onResume needShowback:" + this.needShowback + ", joviIsMenu:" + this.joviIsMenu);
        // Reapplies the back-arrow rule on every resume. This is where the extras read at the end
        // of onCreate first take effect.
        mVToolBar.setNavigationViewVisiable((needShowback || !joviIsMenu || !SpecialStateUtil.isFoldMainScreen()) ? 0 : 8);
    }
}
