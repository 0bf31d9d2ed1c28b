package com.bravano.vvportal.event.qq;

/** The user cancelled QQ sign-in. */
public class QQLoginCancelEvent {
}
