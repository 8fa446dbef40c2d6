package com.zenvalin.magazine.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

@Entity
public class Annotation {
    @Id(autoincrement = true)
    private Long id;

    private String annotationPageTitle;
    private String annotationText;
    private String annotationSerialized;
    private String annotationColor;
    private String annotationColorCode;
    private Integer annotationPageNumber;

    @NotNull
    private Long annoataionPageId;

    private Long issueId;

    @Generated(hash = 1007125917)
    public Annotation(Long id, String annotationPageTitle, String annotationText,
                      String annotationSerialized, String annotationColor, String annotationColorCode,
                      Integer annotationPageNumber, @NotNull Long annoataionPageId, Long issueId) {
        this.id = id;
        this.annotationPageTitle = annotationPageTitle;
        this.annotationText = annotationText;
        this.annotationSerialized = annotationSerialized;
        this.annotationColor = annotationColor;
        this.annotationColorCode = annotationColorCode;
        this.annotationPageNumber = annotationPageNumber;
        this.annoataionPageId = annoataionPageId;
        this.issueId = issueId;
    }

    @Generated(hash = 780386921)
    public Annotation() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnnotationPageTitle() {
        return this.annotationPageTitle;
    }

    public void setAnnotationPageTitle(String annotationPageTitle) {
        this.annotationPageTitle = annotationPageTitle;
    }

    public String getAnnotationText() {
        return this.annotationText;
    }

    public void setAnnotationText(String annotationText) {
        this.annotationText = annotationText;
    }

    public String getAnnotationSerialized() {
        return this.annotationSerialized;
    }

    public void setAnnotationSerialized(String annotationSerialized) {
        this.annotationSerialized = annotationSerialized;
    }

    public String getAnnotationColor() {
        return this.annotationColor;
    }

    public void setAnnotationColor(String annotationColor) {
        this.annotationColor = annotationColor;
    }

    public String getAnnotationColorCode() {
        return this.annotationColorCode;
    }

    public void setAnnotationColorCode(String annotationColorCode) {
        this.annotationColorCode = annotationColorCode;
    }

    public Integer getAnnotationPageNumber() {
        return this.annotationPageNumber;
    }

    public void setAnnotationPageNumber(Integer annotationPageNumber) {
        this.annotationPageNumber = annotationPageNumber;
    }

    public Long getAnnoataionPageId() {
        return this.annoataionPageId;
    }

    public void setAnnoataionPageId(Long annoataionPageId) {
        this.annoataionPageId = annoataionPageId;
    }

    public Long getIssueId() {
        return this.issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }
}
