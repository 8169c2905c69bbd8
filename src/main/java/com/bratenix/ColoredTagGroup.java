/*
 * Holds hashtag chips. addTag prefixes the text with '#' and colors the chip from a randomly
 * chosen entry of the mdcolor_900 array resource. Clicks on any chip come back through onClick,
 * which strips the '#' and passes the rest to the OnTagClicked callback. setColorful switches new
 * chips from colored text on white to white text on a colored background.
 */
package com.bratenix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class ColoredTagGroup extends ChipGroup implements View.OnClickListener {

    private OnTagClicked onTagClicked;
    /**
     * Read only in addTag, so changing it affects only chips added afterwards.
     */
    private boolean colorful = false;

    public ColoredTagGroup(Context context) {
        super(context);
    }

    public ColoredTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredTagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorful(boolean colorful) {
        this.colorful = colorful;
    }

    public void addTag(String tag) {
        Chip chip = new Chip(getContext());
        chip.setText("#" + tag);
        chip.setChipBackgroundColor(ColorStateList.valueOf(Color.WHITE));
        chip.setCloseIconVisible(false);
        chip.setChipIconVisible(false);
        chip.setCheckedIconVisible(false);
        // In colorful mode this color is overwritten below, and the background gets its own
        // separately drawn random color.
        chip.setTextColor(ColorStateList.valueOf(getMatColor("900")));
        if (colorful) {
            chip.setChipBackgroundColor(ColorStateList.valueOf(getMatColor("900")));
            chip.setTextColor(ColorStateList.valueOf(Color.WHITE));
        }

        chip.setOnClickListener(this);

        addView(chip);
    }

    private int getMatColor(String typeColor) {
        int returnColor = Color.BLACK;
        // Looks the array up by name. A result of 0 means no such resource, and black is returned.
        int arrayId = getResources().getIdentifier("mdcolor_" + typeColor, "array", getContext().getPackageName());
        if (arrayId != 0) {
            TypedArray colors = getResources().obtainTypedArray(arrayId);
            // Math.random() stays below 1, so with 19 colors the index runs from 0 to 18.
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // Typed arrays must be recycled after use.
            colors.recycle();
        }
        return returnColor;
    }

    public void setOnTagClicked(OnTagClicked onTagClicked) {
        this.onTagClicked = onTagClicked;
    }

    @Override
    public void onClick(View view) {
        if (onTagClicked != null) {
            Chip chip = (Chip) view;
            // Drops the leading '#': "#food" is reported as "food".
            onTagClicked.tagClicked(chip.getText().subSequence(1, chip.getText().length()));
        }
    }

    public interface OnTagClicked {
        void tagClicked(CharSequence tag);
    }

}
