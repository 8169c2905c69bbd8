/*
 * Turns pages about the vertical axis around their inner edge, like a cube face.
 */
package com.bratenix.pagetransformers;

import android.view.View;

public class CubeOutTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
    	view.setPivotX(position < 0f ? view.getWidth() : 0f);
    	view.setPivotY(view.getHeight() * 0.5f);
    	// 25° per page of offset, so ±1 gives ±25°.
    	view.setRotationY(position * 25f);
    }

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
    
}
