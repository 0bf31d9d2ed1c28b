/*
 * Carries the QQ SDK's UiError for a failed sign-in to subscribers.
 */
package com.bravano.vvportal.event.qq;

import com.tencent.tauth.UiError;

/** QQ sign-in failed. */
public class QQLoginErrorEvent {
    public final UiError error;

    public QQLoginErrorEvent(UiError error) {
        this.error = error;
    }
}
