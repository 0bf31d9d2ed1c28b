/*
 * A Robolectric shadow of MediaRecorder whose start also writes three bytes to the recorder's
 * output path, so a recording exists as a non-empty file.
 */
package com.bravano.vvportal.course.ui;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The microphone: a started recorder writes a take to its output file. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            // start declares no checked exception, so a failed write surfaces as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
