package com.bravano.vvportal.event;

/** WeChat reported a share as done. */
public class WxAuthSuccessEvent {
}
