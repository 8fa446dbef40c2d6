package com.zenvalin.magazine.managers;

import android.app.Application;
import android.content.Context;

import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.utils.events.LocalizationEvent;
import com.yariksoffice.lingver.Lingver;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Thin wrapper over Lingver for choosing and reading the app language.
 */
public class LocaleManager {
  private static final LocaleManager ourInstance = new LocaleManager();

  public static LocaleManager getInstance() {
    return ourInstance;
  }

  private LocaleManager() { }

  // initialize lingver library
  public void initialize(Application pApplication) {

    final CountryManager countries = CountryManager.getInstance();
    // getSelectedCountry must not return null, since its language is read below.
    final Country selectedCountry = countries.getSelectedCountry();

    // set the initial country
    countries.setInitialCountry( selectedCountry );

    // set app default language
    final Language selectedLanguage = selectedCountry.getSelectedLanguage();
    String languageCode = null;
    if (selectedLanguage != null) {
      languageCode = selectedLanguage.getCode();
    }
    // With no language code, Lingver starts from the device language, so updateLanguage and
    // currentLanguage can always call Lingver.getInstance().
    if ( languageCode == null || languageCode.length() == 0 ) {
      languageCode = Locale.getDefault().getLanguage();
    }
    Lingver.init(pApplication, languageCode);
  }

  // apply the new language and notify subscribers
  public void updateLanguage(String pLanguageCode) {
    final Context context = ApplicationManager.getInstance().getApplicationContext();
    Lingver.getInstance().setLocale(context, pLanguageCode);
    // Posted after the locale is set, so subscribers already see the new language.
    EventBus.getDefault().post( new LocalizationEvent() );
  }

  // get current language ISO code
  public String currentLanguage() {
    return Lingver.getInstance().getLanguage();
  }
}
