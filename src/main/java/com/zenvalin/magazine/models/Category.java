/*
 * A category attached to one article, stored by greenDAO in the CATEGORY table through
 * CategoryDao. Equality ignores the row id and the article link and compares only categoryId, so
 * copies of one category under several articles collapse to one entry in a HashSet and match each
 * other with contains.
 */
package com.zenvalin.magazine.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A category of one article: one row is saved per article and category.
 */
@Entity
public class Category {
    /**
     * Row key, null until insert; each article's copy of a category gets its own.
     */
    @Id(autoincrement = true)
    private Long id;

    /**
     * Primitive, so it is 0 after the no-argument constructor, and its column is NOT NULL.
     */
    private long categoryId;
    private String categoryTitle;
    private String categoryColor;
    private int categoryPosition;
    private long categoryDate;
    private long categoryUpdated;
    /**
     * The owning article's row id; CategoryDao lists an article's categories by matching this
     * column.
     */
    private Long articleId;

    public Category(Long id, long categoryId, String categoryTitle, String categoryColor,
                    int categoryPosition, long categoryDate, long categoryUpdated, Long articleId) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
        this.categoryColor = categoryColor;
        this.categoryPosition = categoryPosition;
        this.categoryDate = categoryDate;
        this.categoryUpdated = categoryUpdated;
        this.articleId = articleId;
    }

    public Category() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryTitle() {
        return this.categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getCategoryColor() {
        return this.categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public int getCategoryPosition() {
        return this.categoryPosition;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public long getCategoryDate() {
        return this.categoryDate;
    }

    public void setCategoryDate(long categoryDate) {
        this.categoryDate = categoryDate;
    }

    public long getCategoryUpdated() {
        return this.categoryUpdated;
    }

    public void setCategoryUpdated(long categoryUpdated) {
        this.categoryUpdated = categoryUpdated;
    }

    public Long getArticleId() {
        return this.articleId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    /**
     * Rows of different articles are the same category when their server ids match, which is how
     * getRelatedArticles finds articles sharing a category.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Also rejects null, since instanceof is false for null.
        if (!(o instanceof Category)) {
            return false;
        }
        // Only categoryId counts: rows with ids 7 and 9 but categoryId 42 are equal.
        return categoryId == ((Category) o).categoryId;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal categories land in the same HashSet or
        // HashMap bucket.
        return Long.hashCode(categoryId);
    }
}
