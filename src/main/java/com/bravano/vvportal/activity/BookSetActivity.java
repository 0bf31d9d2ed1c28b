package com.bravano.vvportal.activity;

/**
 * The launch target in book set mode.
 */
public class BookSetActivity extends HostActivity {
}
