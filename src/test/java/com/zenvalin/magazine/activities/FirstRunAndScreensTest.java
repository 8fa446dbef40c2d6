/*
 * Robolectric tests of the app's screens: the first run from launch to welcome, choosing a country
 * and then a language in the list screen and seeing both on the welcome screen, the shelf with its
 * bindings, React fragment and side menu, and each popup screen with a view from its layout. start
 * builds an activity through setup and records its controller so destroyScreens can take it down
 * after each test. bindRow binds a list row straight through the adapter, and assertStarted checks
 * the next activity started from a screen.
 */
package com.zenvalin.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.databinding.ActivityShelfBinding;
import com.zenvalin.magazine.databinding.ContentReactBinding;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.TabManager;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.views.ViewTutorial;
import com.zenvalin.react.ReactFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAndScreensTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * EventBus is static, so screens left registered would receive the next test's events.
     */
    @After
    public void destroyScreens() {
        // Only screens opened through start are recorded and taken down here.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunLeadsFromLaunchToWelcome() {
        LaunchActivity launch = start(LaunchActivity.class, new Intent());
        // Runs the main-looper work due within a second, so a launch step posted with a delay has
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertStarted(launch, WelcomeActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void chosenCountryAndLanguageStayChosenAndWelcomeReachesShelf() {
        CountryManager countryManager = CountryManager.getInstance();
        Country country = null;
        // Takes the first country whose code differs from the selected one, so the tap is a real
        // change.
        for (Country candidate : countryManager.getCountries()) {
            if (!candidate.getCode().equals(countryManager.getSelectedCountry().getCode())) {
                country = candidate;
                break;
            }
        }
        assertNotNull("the countries data needs two countries", country);

        CountryActivity countries = openList(CountryActivity.LIST_TYPE_COUNTRY);
        // The row position is the country's index in getCountries, so the list screen is expected
        // to show countries in that order.
        clickRow(countries, countryManager.getCountries().indexOf(country));
        // Compared by code, since the selected instance may not be the candidate object.
        assertEquals(country.getCode(), countryManager.getSelectedCountry().getCode());
        // A pick closes the list screen.
        assertTrue(countries.isFinishing());

        // The last language is chosen, so with languages [en, de] the tap on row 1 picks de rather
        // than the first language a newly chosen country gets by default.
        List<Language> languages = countryManager.getSelectedCountry().getLanguages();
        Language language = languages.get(languages.size() - 1);
        CountryActivity languageList = openList(CountryActivity.LIST_TYPE_LANGUAGE);
        clickRow(languageList, languages.size() - 1);
        // Choosing a language must not change the selected country.
        assertEquals(country.getCode(), countryManager.getSelectedCountry().getCode());
        assertEquals(language.getCode(), countryManager.getSelectedCountry().getSelectedLanguage().getCode());

        // A new welcome screen reads the stored country and language when it is built.
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        assertEquals(resourceString(welcome, country.getTitle()),
                ((Button) welcome.findViewById(R.id.buttonCountry)).getText().toString());
        // endsWith, since the button text may have more before the language name.
        assertTrue(((Button) welcome.findViewById(R.id.buttonLanguage)).getText().toString()
                .endsWith(resourceString(welcome, language.getTitle())));

        welcome.findViewById(R.id.buttonSkip).performClick();
        assertStarted(welcome, ShelfActivity.class);
    }

    @Test
    public void shelfComesUpWithSideMenuAndReactFrame() {
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());
        // Runs work the shelf posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DataBindingUtil.findBinding(shelf.findViewById(R.id.drawer_layout)) instanceof ActivityShelfBinding);
        assertTrue(DataBindingUtil.findBinding(shelf.findViewById(R.id.reactFrame)) instanceof ContentReactBinding);
        assertTrue(shelf.findViewById(R.id.layoutTutorial) instanceof ViewTutorial);

        Fragment fragment = shelf.getSupportFragmentManager().findFragmentById(R.id.reactFrame);
        assertTrue(fragment instanceof ReactFragment);
        assertTrue(fragment.getView() instanceof ReactRootView);
        // The shelf's own modules were made by the React Native instance it built.
        assertNotNull(shelf.getInstanceManager());
        assertNotNull(shelf.getEventsManager());

        // Switching to the shelf tab fills the side menu checked below.
        shelf.updateTab(TabManager.TAB_SHELF);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sideMenu = shelf.findViewById(R.id.recyler_view_side_menu);
        // Account padding, contact, then the separator before the categories.
        assertTrue(sideMenu.getAdapter().getItemCount() >= 3);
        // Row 1 is expected to be the contact entry, after the account padding row.
        RecyclerView.ViewHolder contact = bindRow(sideMenu, 1);
        assertEquals(shelf.getString(R.string.SIDE_MENU_CONTACT),
                ((TextView) contact.itemView.findViewById(R.id.text_menu)).getText().toString());
    }

    @Test
    public void eachPopupScreenOpensWithItsLayout() {
        // Each entry pairs a popup screen with a view id its layout must contain.
        Object[][] screens = {
                {ProfileActivity.class, R.id.input_firstname},
                {RedeemActivity.class, R.id.input_redeem_code},
                {InfoActivity.class, R.id.infoWebView},
                {ForgotPasswordActivity.class, R.id.button_forgot},
                {SignupActivity.class, R.id.button_signup},
                {PreviewActivity.class, R.id.coverViewPager},
                {PrivacyAndPolicyActivity.class, R.id.webView},
                {TermsAndPrivacyActivity.class, R.id.webView},
                {SubscribeActivity.class, R.id.listView},
                {AppMessageActivity.class, R.id.layout_wrapper},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends BasePopupActivity> type = (Class<? extends BasePopupActivity>) screen[0];
            // Every screen gets the same "pageId" extra, so screens that read it have a value.
            Intent intent = new Intent().putExtra("pageId", "none");
            BasePopupActivity popup = start(type, intent);
            // The class name as message tells which screen lacked its view.
            assertNotNull(type.getSimpleName(), popup.findViewById((Integer) screen[1]));
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private CountryActivity openList(int listType) {
        return start(CountryActivity.class, new Intent().putExtra("listType", listType));
    }

    private static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        bindRow(list, position).itemView.performClick();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding through the adapter needs no layout pass, and using the row's view
        // type gives each kind of row its own holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String resourceString(Activity activity, String name) {
        // The name is turned into a string resource id, then read as text.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        // The next started intent is taken from the queue, and is null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }
}
