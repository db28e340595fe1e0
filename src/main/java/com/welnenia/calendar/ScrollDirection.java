/*
 * Scroll directions: to the first item, the previous one, or the next one.
 */
package com.welnenia.calendar;

public enum ScrollDirection {
  FIRST,

  PREV,

  NEXT
}
