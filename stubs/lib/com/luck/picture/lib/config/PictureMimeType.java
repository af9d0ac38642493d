// Stand-in for PictureSelector 2.x (com.luck.picture.lib): media kinds and their codes.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** The gallery filter for images. */
    public static int ofImage() {
        return 1;
    }

    /** 1 for an image type such as "image/jpeg", 2 for "video/...", 3 for "audio/...". */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) return 2;
        if (pictureType != null && pictureType.startsWith("audio")) return 3;
        return 1;
    }
}
