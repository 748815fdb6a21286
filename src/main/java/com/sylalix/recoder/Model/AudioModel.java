/*
 * Immutable name-and-path pair read by the recording list; the tests fill uri with plain file
 * paths, not Uri strings.
 */
package com.sylalix.recoder.Model;

/**
 * One audio recording: its file name and the path of the file.
 */
public class AudioModel {

    private String fileName;
    private String uri;

    public AudioModel(String fileName, String uri) {
        this.fileName = fileName;
        this.uri = uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUri() {
        return uri;
    }
}
