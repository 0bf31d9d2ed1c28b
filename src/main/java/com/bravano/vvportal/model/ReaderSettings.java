package com.bravano.vvportal.model;

/** The reader's settings; the application only holds a reference to them. */
public class ReaderSettings {
}
