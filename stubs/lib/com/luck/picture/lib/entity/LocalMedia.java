// Stand-in for PictureSelector 2.x (com.luck.picture.lib): one picked file, by path and MIME type.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    /** Absolute path of a local file. */
    public String getPath() {
        return path;
    }

    /** MIME type, e.g. "image/jpeg". */
    public String getPictureType() {
        return pictureType;
    }

    @Override
    public String toString() {
        return "LocalMedia{path=" + path + ", pictureType=" + pictureType + "}";
    }
}
