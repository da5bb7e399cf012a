/*
 * Immutable value for one row: the icon drawable's name, the text and an int tag, all fixed in the
 * constructor and not checked.
 */
package com.melvodex.ultraconnect.models;

/**
 * One ChoiceAdapter row: the name of its icon drawable, its text and its tag.
 */
public class Tabs {
  private final String icon;
  private final String text;
  private final int tag;

  public Tabs(String icon, String text, int tag) {
    this.icon = icon;
    this.text = text;
    this.tag = tag;
  }

  public String getIcon() {
    return icon;
  }

  public String getText() {
    return text;
  }

  public int getTag() {
    return tag;
  }
}
