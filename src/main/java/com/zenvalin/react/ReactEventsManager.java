package com.zenvalin.react;

import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Generic ReactNative events module that connects (RN/REACT) events to the application
 * Make sure to register the module inside {@link ReactPackages}, and make sure the module
 * name 'ReactEventsManager' is the same as the one used in RN
 */
public class ReactEventsManager extends ReactContextBaseJavaModule {
    /**
     * Captured once in the constructor and never refreshed.
     */
    private ReactInstanceManager reactInstanceManager;

    /**
     * Constructing registers this module with the activity. A new react context creates a new
     * module, which replaces the earlier registration.
     */
    ReactEventsManager(ReactApplicationContext context, ReactActivityInterface activityInterface){
        super(context);
        // inject this into ReactActivity instance
        activityInterface.setEventsManager(this);
        // get react instance
        reactInstanceManager = activityInterface.getInstanceManager();
    }

    /**
     * Callable from JS; it only writes a debug log line.
     */
    @ReactMethod
    public void logEvents() {
        Log.d("ReactEventsManager", "Events = SetState, IssueEvent, ProgressEvent, SubscriptionProductEvent, ArticlesEvent, IssuesEvent, LibrariesEvent, FavouritesEvent, LocaleEvent, ThemeEvent, OpenTabEvent");
    }

    /**
     * Returns null until the react context exists, so every sender checks it and silently drops
     * events sent too early instead of queuing them.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        // the react context is not available until React Native has been initialized
        if (reactContext != null) {
            return reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }
        return null;
    }

    /*
        Generates an event intended for the state object within the React Native library.
     */
    public void setStateEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            // The event names are matched by string in JS listeners, so renaming one breaks its
            // subscriber. A WritableMap can cross the bridge only once, so the same map must not
            // be emitted twice.
            getEventEmitter().emit("SetState", params);
        }
    }

    /*
        Generates an event intended for Issues management within the React Native library.
        This event is intended to pass the issue object to react.
     */
    public void sendIssueEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("IssueEvent", params);
        }
    }

    /*
        Generates an event intended for Progress management within the React Native library.
        This event is intended to pass the local issue object to react.
     */
    public void sendProgressEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("ProgressEvent", params);
        }
    }

    /*
        Sends the subscription product data to the React Native subscription screen.
     */
    public void sendSubscriptionProductEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("SubscriptionProductEvent", params);
        }
    }

    /*
        Generates an event intended for Category management within the React Native library.
        This event ensures that the category object is correctly transferred to React Native.
     */
    public void sendCategoryEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("CategoryEvent", params);
        }
    }

    /*
        Generates an event intended for Articles management within the React Native library.
        This event transmits the articles from Android to React Native.
     */
    public void sendArticlesEvent(WritableMap params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("ArticlesEvent", params);
        }
    }

    /*
        Generates an event intended for Issues management within the React Native library.
        This event ensures that the issues/issue array is correctly transferred to React Native.
     */
    public void sendIssuesEvent(WritableArray params) {
        if (getEventEmitter() != null) {
            // Array events carry a WritableArray, which likewise cannot be reused after emitting.
            getEventEmitter().emit("IssuesEvent", params);
        }
    }

    /*
        Generates an event intended for Libraries management within the React Native library.
        This event ensures that the libraries array is correctly transferred to React Native.
     */
    public void sendLibrariesEvent(WritableArray params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("LibrariesEvent", params);
        }
    }

    /*
        Generates an event intended for Favourites management within the React Native library.
        This event ensures that the favourites array is correctly transferred to React Native.
     */
    public void sendFavouritesEvent(WritableArray params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("FavouritesEvent", params);
        }
    }

    /*
        Generates an event intended for Locale management within the React Native library.
        This event passes the locale from Android to React Native.
     */
    public void sendLocaleEvent(String params) {
        // String events send the bare string as the event payload.
        if (getEventEmitter() != null) {
            getEventEmitter().emit("LocaleEvent", params);
        }
    }

    /*
        Generates an event intended for Theme management within the React Native library.
        This event passes the theme from Android to React Native.
     */
    public void sendThemeEvent(String params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("ThemeEvent", params);
        }
    }

    /*
        Generates an event intended for OpenTab management within the React Native library.
        This event is responsible for switching to the given tab menu item.
     */
    public void sendOpenTabEvent(String params) {
        if (getEventEmitter() != null) {
            getEventEmitter().emit("OpenTabEvent", params);
        }
    }

    /**
     * Must equal the name JS uses to look up this module.
     */
    @Override
    public String getName() {
        // The module name used by React Native
        return "ReactEventsManager";
    }
}
