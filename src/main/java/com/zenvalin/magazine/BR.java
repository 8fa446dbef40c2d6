/*
 * Gives each bindable property name a fixed int id, numbered densely from 0 to 15 in alphabetical
 * order; the mapper's id-to-name table repeats these same pairs, so any change here must be
 * mirrored there.
 */
package com.zenvalin.magazine;

public class BR {
  public static final int _all = 0;

  public static final int accessToken = 1;

  public static final int appBanners = 2;

  public static final int appIcon = 3;

  public static final int appId = 4;

  public static final int appNavBackgroundColor = 5;

  public static final int appNavButtonColor = 6;

  public static final int appNavTitleColor = 7;

  public static final int appSideBarBackgroundColor = 8;

  public static final int appSideBarIconColor = 9;

  public static final int appSideBarTextColor = 10;

  public static final int appSubscriptions = 11;

  public static final int bundle = 12;

  public static final int emailReplyTo = 13;

  public static final int emailSenderName = 14;

  public static final int hash = 15;
}
