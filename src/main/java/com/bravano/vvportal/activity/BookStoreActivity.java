package com.bravano.vvportal.activity;

/**
 * The launch target in book store mode.
 */
public class BookStoreActivity extends HostActivity {
}
