/*
 * Process-wide singleton holding the name of the selected tab and reporting it as an analytics
 * event. selectedTab starts at TAB_LIBRARY and is a public field that callers set directly before
 * calling logTabEvent.
 */
package com.zenvalin.magazine.managers;

public class TabManager {
	public final static String TAB_LIBRARY = "library";
	public final static String TAB_SHELF = "shelf";
	public final static String TAB_FAVORITES = "favorites";
	public final static String TAB_EVENTS = "events";
	public final static String TAB_ARTICLES = "articles";

    public String selectedTab;

    private static final TabManager ourInstance = new TabManager();
    public static TabManager getInstance() {
        return ourInstance;
    }

    private TabManager() {
        this.selectedTab = TAB_LIBRARY;
    }

    public void logTabEvent() {
		String event;
    	// Any value other than the four checked, including TAB_LIBRARY or an unknown name, logs
    	// tab_library, while a null selectedTab throws here.
    	if (selectedTab.equals(TAB_ARTICLES))
			event = "tab_articles";
		else if (selectedTab.equals(TAB_SHELF))
			event = "tab_shelf";
		else if (selectedTab.equals(TAB_FAVORITES))
			event = "tab_favorites";
		else if (selectedTab.equals(TAB_EVENTS))
			event = "tab_events";
		else
			event = "tab_library";

        AnalyticManager.getInstance().logEvent(event);
    }
}
