package com.bravano.vvportal.coursecard.event;

/** The lesson stars have been read (from the cache or the server): pages show them again. */
public class StarDataReadyEvent {
}
