/*
 * Gson fills a TaskDetailModel from the released task detail reply: price, media id, link, remark,
 * instructions, and the nested ContentBean with the copy to post. code is the only primitive
 * field, so a missing code reads as 0. A non-numeric code fails the whole parse, and
 * GsonUtil.fromJson then returns null. The rest are Strings that stay null when their key is
 * absent.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for a released task's detail; code is an int here, unlike the String code of
 * most other models.
 */
public class TaskDetailModel {

    private int code;
    private String message;
    private String unitPrice;
    /**
     * mediaId is text, kept apart from mediaPath and from the media list inside content.
     */
    private String mediaId;
    private String link;
    private String remark;
    private String direction;
    /**
     * This is one String for the instruction images, not a list like ContentBean.media.
     */
    private String directionImgs;
    private String mediaPath;
    /**
     * The reply must send this as a JSON object, because a string or array here fails the parse.
     */
    private ContentBean content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirectionImgs() {
        return directionImgs;
    }

    public void setDirectionImgs(String directionImgs) {
        this.directionImgs = directionImgs;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Copy text to post, its id and the relative paths of its images.
     */
    public static class ContentBean {

        /**
         * contentId is held as text even when the reply sends it as a number.
         */
        private String contentId;
        private String content;
        /**
         * These are relative paths only, so a caller has to prefix them before the images can be
         * loaded.
         */
        private List<String> media;

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getMedia() {
            return media;
        }

        public void setMedia(List<String> media) {
            this.media = media;
        }
    }
}
