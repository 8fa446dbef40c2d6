/*
 * Keeps one weak reference for each screen type in a single eagerly created instance, so other
 * code can reach the current WelcomeActivity, ModalActivity, ShelfActivity, IssueActivity,
 * ArticleActivity or IssueListActivity without keeping it alive. Each setter replaces the stored
 * reference for its type, and each getter returns the reference object itself. Callers must check
 * two things: that the getter's result is non-null, since it is null until the matching setter
 * runs, and that its get() is non-null, since the activity may have been collected.
 */
package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.activities.ArticleActivity;
import com.zenvalin.magazine.activities.IssueActivity;
import com.zenvalin.magazine.activities.IssueListActivity;
import com.zenvalin.magazine.activities.ModalActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.WelcomeActivity;

import java.lang.ref.WeakReference;

public class ActivityManager
{
    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final ActivityManager ourInstance = new ActivityManager();

    /**
     * Weak references let a destroyed activity be garbage collected even though this singleton
     * outlives it.
     */
    private WeakReference<WelcomeActivity> mWelcomeActivityContextRef;
	private WeakReference<ModalActivity> mModalActivityContextRef;
	private WeakReference<ShelfActivity> mShelfActivityContextRef;
	private WeakReference<IssueActivity> mIssueActivityContextRef;
	private WeakReference<ArticleActivity> mArticleActivityContextRef;
	private WeakReference<IssueListActivity> mIssueListActivityContextRef;

    public static ActivityManager getInstance()
    {
        return ourInstance;
    }

    private ActivityManager() { }

    public void setWelcomeActivityInstance(WelcomeActivity theActivity)
    {
        // Wraps the argument in a fresh reference. Passing null stores a reference whose get()
        // returns null rather than clearing the field.
        mWelcomeActivityContextRef = new WeakReference<>(theActivity);
    }

    public WeakReference<WelcomeActivity> getWelcomeActivityInstance()
    {
        return mWelcomeActivityContextRef;
    }


	public void setModalActivityInstance(ModalActivity theActivity)
	{
		mModalActivityContextRef = new WeakReference<>(theActivity);
	}

	public WeakReference<ModalActivity> getModalActivityInstance()
	{
		return mModalActivityContextRef;
	}


	public void setShelfActivityInstance(ShelfActivity theActivity)
	{
		mShelfActivityContextRef = new WeakReference<>(theActivity);
	}

	public WeakReference<ShelfActivity> getShelfActivityInstance()
	{
		return mShelfActivityContextRef;
	}


	public void setIssueActivityInstance(IssueActivity theActivity)
	{
		mIssueActivityContextRef = new WeakReference<>(theActivity);
	}

	public WeakReference<IssueActivity> getIssueActivityInstance()
	{
		return mIssueActivityContextRef;
	}


	public void setArticleActivityInstance(ArticleActivity theActivity)
	{
		mArticleActivityContextRef = new WeakReference<>(theActivity);
	}

	public WeakReference<ArticleActivity> getArticleActivityInstance()
	{
		return mArticleActivityContextRef;
	}


	public void setIssueListActivityInstance(IssueListActivity theActivity)
	{
		mIssueListActivityContextRef = new WeakReference<>(theActivity);
	}

	public WeakReference<IssueListActivity> getIssueListActivityInstance()
	{
		return mIssueListActivityContextRef;
	}
}
