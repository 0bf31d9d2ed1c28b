package com.bravano.vvportal.login.event;

/** The user has left the login page without signing in. */
public class LoginCancelEvent {
}
