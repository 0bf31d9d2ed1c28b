package com.bravano.vvportal.event;

/** WeChat reported a share as failed or cancelled. */
public class WxAuthFailEvent {
}
