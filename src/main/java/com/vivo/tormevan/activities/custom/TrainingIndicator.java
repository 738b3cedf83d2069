/*
 * Shows training progress as up to six dots plus a "current/total" label. setTrainingNum chooses
 * how many dots are visible, and setCurrentIndex marks progress. Dots before the 1-based current
 * step get the lock image, the current one gets the selected image and later ones get the unlock
 * image. The dot ids are filled in onFinishInflate, so both setters need inflation to have
 * finished.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.tormevan.R;

public class TrainingIndicator extends RelativeLayout {
    private int[] dotIds;
    private int currentIndex = -1;
    private final int maxCount = 6;
    private int trainingNum = 4;

    private TextView indexText;

    public TrainingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainingIndicator(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dotIds = new int[6];
        dotIds[0] = R.id.train_indicator_img_0;
        dotIds[1] = R.id.train_indicator_img_1;
        dotIds[2] = R.id.train_indicator_img_2;
        dotIds[3] = R.id.train_indicator_img_3;
        dotIds[4] = R.id.train_indicator_img_4;
        dotIds[5] = R.id.train_indicator_img_5;
        indexText = (TextView) findViewById(R.id.train_indicator_text);
        updateDots();
    }

    private void updateDots() {
        // Example with trainingNum 4: dots 0 to 3 are shown and dots 4 and 5 are removed from the
        // layout.
        for (int i = 0; i < trainingNum; i++) {
            ((ImageView) findViewById(dotIds[i])).setVisibility(View.VISIBLE);
        }
        for (int i = trainingNum; i < maxCount; i++) {
            ((ImageView) findViewById(dotIds[i])).setVisibility(View.GONE);
        }
    }

    private void updateIndexText() {
        for (int i = 0; i < trainingNum; i++) {
            ImageView imageView = ((ImageView) findViewById(dotIds[i]));
            if (i < currentIndex - 1) {
                imageView.setImageResource(R.drawable.kws_train_point_lock);
            } else if (i == currentIndex - 1) {
                imageView.setImageResource(R.drawable.kws_train_point_selected);
            } else {
                imageView.setImageResource(R.drawable.kws_train_point_unlock);
            }
        }
        // With 4 steps, index 2 shows "2/4", index 5 marks all dots locked but leaves the label as
        // it was, and -1 clears it.
        if (currentIndex >= 0 && currentIndex <= trainingNum) {
            indexText.setText(currentIndex + "/" + trainingNum);
        } else if (currentIndex <= 0){
            indexText.setText("");
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        // Values above trainingNum + 1 are ignored, but the dots and the label are still
        // refreshed.
        if (currentIndex <= trainingNum + 1) {
            this.currentIndex = currentIndex;
        }
        updateIndexText();
    }

    public void setTrainingNum(int number) {
        if (number > 0 && number <= maxCount) {
            trainingNum = number;
        } else {
            // Counts outside 1 to 6 fall back to 4; only visibility is updated, not the dot
            // images.
            trainingNum = 4;
        }
        updateDots();
    }
}
