/*
 * Plain data holder for one side-menu row: an id, a type, a label and an image, plus colour, page
 * and category data that callers assign directly on the public fields.
 */
package com.zenvalin.magazine.models;

import org.json.JSONObject;

/**
 * menu representation.
 */

public class SideMenu {

    /**
     * MENU_ID values go in menuId and MENU_TYPE values in menuType; the two are separate sets of
     * numbers and are not meant to be compared with each other.
     */
    public static final int MENU_ID_APP_PAGE = 11;
    public static final int MENU_ID_CATEGORY = 12;
    public static final int MENU_ID_SEPARATOR = 13;
    public static final int MENU_ID_PADDING = 14;
    public static final int MENU_ID_CONTACT = 5;

    public static final int MENU_TYPE_ITEM = 0; // other item
    public static final int MENU_TYPE_CATEGORY = 1;
    public static final int MENU_TYPE_APP_PAGES = 2;
    public static final int MENU_TYPE_SEPARATOR = 3; // separator menu
    public static final int MENU_TYPE_PADDING = 4;

    /**
     * Every field is public and mutable, so any code holding a SideMenu can change it after
     * construction.
     */
    public boolean menuSelected;
    public int menuId;
    public String menuName;
    public int menuColor;
    public String menuPageId;
    public int menuImage;
    public int menuType; // (0 => item; 1 => category, 2 => app pages, 3 => separator, 4 => padding)
    public int menuCategoryId;
    public JSONObject menuCategoryData; // category json data

    /**
     * Only four fields are set here; menuPageId and menuCategoryData stay null, menuColor and
     * menuCategoryId stay 0 and menuSelected stays false until assigned.
     */
    public SideMenu(int menuId, String menuName, int menuImage, int menuType) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.menuImage = menuImage;
        this.menuType = menuType;
    }

}
