package com.dalvodex.fakecall.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default item animator without the cross-fade on change, so rows rebound every second for
 * the countdown do not flicker.
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
