package com.bravano.vvportal.api;

import com.bravano.vvportal.api.request.FormFile;

import java.util.Map;

/**
 * A multipart request: its parameters and files, sent by RequestHelper.send or upload.
 */
public class ParamRequest {
    /**
     * params and files may stay null. createRequest fills params only after building a body, and
     * files only when the cached logo file exists.
     */
    private String url;
    private Map<String, String> params;
    private Map<String, FormFile> files;

    public ParamRequest(String url, Map<String, String> params, Map<String, FormFile> files) {
        this.url = url;
        this.params = params;
        this.files = files;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, FormFile> getFiles() {
        return files;
    }

    public void setFiles(Map<String, FormFile> files) {
        this.files = files;
    }
}
