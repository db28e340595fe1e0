/*
 * Supplies the black skin's resources through SkinStyle: two layout IDs and four arrow drawable
 * IDs, each a fixed constant from the generated R class, so every call returns the same value.
 */
package com.welnenia.calendar.skin;

import com.welnenia.calendar.R;

public final class BlackSkin implements SkinStyle {
    @Override
    public final int getEventLayout() {
        return R.layout.skin_black_event;
    }

    @Override
    public final int getEmptyLayout() {
        return R.layout.skin_black_empty;
    }

    /**
     * Each arrow has an on and an off drawable, all with the skin_black_ prefix.
     */
    @Override
    public final int getLeftOnDrawable() {
        return R.drawable.skin_black_left_on;
    }

    @Override
    public final int getLeftOffDrawable() {
        return R.drawable.skin_black_left_off;
    }

    @Override
    public final int getRightOnDrawable() {
        return R.drawable.skin_black_right_on;
    }

    @Override
    public final int getRightOffDrawable() {
        return R.drawable.skin_black_right_off;
    }
}
