/*
 * Holds one membership tier as a serializable bean with a name, a type code, a price string and
 * six nullable Boolean flags. The setters for name and type trim surrounding whitespace and keep
 * null as null. The other setters store the value as given, and each getter returns the stored
 * field unchanged.
 */
package com.pelvevia.dgmath.entity;

import java.io.Serializable;

public class VipEntity extends BaseEntity implements Serializable {
    /**
     * 序列化常量
     */
    private static final long serialVersionUID = 1L;


    /**
     * The constant names match the codes meant for the type field. That field is a plain String,
     * though, so nothing here checks a stored code against these names, and valueOf on an unknown
     * or differently cased code such as "Month" would throw IllegalArgumentException.
     */
    public enum VipType {
        free, month, half_year, year, super_vip
    }

    private String name; //名称(如会员)

    private String type; // 类型 vip的代号(如free, month, year, super_vip) 参数：VipType

    /**
     * Kept as text, so no parsing or range check happens here; by the field note, "0" marks the
     * free tier.
     */
    private String price; // 价格 0 -free

    /**
     * Boxed Boolean, so each flag is null until set, and unboxing a null getter result into a
     * boolean throws NullPointerException.
     */
    private Boolean freeCourse; // 免费课程

    private Boolean chargeCourse; //收费课程

    private Boolean vipQa; //vip解答组

    private Boolean materialDownload; //课件下载

    private Boolean videoDownload; //视频下载

    private Boolean firstPublishCourseRequirement; // 第一时间发布课程的

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Trimming turns " vip " into "vip", and a blank name becomes the empty string, not null.
        this.name = name == null ? null : name.trim();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Trimming lets a code such as " year " line up exactly with the enum name year.
        this.type = type == null ? null : type.trim();
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        // Unlike name and type, the price is stored untrimmed.
        this.price = price;
    }

    public Boolean getFreeCourse() {
        return freeCourse;
    }

    public void setFreeCourse(Boolean freeCourse) {
        this.freeCourse = freeCourse;
    }

    public Boolean getChargeCourse() {
        return chargeCourse;
    }

    public void setChargeCourse(Boolean chargeCourse) {
        this.chargeCourse = chargeCourse;
    }

    public Boolean getVipQa() {
        return vipQa;
    }

    public void setVipQa(Boolean vipQa) {
        this.vipQa = vipQa;
    }

    public Boolean getMaterialDownload() {
        return materialDownload;
    }

    public void setMaterialDownload(Boolean materialDownload) {
        this.materialDownload = materialDownload;
    }

    public Boolean getVideoDownload() {
        return videoDownload;
    }

    public void setVideoDownload(Boolean videoDownload) {
        this.videoDownload = videoDownload;
    }

    public Boolean getFirstPublishCourseRequirement() {
        return firstPublishCourseRequirement;
    }

    public void setFirstPublishCourseRequirement(Boolean firstPublishCourseRequirement) {
        this.firstPublishCourseRequirement = firstPublishCourseRequirement;
    }
}
