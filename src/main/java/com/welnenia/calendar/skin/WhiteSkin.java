/*
 * Supplies the white skin's layout and arrow drawable resource IDs through SkinStyle, each a fixed
 * constant from the generated R class, with no state kept.
 */
package com.welnenia.calendar.skin;

import com.welnenia.calendar.R;

public final class WhiteSkin implements SkinStyle {
    @Override
    public final int getEventLayout() {
        return R.layout.skin_white_event;
    }

    @Override
    public final int getEmptyLayout() {
        return R.layout.skin_white_empty;
    }

    /**
     * TransparentSkin also returns these four arrow drawables with on and off swapped, so editing
     * them changes both skins.
     */
    @Override
    public final int getLeftOnDrawable() {
        return R.drawable.skin_white_left_on;
    }

    @Override
    public final int getLeftOffDrawable() {
        return R.drawable.skin_white_left_off;
    }

    @Override
    public final int getRightOnDrawable() {
        return R.drawable.skin_white_right_on;
    }

    @Override
    public final int getRightOffDrawable() {
        return R.drawable.skin_white_right_off;
    }
}
