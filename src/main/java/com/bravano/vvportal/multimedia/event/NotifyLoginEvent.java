package com.bravano.vvportal.multimedia.event;

/** The user has signed in. */
public class NotifyLoginEvent {
}
