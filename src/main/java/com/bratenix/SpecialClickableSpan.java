package com.bratenix;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable @mention or #tag of a caption, drawn bold without an underline; text is what it
 * covers.
 */
public abstract class SpecialClickableSpan extends ClickableSpan {

    protected String text;

    public SpecialClickableSpan(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }
}
