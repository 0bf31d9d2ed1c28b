package com.bravano.vvportal.multimedia.playback.model;

/** A media player's handle, kept by the application under its key. */
public class PlaybackHandler {
}
