/*
 * Holds the in-app message pages received as JSON and decides when to open one in
 * AppMessageActivity. updatePages keeps only pages visible on android, sorts them by descending
 * page id and resets the side-menu list. The showPageOn methods then pick a page by its numeric
 * trigger and start the activity: triggers 0 to 6 are for launch, 7 for subscribe, 8 for purchase
 * and 9 for side-menu entries. The public flags describe the user's state and gate launch triggers
 * 2 to 6. A one-shot first-launch flag means only the first launch check in the process can show a
 * page.
 */
package com.zenvalin.magazine.managers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.AppMessageActivity;
import com.zenvalin.magazine.models.AppPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPageManager
{
    private static final String TAG = "AppPageManager";

    /**
     * Matched exactly, case included, against each entry of a page's visibility array.
     */
    private static final String PAGE_VISIBILITY_Android = "android";

    public static final String APP_PAGE_CACHE_USER_HAS_LOGIN = "com.zenvalin.AppPageUserHasLogin";
    public static final String APP_PAGE_CACHE_ISSUE_DOWNLOADED = "com.zenvalin.AppPageIssueDownloaded";
    public static final String APP_PAGE_CACHE_USER_HAS_REGISTER = "com.zenvalin.AppPageUserHasRegister";
    public static final String APP_PAGE_CACHE_USER_SUBSCRIBED = "com.zenvalin.AppPageUserSubscribed";
    public static final String APP_PAGE_CACHE_USER_PURCHASED = "com.zenvalin.AppPageUserPurchased";

    private static final AppPageManager ourInstance = new AppPageManager();

    private List<AppPage> appPages = new ArrayList<>();
    private List<AppPage> pagesSideMenus;

    /**
     * Not set in this class; each flag, when true, suppresses its matching launch trigger in
     * isNeedDisplay.
     */
    public boolean isUserHasLogin;
    public boolean isUserHasRegister;
    public boolean isDownloaded;
    public boolean isSubscribed;
    public boolean isPurchased;
    /**
     * Cleared by the first isNeedDisplay call, whatever that call returns.
     */
    private boolean isFirstLaunch = true;

    public static AppPageManager getInstance()
    {
        return ourInstance;
    }

    private AppPageManager() { }


    /**
     * Orders pages by page id ascending; updatePages wraps it in reverseOrder to get descending
     * order.
     */
    private class PageComparator implements Comparator<AppPage>
    {
        private boolean isOrderDescending = true;

        @Override
        public int compare(AppPage page1, AppPage page2) {
            return page1.getPageId().compareTo(page2.getPageId());
        }
    }

    public void updatePages(JSONArray thePages)
    {
        List<AppPage> theNewAppPages = new ArrayList<>();

        for (int i=0;i <thePages.length(); i++)
        {
            JSONObject thePage;
            try
            {
                // A malformed page, or one without a visibility array, throws JSONException. That
                // drops only this page and the loop moves on to the next one.
                thePage = thePages.getJSONObject(i);

                // Fetch the platforms this page is visible on
                JSONArray theVisibilities = thePage.getJSONArray("visibility");

                // Create page only if platform supported
                for (int j=0;j<theVisibilities.length();j++)
                {
                    // break stops after the first match, so a page listing android twice is added
                    // once.
                    if (theVisibilities.getString(j).equals(PAGE_VISIBILITY_Android))
                    {
                        AppPage theNewPage = new AppPage(thePage);
                        theNewAppPages.add(theNewPage);

                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // The whole list is replaced, so pages absent from the new JSON disappear.
        appPages = theNewAppPages;

        // Reset to empty here, and checkPageForSideMenu must run again to fill it. Before any
        // updatePages call this field is null.
        pagesSideMenus = new ArrayList<>();

        PageComparator mAZComparator = new PageComparator();
        Collections.sort(appPages, Collections.reverseOrder(mAZComparator));
    }

    public void showPageOnLaunch()
    {
        // The order of this list has no effect, because getPageByTriggers only asks whether the
        // list contains a page's trigger.
        List<Integer> theTrigges = Arrays.asList(0,1,4,6,2,3,5);
        AppPage thePage = getPageByTriggers(theTrigges);
        if(thePage != null)
        {
            if(isNeedDisplay(thePage))
            {
                // Launch pages open after a one-second delay; subscribe, purchase and side-menu
                // pages open at once.
                showPageActivity(thePage,true);
            }
        }
    }

    public void showPageOnSubscribe()
    {
        AppPage thePage = getPageByTriggers(Collections.singletonList(7));
        if(thePage != null)
        {
            showPageActivity(thePage, false);
        }
    }

    public void showPageOnPurchase()
    {
        AppPage thePage = getPageByTriggers(Collections.singletonList(8));
        if(thePage != null)
        {
            showPageActivity(thePage, false);
        }
    }

    public void showPageOnSideMenu(String theId)
    {
        if(theId != null)
        {
            AppPage thePage = getPageById(theId);
            if(thePage != null)
            {
                showPageActivity(thePage, false);
            }
        }
    }

    public void checkPageForSideMenu()
    {
        pagesSideMenus = getPagesByTriggers(Collections.singletonList(9));
    }

    private boolean isNeedDisplay(AppPage thePage)
    {
        boolean isShow;
        // Example: trigger 2 on the first call with isUserHasLogin false returns true, while any
        // later call returns false because isFirstLaunch has been cleared. Unknown triggers return
        // false.
        switch (thePage.getPageTrigger())
        {
            case 0:
                isShow = isFirstLaunch;
                break;
            case 1:
                 // Trigger 1 also needs the page's own display flag, which showPageActivity clears
                 // once the page is shown.
                 isShow = isFirstLaunch && thePage.isNeedDisplay();
                break;
            case 2:
                isShow = isFirstLaunch && !isUserHasLogin;
                break;
            case 3:
                isShow = isFirstLaunch && !isUserHasRegister;
                break;
            case 4:
                isShow = isFirstLaunch && !isDownloaded;
                break;
            case 5:
                isShow = isFirstLaunch && !isSubscribed;
                break;
            case 6:
                isShow = isFirstLaunch && !isPurchased;
                break;
            default:
                isShow = false;
                break;
        }
        // Cleared on every call, so the launch check happens once per process even when nothing is
        // shown.
        isFirstLaunch = false;
        return isShow;
    }

    public AppPage getPageById(String theId)
    {
        for(AppPage page : appPages)
        {
            // Linear scan that returns the first page with an equal id, or null.
            if(page.getPageId().equals(theId))
            {
                return page;
            }
        }

        return null;
    }

    private AppPage getPageByTriggers(List<Integer> theTriggers)
    {
        AppPage thePage = null;

        // There is no early exit, so the last match in list order wins. After the descending sort,
        // that is the matching page with the lowest id.
        for(AppPage page : appPages)
        {
            if(theTriggers.contains(page.getPageTrigger()))
            {
                thePage = page;
            }
        }

        return thePage;
    }

    private List<AppPage> getPagesByTriggers(List<Integer> theTriggers)
    {
        List<AppPage> thePages = new ArrayList<>();

        for(AppPage page : appPages)
        {
            if(theTriggers.contains(page.getPageTrigger()))
            {
                thePages.add(page);
            }
        }

        return thePages;
    }

    /**
     * Null before updatePages has run, and empty after it until checkPageForSideMenu runs.
     */
    public List<AppPage> getPagesSideMenus()
    {
        return pagesSideMenus;
    }

    private void showPageActivity(final AppPage thePage, boolean isDelay)
    {
        if(thePage != null)
        {
            // Marking the page as shown makes a later trigger-1 check skip it.
            thePage.setNeedDisplay(false);

            final Intent intentAppPages = new Intent(ApplicationManager.getInstance(), AppMessageActivity.class);
            intentAppPages.putExtra("pageId", thePage.getPageId());
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intentAppPages.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(isDelay)
            {
                // new Handler() binds to the calling thread's Looper, so this path must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApplicationManager.getInstance().startActivity(intentAppPages);
                    }
                }, 1000);
            }
            else
            {
                ApplicationManager.getInstance().startActivity(intentAppPages);
            }

            // Every page shown here, launch pages included, is logged as a menu click titled with
            // the side-menu contact string.
            Bundle params = new Bundle();
            params.putString("menu_title",
                    ApplicationManager.getInstance().getString(R.string.SIDE_MENU_CONTACT));
            AnalyticManager.getInstance().logEvent(AnalyticManager.ANALYTICS_ACTION_MENU, params);
        }
    }
}
