package com.bravano.vvportal.image;

/** The application's image decoder; it holds no state of its own. */
public class ImageDecoder {
}
