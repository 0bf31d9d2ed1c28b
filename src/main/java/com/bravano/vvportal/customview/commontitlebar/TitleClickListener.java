package com.bravano.vvportal.customview.commontitlebar;

/**
 * Clicks on a SuperTitleBar's left button, right button and title; each is optional.
 */
public abstract class TitleClickListener {

    public void onLeftClick() {
    }

    public void onRightClick() {
    }

    public void onTitleClick() {
    }
}
