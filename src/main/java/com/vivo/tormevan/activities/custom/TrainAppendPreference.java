/*
 * Shows a preference row inflated from the train_add layout, whose image gets the add-word icon as
 * its background and is passed to SpecialStateUtil.forbidNightMode when the row is created.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.widget.theme.R;

import app.util.SpecialStateUtil;

public class TrainAppendPreference extends Preference {
    private ImageView imageView;
    private Context context;
    public TrainAppendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TrainAppendPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // super.onBindView is not called, so title and summary are not bound here; only the image
        // background is set, reusing the view found in onCreateView when there is one.
        if (imageView == null) {
            imageView = (ImageView) view.findViewById(R.id.image);
        }
        imageView.setBackgroundResource(com.vivo.tormevan.R.drawable.ic_vivo_setting_addword);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the preference list adds the returned row itself.
        View layout = inflater.inflate(com.vivo.tormevan.R.layout.train_add, parent, false);
        imageView = (ImageView) layout.findViewById(R.id.image);
        SpecialStateUtil.forbidNightMode(imageView);
        return layout;
    }

}
