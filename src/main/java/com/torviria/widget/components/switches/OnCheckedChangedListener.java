package com.torviria.widget.components.switches;

import android.view.View;

/**
 * 选中状态监听器
 */
public interface OnCheckedChangedListener {
    /**
     * 控件选中状态发生变化时，回调此函数，通知调用者
     *
     * @param buttonView 发生状态变化的控件
     * @param isChecked  该控件是否被选中
     */
    void onCheckChanged(View buttonView, boolean isChecked);
}
