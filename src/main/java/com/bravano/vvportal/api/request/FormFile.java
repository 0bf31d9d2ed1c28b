package com.bravano.vvportal.api.request;

import java.io.File;

/**
 * A file part of a multipart request: the form field and either bytes or a file on disk.
 */
public class FormFile {
    public final String field;
    public final byte[] data;
    public final File file;

    public FormFile(String field, byte[] data) {
        this.field = field;
        this.data = data;
        this.file = null;
    }

    public FormFile(String field, File file) {
        this.field = field;
        this.data = null;
        this.file = file;
    }

    public String getFileName() {
        return file != null ? file.getName() : field;
    }
}
