/*
 * Holds a text style: a color kept as an unparsed string, and a size and two margins as ints, all
 * given to the constructor and replaceable through setters. Nothing here validates or converts
 * them, so format and units are settled where the values are applied.
 */
package com.mivanix.adsdk.conf;

public class TextOption {

    private String textColor;
    
    private int textSize;

    private int leftMargin;

    private int bottomMagin;

    public TextOption(String textColor, int textSize, int leftMargin, int bottomMagin) {

        this.textColor = textColor;
        this.textSize = textSize;
        this.leftMargin = leftMargin;
        this.bottomMagin = bottomMagin;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getBottomMagin() {
        return bottomMagin;
    }

    public void setBottomMagin(int bottomMagin) {
        this.bottomMagin = bottomMagin;
    }
}
