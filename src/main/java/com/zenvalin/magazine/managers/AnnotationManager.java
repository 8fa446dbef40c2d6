/*
 * Stores and looks up page annotations through a greenDAO AnnotationDao taken from the
 * application's DAO session. Annotations are filtered by issue id or page id and listed in
 * ascending page-number order. Bulk deletes query first and then delete the matching rows one at a
 * time. The DAO is fetched when this class initializes, so it must not be touched before
 * ApplicationManager.onCreate has created the session.
 */
package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.Annotation;
import com.zenvalin.magazine.models.AnnotationDao;

import java.util.List;

public class AnnotationManager
{
    private static final AnnotationManager ourInstance = new AnnotationManager();

    /**
     * Fetched once at class load and reused for every query and write below.
     */
    private AnnotationDao annotationDao = ApplicationManager.getInstance().getDaoSession().getAnnotationDao();

    public static AnnotationManager getInstance()
    {
        return ourInstance;
    }

    private AnnotationManager() { }

    public void deleteAnnotations()
    {
        annotationDao.deleteAll();
    }

    public void deleteAnnotation(Annotation theAnnotation)
    {
        annotationDao.delete(theAnnotation);
    }

    /**
     * An issue with no annotations yields an empty list, so nothing is deleted.
     */
    public void deleteAnnotationsWithIssueId(Long theIssueId)
    {
        List<Annotation> theAnnotations = getAnnotationsByIssueId(theIssueId);
        for(Annotation anno : theAnnotations)
        {
            deleteAnnotation(anno);
        }
    }

    public void deleteAnnotationsWithPageId(Long thePageId)
    {
        // Same query-then-delete pattern as for issues, keyed on the page id column.
        List<Annotation> theAnnotations = getAnnotationByPageId(thePageId);
        for(Annotation anno : theAnnotations)
        {
            deleteAnnotation(anno);
        }
    }

    public void addAnnotation(Long theIssueId, Long thePageId, Integer thePageNumber, String thePageTitle,
                              String theAnnoText, String theColorName, String theColorCode, String theSerializedObject)
    {
        Annotation anno = new Annotation();
        anno.setIssueId(theIssueId);
        anno.setAnnoataionPageId(thePageId);
        anno.setAnnotationPageNumber(thePageNumber);
        anno.setAnnotationPageTitle(thePageTitle);
        anno.setAnnotationText(theAnnoText);
        anno.setAnnotationColor(theColorName);
        anno.setAnnotationColorCode(theColorCode);
        anno.setAnnotationSerialized(theSerializedObject);
        // greenDAO's save inserts or updates depending on whether the entity already has a key.
        annotationDao.save(anno);
    }

    public List<Annotation> getAnnotationsByIssueId(Long theIssueId)
    {
        return annotationDao.queryBuilder().where(AnnotationDao.Properties.IssueId.eq(theIssueId)).orderAsc(AnnotationDao.Properties.AnnotationPageNumber).list();
    }

    public List<Annotation> getAnnotationByPageId(Long thePageId)
    {
        return annotationDao.queryBuilder().where(AnnotationDao.Properties.AnnoataionPageId.eq(thePageId)).orderAsc(AnnotationDao.Properties.AnnotationPageNumber).list();
    }

    public List<Annotation> getAnnotations()
    {
        // Unlike the filtered queries, this one sorts by page id rather than by page number.
        return annotationDao.queryBuilder().orderAsc(AnnotationDao.Properties.AnnoataionPageId).list();
    }

    public String getSerializedStringfFromPageId(Long thePageId)
    {
        // limit(1) keeps unique() from failing when a page has several annotations. With no
        // ordering given, which of them is returned is not fixed.
        Annotation anno = annotationDao.queryBuilder().where(AnnotationDao.Properties.AnnoataionPageId.eq(thePageId)).limit(1).unique();
        if(anno != null)
        {
            return anno.getAnnotationSerialized();
        }

        // Null when the page has no annotation.
        return null;
    }
}
