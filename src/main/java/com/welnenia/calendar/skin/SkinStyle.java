/*
 * Describes a widget skin through six int getters: two layouts and the on and off state of each
 * arrow.
 */
package com.welnenia.calendar.skin;

/**
 * A widget skin: its two layouts and its four arrow drawables.
 */
public interface SkinStyle {
    int getEventLayout();

    int getEmptyLayout();

    int getLeftOnDrawable();

    int getLeftOffDrawable();

    int getRightOnDrawable();

    int getRightOffDrawable();
}
