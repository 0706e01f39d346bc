package com.torveno.dailypodcast.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.bluelinelabs.conductor.Controller;
import com.torveno.dailypodcast.mainscreen.navigation.MainView;
import com.torveno.dailypodcast.mainscreen2.PodcastScreenHost;
import com.torveno.dailypodcast.callbacks.MenuHandler;

import app.event.EventBus;

/**
 * Keeps its inflated view between calls, so the layout is inflated once and then reused.
 */
public abstract class BaseController extends Controller implements MenuHandler {
	public MainView mainView;
	public PodcastScreenHost presenter;
	private View contentView;

	// Hooks run once Conductor holds the new view, so getView() is set inside them
	public BaseController() {
		addLifecycleListener(new LifecycleListener() {
			@Override
			public void postCreateView(Controller controller, View view) {
				onViewCreated(view);
				onViewBound(view);
			}
		});
	}

	public void onViewCreated(View view) {
	}

	public void onViewBound(View view) {
	}

	public void onViewDestroyed(View view) {
	}

	public void onStart() {
	}

	public Toolbar toolbar() {
		return mainView.getAppToolbar();
	}

	public Context context() {
		return getActivity();
	}

	public EventBus getBaseEventBus() {
		return mainView.getEventBus();
	}

	// Closes this screen the way the back button does
	public void dismiss() {
		mainView.handleBack();
	}

	// Reuses the retained view when there is one
	@Override
	protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		if (contentView == null) {
			return layoutInflater.inflate(getLayoutId(), viewGroup, false);
		} else {
			return contentView;
		}
	}

	@Override
	protected void onDestroyView(View view) {
		super.onDestroyView(view);
		onViewDestroyed(view);
		// Stored so the next call of the inflating onCreateView() returns this view instead of inflating a
		// new one.
		contentView = view;
	}

	public void bind(MainView mainView, PodcastScreenHost presenter) {
		this.mainView = mainView;
		this.presenter = presenter;
	}

	/**
	 * Returns false so the context item is left for other handlers. Unlike BaseView, this does not
	 * use the MenuHandler defaults.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return MenuHandler.DefaultImpls.onBackPressed(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHandler.DefaultImpls.onOptionsItemSelected(this, item);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return MenuHandler.DefaultImpls.onMenuItemClick(this, item);
	}


	public abstract int getLayoutId();

	@Override
	public void onContextUnavailable() {
		// default no-op
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// default no-op
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		// default no-op
	}

	public final MainView getMainView() {
		return mainView;
	}

	public final PodcastScreenHost getPresenter() {
		return presenter;
	}

	public void onDestroy() {
		// default no-op
	}

	/**
	 * mainView is dereferenced here, so bind must have run before onResume.
	 */
	public void onResume() {
		mainView.handleBack();
	}
}
