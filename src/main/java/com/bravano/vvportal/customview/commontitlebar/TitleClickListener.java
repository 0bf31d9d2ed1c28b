package com.bravano.vvportal.customview.commontitlebar;

/**
 * Clicks on a SuperTitleBar's left button, right button and title; each is optional. The left
 * (back) button does what the title does unless it is given its own action.
 */
public abstract class TitleClickListener {

    /**
     * This defaults to the title's action, so overriding only onTitleClick also covers the back
     * button.
     */
    public void onLeftClick() {
        onTitleClick();
    }

    public void onRightClick() {
    }

    public void onTitleClick() {
    }
}
