/*
 * Gives SkinStyle callers the transparent skin, which has its own event and empty layouts but
 * reuses the white skin's arrow drawables rather than having any of its own.
 */
package com.welnenia.calendar.skin;

import com.welnenia.calendar.R;

public final class TransparentSkin implements SkinStyle {
    @Override
    public final int getEventLayout() {
        // Only the layouts are transparent-specific resources, so editing the white arrow
        // drawables also changes how this skin looks.
        return R.layout.skin_transparent_event;
    }

    @Override
    public final int getEmptyLayout() {
        return R.layout.skin_transparent_empty;
    }

    // Uses the white skin's arrows with on and off states swapped
    @Override
    public final int getLeftOnDrawable() {
        return R.drawable.skin_white_left_off;
    }

    @Override
    public final int getLeftOffDrawable() {
        return R.drawable.skin_white_left_on;
    }

    @Override
    public final int getRightOnDrawable() {
        return R.drawable.skin_white_right_off;
    }

    @Override
    public final int getRightOffDrawable() {
        return R.drawable.skin_white_right_on;
    }
}
