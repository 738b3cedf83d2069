/*
 * Adapts a preference activity's title bar calls to the Funtouch SDK version read once in the
 * constructor. Under version 2, each call goes to the same-named super method. Under version 1,
 * calls are mapped onto older super methods. For any other version, most calls do nothing.
 * onCreate applies the theme from FuntouchVersionHelper before super.onCreate whenever the version
 * is not -1. The two-argument icon setters choose an id by version and then reuse the single-id
 * setters.
 */
package com.vivo.widget;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.app.VivoPreferenceActivity;
import com.vivo.util.FuntouchVersionHelper;

public class VigourPreferenceActivity extends VivoPreferenceActivity {
    /**
     * Set once in the constructor and never reassigned, so every title call in one instance sees
     * the same version; -1 is the initial value and skips the theme.
     */
    private int mFuntouchSdkVersion = -1;

    public VigourPreferenceActivity() {
        mFuntouchSdkVersion = FuntouchVersionHelper.getFuntouchSdkVersion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the window and views the
        // base class creates.
        if (mFuntouchSdkVersion != -1) {
            setTheme(FuntouchVersionHelper.getThemeId());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        if (mFuntouchSdkVersion != -1) {
            setTheme(FuntouchVersionHelper.getThemeId());
        }
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public Button getTitleLeftButton() {
        return super.getTitleLeftButton();
    }

    @Override
    public Button getTitleRightButton() {
        return super.getTitleRightButton();
    }

    @Override
    public void initTitleLeftButton(CharSequence text, int res, View.OnClickListener listener) {
        // Under version 1, the button is shown with the given text, then given its background and
        // listener, so it is visible after this call. Other versions ignore the call.
        if (mFuntouchSdkVersion == 2) {
            super.initTitleLeftButton(text, res, listener);
        } else if (mFuntouchSdkVersion == 1) {
            super.showTitleLeftButton(text);
            super.setLeftTitleButtonBackground(res);
            super.onTitleLeftButtonPressed(listener);
        }
    }

    @Override
    public void initTitleRightButton(CharSequence text, int res, View.OnClickListener listener) {
        if (mFuntouchSdkVersion == 2) {
            super.initTitleRightButton(text, res, listener);
        } else if (mFuntouchSdkVersion == 1) {
            super.showTitleRightButton(text);
            super.setRightTitleButtonBackground(res);
            super.onTitleRightButtonPressed(listener);
        }
    }

    @Override
    public void setTitleLeftButtonEnable(boolean enabled) {
        // Enabling maps to the older enable setters under version 1 and does nothing for other
        // versions.
        if (mFuntouchSdkVersion == 2) {
            super.setTitleLeftButtonEnable(enabled);
        } else if (mFuntouchSdkVersion == 1) {
            super.setLeftTitleButtonEnable(enabled);
        }
    }

    @Override
    public void setTitleRightButtonEnable(boolean enabled) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleRightButtonEnable(enabled);
        } else if (mFuntouchSdkVersion == 1) {
            super.setRightTitleButtonEnable(enabled);
        }
    }

    @Override
    public void setTitleLeftButtonText(CharSequence leftButtonText) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleLeftButtonText(leftButtonText);
        } else if (mFuntouchSdkVersion == 1) {
            super.showTitleLeftButton(leftButtonText);
        }
    }

    @Override
    public void setTitleRightButtonText(CharSequence rightButtonText) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleRightButtonText(rightButtonText);
        } else if (mFuntouchSdkVersion == 1) {
            super.showTitleRightButton(rightButtonText);
        }
    }

    @Override
    public void setTitleLeftButtonIcon(int leftButtonIconId) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleLeftButtonIcon(leftButtonIconId);
        } else if (mFuntouchSdkVersion == 1) {
            // Version 1 shows the button with empty text and uses the icon id as its background.
            super.showTitleLeftButton("");
            super.setLeftTitleButtonBackground(leftButtonIconId);
        }
    }

    @Override
    public void setTitleRightButtonIcon(int rightButtonIconId) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleRightButtonIcon(rightButtonIconId);
        } else if (mFuntouchSdkVersion == 1) {
            super.showTitleRightButton("");
            super.setRightTitleButtonBackground(rightButtonIconId);
        }
    }

    public void setTitleLeftButtonIcon(int iconIdForFuntouchOs2, int iconIdForFuntouchOs1) {
        // Only an id greater than 3 returned by selectIconId is applied. Passing through the
        // single-id overload means the version branch runs again, so version 1 still gets the
        // empty-text and background form.
        int iconId = FuntouchVersionHelper.selectIconId(iconIdForFuntouchOs2, iconIdForFuntouchOs1, mFuntouchSdkVersion);
        if (iconId > 3) {
            setTitleLeftButtonIcon(iconId);
        }
    }

    public void setTitleRightButtonIcon(int iconIdForFuntouchOs2, int iconIdForFuntouchOs1) {
        int iconId = FuntouchVersionHelper.selectIconId(iconIdForFuntouchOs2, iconIdForFuntouchOs1, mFuntouchSdkVersion);
        if (iconId > 3) {
            setTitleRightButtonIcon(iconId);
        }
    }

    @Override
    public void setTitleLeftButtonClickListener(View.OnClickListener leftButtonClickListener) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleLeftButtonClickListener(leftButtonClickListener);
        } else if (mFuntouchSdkVersion == 1) {
            super.onTitleLeftButtonPressed(leftButtonClickListener);
        }
    }

    @Override
    public void setTitleRightButtonClickListener(View.OnClickListener rightButtonClickListener) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleRightButtonClickListener(rightButtonClickListener);
        } else if (mFuntouchSdkVersion == 1) {
            super.onTitleRightButtonPressed(rightButtonClickListener);
        }
    }

    @Override
    public void showTitleLeftButton() {
        // There is no version 1 mapping for the no-argument show, so this does nothing there.
        if (mFuntouchSdkVersion == 2) {
            super.showTitleLeftButton();
        }
    }

    @Override
    public void showTitleRightButton() {
        if (mFuntouchSdkVersion == 2) {
            super.showTitleRightButton();
        }
    }

    @Override
    public void hideTitleLeftButton() {
        // Hiding passes through regardless of version.
        super.hideTitleLeftButton();
    }

    @Override
    public void hideTitleRightButton() {
        super.hideTitleRightButton();
    }

    @Override
    public TextView getTitleCenterView() {
        // Returns null for any version other than 1 or 2, so callers must check for null.
        if (mFuntouchSdkVersion == 2) {
            return super.getTitleCenterView();
        }else if (mFuntouchSdkVersion == 1) {
            return super.getCenterTitle();
        }
        return null;
    }

    @Override
    public void setTitleCenterText(CharSequence text) {
        // Center text, subtext and subview visibility change only under version 2.
        if (mFuntouchSdkVersion == 2) {
            super.setTitleCenterText(text);
        }
    }

    @Override
    public void setTitleCenterSubText(CharSequence text) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleCenterSubText(text);
        }
    }

    @Override
    public void setTitleCenterSubViewVisible(boolean visible) {
        if (mFuntouchSdkVersion == 2) {
            super.setTitleCenterSubViewVisible(visible);
        }
    }

    @Override
    public void setOnTitleClickListener(View.OnClickListener listener) {
        // Both the listener and the target overloads pass through for every version.
        super.setOnTitleClickListener(listener);
    }

    @Override
    public void setOnTitleClickListener(View target) {
        super.setOnTitleClickListener(target);
    }

    @Override
    public void setOnTitleClickListener() {
        // The no-argument form takes effect only under version 2.
        if (mFuntouchSdkVersion == 2) {
            super.setOnTitleClickListener();
        }
    }

}
