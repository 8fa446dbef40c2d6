/*
 * Hosts a React Native app inside this activity and connects the two in both directions.
 * loadReactShelf builds one ReactInstanceManager from the bundle file given by the remote bundle
 * loader and mounts a ReactRootView in a fragment. It also registers ReactPackages, whose
 * ReactEventsManager later injects itself here through setEventsManager. Lifecycle, back and
 * menu-key callbacks go to the instance manager once it exists. The trigger methods push native
 * data to JS and do nothing until the events manager has been injected.
 */
package com.zenvalin.react;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.amway.mobile.eu.R;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.zenvalin.magazine.activities.BaseActivity;
import com.zenvalin.magazine.models.Issue;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;

import org.th317erd.react.DynamicFontsPackage;

/**
 * Abstract {@link BaseActivity} that registers the react native modules
 */
public abstract class ReactActivity extends BaseActivity implements ReactActivityInterface, DefaultHardwareBackBtnHandler, Issue.IssueListener {
	/**
	 * Stays null until loadReactShelf runs, and every lifecycle override checks it, so an activity
	 * that never loads React behaves like a plain BaseActivity.
	 */
	private ReactInstanceManager mReactInstanceManager;
	/**
	 * This class never assigns the field itself; the ReactEventsManager constructor sets it when
	 * React creates its native modules.
	 */
	private ReactEventsManager mReactEventsManager;
    private ReactRemoteBundleLoader mReactRemoteBundleLoader;
	/**
	 * Unmounted in onDestroy; it is protected so subclasses can reach the mounted view.
	 */
	protected ReactRootView mReactRootView;

	/**
	 * The loader is created here, so loadReactShelf, which reads its bundle file, must run after
	 * onCreate; setRemoteBundleLoader can replace it before the shelf loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // get react js bundle file loader
        mReactRemoteBundleLoader = new ReactRemoteBundleLoader();
	}

	public ReactInstanceManager getInstanceManager() {
		return mReactInstanceManager;
	}

	public void setInstanceManager(ReactInstanceManager instanceManager) {
		this.mReactInstanceManager = instanceManager;
	}

	public ReactEventsManager getEventsManager() {
		return mReactEventsManager;
	}

	public void setEventsManager(ReactEventsManager eventsManager) {
		this.mReactEventsManager = eventsManager;
	}

	public ReactRemoteBundleLoader getRemoteBundleLoader(){ return mReactRemoteBundleLoader; }

	public void setRemoteBundleLoader(ReactRemoteBundleLoader remoteBundleLoader){ this.mReactRemoteBundleLoader = remoteBundleLoader; }

	/**
	 * The body runs only once, because after the first call the instance manager is non-null and
	 * later calls do nothing. The current layout must already contain R.id.reactFrame for the
	 * fragment replace to work.
	 */
	protected void loadReactShelf() {
		if (mReactInstanceManager == null) {
			// initialize the root view that hosts the react application
			mReactRootView = new ReactRootView(this);
			// The field is assigned when build() returns, before startReactApplication starts
			// loading. The native modules are created after that, so the ReactEventsManager
			// constructor can already read the manager through getInstanceManager. With developer
			// support off, the JS comes only from the bundle file.
			mReactInstanceManager = ReactInstanceManager.builder()
					.setCurrentActivity(this)
					.setApplication(getApplication())
					.setJSBundleFile(mReactRemoteBundleLoader.getJSBundleFile())
					.setJSMainModulePath("index")
					.addPackage(new MainReactPackage())
					// custom modules, see 'ReactManager.java' and 'ReactEventsManager.java'
					.addPackage(new ReactPackages(this))
					// Add native libary packages
					.addPackage(new SvgPackage())
					.addPackage(new LinearGradientPackage())
					.addPackage(new RNI18nPackage())
					.addPackage(new FastImageViewPackage())
					.addPackage(new LottiePackage())
					.addPackage(new RNGestureHandlerPackage())
					.addPackage(new ReanimatedPackage())
					.addPackage(new ReactNativeExceptionHandlerPackage())
					.addPackage(new DynamicFontsPackage())
					.addPackage(new RNCWebViewPackage())
					.addPackage(new NetInfoPackage())
					.setUseDeveloperSupport(false)
					.setInitialLifecycleState(LifecycleState.RESUMED)
					.build();
			// the string is the name of the root component registered in js
			mReactRootView.startReactApplication(mReactInstanceManager, "ZenvaLin");
			// attach root view to fragment container
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.reactFrame, ReactFragment.newInstance(mReactRootView));
			// commitAllowingStateLoss lets this run even after the activity state has been saved,
			// at the cost that the fragment change may be lost if the activity is later restored.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReactInstanceManager != null) {
			// Passing this as the back-button handler lets React call invokeDefaultOnBackPressed
			// when JS does not consume a back press.
			mReactInstanceManager.onHostResume(this, this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostDestroy(this);
		}
		if (mReactRootView != null) {
			mReactRootView.unmountReactApplication();
		}
	}

	@Override
	public void onBackPressed() {
		if (mReactInstanceManager != null) {
			// Back presses go to JS first, and only reach the normal activity behaviour through
			// invokeDefaultOnBackPressed when JS does not handle them.
			mReactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Whenever React is loaded, the menu key is consumed and true is returned, so the base
		// class never sees it; all other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
			mReactInstanceManager.showDevOptionsDialog();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// default back handling when React Native does not consume the back press
	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each trigger method forwards to the events manager and drops the data while the manager is
	 * still null, that is, before React has created its native modules; the manager itself also
	 * drops it while no React context is current.
	 */
	protected void triggerSetStateEvent(WritableMap state) {
		if (mReactEventsManager != null) {
			mReactEventsManager.setStateEvent(state);
		}
	}

    protected void triggerIssueEvent(Issue issue) {
		if (mReactEventsManager != null) {
			// toWritableMap is only built when there is a manager to send it to.
			mReactEventsManager.sendIssueEvent(issue.toWritableMap());
		}
    }

    protected void triggerIssueProgressEvent(Issue issue) {
        if (mReactEventsManager != null) {
            WritableMap map = issue.toWritableMap();
            mReactEventsManager.sendProgressEvent(map);
        }
    }

	protected void triggerCategoryEvent(WritableMap args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendCategoryEvent(args);
		}
	}

    protected void triggerSubscriptionEvent(WritableMap args) {
        if (mReactEventsManager != null) {
            mReactEventsManager.sendSubscriptionProductEvent(args);
        }
    }

	protected void triggerArticlesEvent(WritableMap args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendArticlesEvent(args);
		}
	}

	protected void triggerIssuesEvent(WritableArray args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendIssuesEvent(args);
		}
	}

	protected void triggerLibrariesEvent(WritableArray args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendLibrariesEvent(args);
		}
	}

	protected void triggerFavouritesEvent(WritableArray args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendFavouritesEvent(args);
		}
	}

	protected void triggerLocaleEvent(String args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendLocaleEvent(args);
		}
	}

	protected void triggerThemeEvent(String args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendThemeEvent(args);
		}
	}

	protected void triggerOpenTabEvent(String args) {
		if (mReactEventsManager != null) {
			mReactEventsManager.sendOpenTabEvent(args);
		}
	}

}
