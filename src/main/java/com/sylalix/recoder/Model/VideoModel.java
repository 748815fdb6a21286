/*
 * Name-and-path pair for one video row; the no-argument constructor leaves both null, and nothing
 * in the class can set them afterwards.
 */
package com.sylalix.recoder.Model;

/**
 * One recorded video: its file name and full path.
 */
public class VideoModel {

    private String name;
    private String path;

    public VideoModel() {
    }

    public VideoModel(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
