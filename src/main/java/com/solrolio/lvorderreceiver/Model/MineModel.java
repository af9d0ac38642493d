package com.solrolio.lvorderreceiver.Model;

/**
 * One row of the mine menu: its text, icon and the arrow icon on the right.
 */
public class MineModel {

    private String desc;
    private int img;
    private int img_back;

    /**
     * Argument order is text, icon, arrow icon; swapping the two ints still compiles, so keep the
     * order.
     */
    public MineModel(String desc, int img, int img_back) {
        this.desc = desc;
        this.img = img;
        this.img_back = img_back;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getImg_back() {
        return img_back;
    }

    public void setImg_back(int img_back) {
        this.img_back = img_back;
    }
}
