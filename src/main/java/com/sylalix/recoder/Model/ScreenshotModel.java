/*
 * Immutable name-and-path pair for one screenshot row; filePath is the absolute path the
 * screenshot list loads, opens, shares and deletes.
 */
package com.sylalix.recoder.Model;

/**
 * One screenshot: its file name and full path.
 */
public class ScreenshotModel {

    private String fileName;
    private String filePath;

    public ScreenshotModel(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
