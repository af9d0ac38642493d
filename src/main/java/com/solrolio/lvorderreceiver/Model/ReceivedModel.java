/*
 * Gson fills a ReceivedModel from one reply that combines the released task (its type, platform,
 * price, link, remark, instructions and copy) with the user's submission and the review outcome.
 * Every top-level field is a String except content, which Gson builds as a nested ContentBean from
 * a JSON object. Fields are matched to JSON keys by exact name, so the rText, rLink and rPhoto
 * keys depend on that spelling, and their accessors take the getrText form. Any key absent from
 * the reply leaves its field null.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for a received task's detail: the task as released plus what the user
 * submitted (rText, rLink, rPhoto) and the reviewer's answer.
 */
public class ReceivedModel {

    private String code;
    private String message;
    private String typeName;
    private String platformName;
    private String unitPrice;
    private String link;
    private String remark;
    private String direction;
    /**
     * directionImgs is a single String, not a list like ContentBean.media.
     */
    private String directionImgs;
    private String mediaPath;
    /**
     * The reply must send this as a JSON object. A plain string or array here makes parsing fail,
     * and GsonUtil.fromJson then yields null for the whole reply.
     */
    private ContentBean content;
    private String rText;
    private String rLink;
    private String rPhoto;
    /**
     * refuseCause and rejectCause are two separate fields, and either one is null when the reply
     * omits its key.
     */
    private String refuseCause;
    private String rejectCause;
    /**
     * feedback is text as sent and is null when absent.
     */
    private String feedback;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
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

    public String getrText() {
        return rText;
    }

    public void setrText(String rText) {
        this.rText = rText;
    }

    public String getrLink() {
        return rLink;
    }

    public void setrLink(String rLink) {
        this.rLink = rLink;
    }

    public String getrPhoto() {
        return rPhoto;
    }

    public void setrPhoto(String rPhoto) {
        this.rPhoto = rPhoto;
    }

    public String getRefuseCause() {
        return refuseCause;
    }

    public void setRefuseCause(String refuseCause) {
        this.refuseCause = refuseCause;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * Copy text and the relative paths of its images.
     */
    public static class ContentBean {

        /**
         * This shares its name with the outer content field but holds only the text of the copy.
         */
        private String content;
        /**
         * Each element is one relative path held as text. The list is null when the media key is
         * absent and empty when the array is empty.
         */
        private List<String> media;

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
