/*
 * A dialog row with a title and an optional subtitle, which stays null with the one-argument
 * constructor.
 */
package com.welnenia.calendar;

public final class DialogItem {
  String title;

  String subtitle;

  public DialogItem(String title) {
    this.title = title;
  }

  public DialogItem(String title, String subtitle) {
    this.title = title;
    this.subtitle = subtitle;
  }
}
