/*
 * Row of dot images marking which item of a sequence is current. initUI rebuilds the row with
 * count dots, giving the first one pointer_icon_ and the rest pointer_icon. setCurrentIndex then
 * moves the highlight by resetting the previously current dot and marking the new one, tracking
 * the position in currentIndex.
 */
package com.torreto.torreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torreto.torreto.R;

import java.util.ArrayList;
import java.util.List;

public class Pointer extends LinearLayout {

    private List<ImageView> pointers;
    private int currentIndex = 0;

    public Pointer(Context context) {
        super(context);
    }

    public Pointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initUI(Context context, int count, int pointer_icon, int pointer_icon_) {
        this.removeAllViews();
        currentIndex = 0;
        // With count 0 or 1 no dots are added and pointers keeps its previous list, or stays null
        // on the first call.
        if (count > 1) {
            pointers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ImageView pointer = new ImageView(context);
                pointer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pointer.setPadding(5, 5, 5, 5);
                if (i == 0) {
                    pointer.setImageResource(pointer_icon_);
                } else {
                    pointer.setImageResource(pointer_icon);
                }
                addView(pointer);
                pointers.add(pointer);
            }
        }
    }

    public void setCurrentIndex(int currentIndex) {
        // The swap uses the fixed drawables pointer and pointer_, not the icons passed to initUI.
        // The index must lie within 0 to count - 1 of the last initUI.
        pointers.get(this.currentIndex).setImageResource(R.drawable.pointer);
        pointers.get(currentIndex).setImageResource(R.drawable.pointer_);
        this.currentIndex = currentIndex;
    }

}
