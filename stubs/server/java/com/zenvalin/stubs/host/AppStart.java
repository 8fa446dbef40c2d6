// The start: boots the app under Robolectric (the host here) from LaunchActivity as the launcher
// starts it, against the replacement backend, and walks the screens a first run reaches. It plays
// only what the device, the user and the JS engine would: taps on the app's own views, the shelf's
// JS calls into ReactManager (React Native's engine is native), and the sign-in page, which no
// WebView loads here (it fetches the page, posts the known reader's form and hands the redirect to
// the WebView's client). Each screen's visible texts (and a WebView's URL) go to
// target/screens/NN-Name.txt, a drawing of its views to NN-Name.png: Robolectric's native graphics
// have no build for Linux on arm64, so the views' own backgrounds, texts and bounds are drawn with
// java.awt. Its name keeps it out of a plain `mvn test`; run it with
// mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.zenvalin.stubs.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.CountryActivity;
import com.zenvalin.magazine.activities.LaunchActivity;
import com.zenvalin.magazine.activities.PreviewActivity;
import com.zenvalin.magazine.activities.ProfileActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.SigninActivity;
import com.zenvalin.magazine.activities.SubscribeActivity;
import com.zenvalin.magazine.activities.WelcomeActivity;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.react.ReactManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final File SCREENS = new File("target/screens");
    private static final Callback JS_CALLBACK = args -> { };

    private final List<ActivityController<?>> stack = new ArrayList<>();
    private int screens;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Before the app starts, so it reaches the replacement backend from its first request on.
        JobSupport.server();
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) old.delete();

        // Launch, as the launcher starts it; the first run goes on to the welcome screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchActivity launch = open(new Intent(launcher).setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        screen("Launch", launch);
        frames(launch, 1000);

        // Welcome: the user looks at the country and the language lists and keeps what is chosen.
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        screen("Welcome", welcome);
        welcome.findViewById(R.id.buttonCountry).performClick();
        CountryActivity countries = follow(CountryActivity.class);
        screen("Country", countries);
        tapRow(countries, CountryManager.getInstance().getCountries().indexOf(CountryManager.getInstance().getSelectedCountry()));
        back();
        welcome.findViewById(R.id.buttonLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language list opens only when the country has more than one language.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            CountryActivity languages = follow(CountryActivity.class);
            screen("Language", languages);
            tapRow(languages, CountryManager.getInstance().getSelectedCountry().getLanguages()
                    .indexOf(CountryManager.getInstance().getSelectedCountry().getSelectedLanguage()));
            back();
        }
        welcome.findViewById(R.id.buttonSkip).performClick();

        // Shelf: its JS reports loaded, which starts the sync with the backend.
        ShelfActivity shelf = follow(ShelfActivity.class);
        js(shelf).loaded();
        JobSupport.waitFor("the shelf's sync", () -> IssueManager.getInstance().getIssueByName("issue-1") != null
                && emitted("SetState") > 0);
        frames(shelf, 3000);
        screen("Shelf", shelf);
        js(shelf).openSideMenu();
        frames(shelf, 1000);
        screen("Shelf-SideMenu", shelf);

        // Sign-in, as the shelf's JS asks for it: welcome, then the sign-in page.
        js(shelf).loginAccount(JS_CALLBACK);
        welcome = follow(WelcomeActivity.class);
        screen("Welcome-FromShelf", welcome);
        welcome.findViewById(R.id.buttonLogin).performClick();
        SigninActivity signin = follow(SigninActivity.class);
        screen("SignIn", signin);
        WebView page = signin.findViewById(R.id.webView);
        String redirect = signInOnPage(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        JobSupport.waitFor("the reader's session", () -> Reader.getInstance().isUserSession()
                && signin.isFinishing());

        // Back on the shelf, signed in.
        shelf = follow(ShelfActivity.class);
        js(shelf).loaded();
        frames(shelf, 3000);
        screen("Shelf-SignedIn", shelf);
        js(shelf).openSideMenu();
        frames(shelf, 1000);
        screen("Shelf-SideMenu-SignedIn", shelf);

        // The popups the shelf's JS opens.
        js(shelf).openAccount(JS_CALLBACK);
        screen("Profile", follow(ProfileActivity.class));
        back();
        js(shelf).openSubscriptions(JS_CALLBACK);
        screen("Subscribe", follow(SubscribeActivity.class));
        back();
        JavaOnlyMap issue = new JavaOnlyMap();
        issue.putString("name", "issue-1");
        js(shelf).previewIssue(issue, "See issue", JS_CALLBACK);
        screen("Preview", follow(PreviewActivity.class));
        back();
    }

    // region The host: activities, JS, the sign-in page

    private <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity the app asked for last, and ends the ones that finished meanwhile. */
    private <T extends Activity> T follow(Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the app started no " + expected.getSimpleName(), next);
        } while (!expected.equals(classOf(next)));
        for (ActivityController<?> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                stack.remove(controller);
            }
        }
        return open(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top activity has finished (or the user pressed back): it goes, the one below resumes. */
    private void back() {
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<?> controller = stack.remove(stack.size() - 1);
        if (!controller.get().isFinishing()) controller.get().onBackPressed();
        controller.pause().stop().destroy();
        stack.get(stack.size() - 1).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass as on a device: the main looper runs and the screen draws a frame each 16 ms (animations step in draw). */
    private static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static ReactManager js(ShelfActivity shelf) {
        return shelf.getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
    }

    private static int emitted(String name) {
        synchronized (DeviceEventManagerModule.getEmittedEvents()) {
            return (int) DeviceEventManagerModule.getEmittedEvents().stream()
                    .filter(e -> e.name.equals(name)).count();
        }
    }

    /** What the user does on the sign-in page: fills in the known reader and posts the form; returns its redirect. */
    private static String signInOnPage(String pageUrl) throws IOException {
        JsonObject reader = new JsonParser().parse(new String(Files.readAllBytes(
                new File("stubs/server/data/readers.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonArray().get(0).getAsJsonObject();
        HttpURLConnection get = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("<form[^>]*action='([^']*)'").matcher(html);
        assertTrue("the sign-in page has no form", action.find());
        Map<String, String> form = new LinkedHashMap<>();
        Matcher hidden = Pattern.compile("<input type='hidden' name='([^']*)' value='([^']*)'>").matcher(html);
        while (hidden.find()) form.put(hidden.group(1), unescape(hidden.group(2)));
        form.put("email", reader.get("email").getAsString());
        form.put("password", reader.get("password").getAsString());
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), unescape(action.group(1))).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        assertNotNull("the sign-in page did not redirect (" + post.getResponseCode() + ")", location);
        return location;
    }

    private static String unescape(String s) {
        return s.replace("&#39;", "'").replace("&lt;", "<").replace("&amp;", "&");
    }

    // endregion

    // region Screens

    /** Writes what the screen shows: NN-name.txt with its visible texts, NN-name.png drawn from its views. */
    private void screen(String name, Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        String file = String.format("%02d-%s", ++screens, name);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(SCREENS, file + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));

        BufferedImage image = new BufferedImage(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(root, g, 0, 0);
        g.dispose();
        ImageIO.write(image, "png", new File(SCREENS, file + ".png"));
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A WebView has no size here (no web engine draws it), so it counts when shown.
        if (view instanceof WebView && view.isShown()) {
            texts.append("[WebView] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (!visible(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ReactRootView) {
            // The shelf's JS would draw it from what was sent to it.
            Set<String> names = new LinkedHashSet<>();
            synchronized (DeviceEventManagerModule.getEmittedEvents()) {
                for (DeviceEventManagerModule.EmittedEvent event : DeviceEventManagerModule.getEmittedEvents()) names.add(event.name);
            }
            texts.append("[ReactRootView] drawn by JS from the events sent to it: ").append(String.join(", ", names)).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the view at (x, y) in the window: its color background, its frame, an image's box, its text. */
    private static void draw(View view, Graphics2D g, int x, int y) {
        if (!visible(view)) return;
        int w = view.getWidth(), h = view.getHeight();
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, w, h);
        } else if (view.getBackground() != null || view instanceof ImageView || view instanceof WebView) {
            g.setColor(new Color(0xBDBDBD));
            g.setStroke(new BasicStroke(view instanceof ImageView ? 1f : 2f));
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                g.drawLine(x, y, x + w, y + h);
                g.drawLine(x, y + h, x + w, y);
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, text.getTypeface() != null && text.getTypeface().isBold() ? Font.BOLD : Font.PLAIN,
                    Math.round(text.getTextSize())));
            String line = text.getText().toString().split("\n")[0];
            int textWidth = g.getFontMetrics().stringWidth(line);
            int left = x + text.getPaddingLeft();
            int horizontal = text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.CENTER_HORIZONTAL) left = x + (w - textWidth) / 2;
            else if (horizontal == Gravity.RIGHT) left = x + w - text.getPaddingRight() - textWidth;
            int baseline = text.getBaseline() > 0 ? y + text.getBaseline()
                    : y + (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
            g.drawString(line, left, baseline);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                draw(child, g, x + child.getLeft() - group.getScrollX() + Math.round(child.getTranslationX()),
                        y + child.getTop() - group.getScrollY() + Math.round(child.getTranslationY()));
            }
        }
    }

    // endregion
}
