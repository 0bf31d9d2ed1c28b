package com.bravano.vvportal.microlib;

import com.bravano.vvportal.activity.HostActivity;

/**
 * The launch target in micro library mode.
 */
public class MicroLibActivity extends HostActivity {
}
