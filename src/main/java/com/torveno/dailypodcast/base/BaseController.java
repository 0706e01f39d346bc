package com.torveno.dailypodcast.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.d_2;
import com.torveno.dailypodcast.mainscreen.navigation.MainView;
import com.torveno.dailypodcast.mainscreen2.PodcastScreenHost;
import com.torveno.dailypodcast.callbacks.MenuHandler;

/**
 * Keeps its inflated view between calls, so the layout is inflated once and then reused.
 */
public abstract class BaseController extends d_2 implements MenuHandler {
	public MainView mainView;
	public PodcastScreenHost presenter;
	private View contentView;

	// Reuses the retained view when there is one
	@Override
	protected View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		if (contentView == null) {
			return layoutInflater.inflate(getLayoutId(), viewGroup, false);
		} else {
			return contentView;
		}
	}

	@Override
	protected void a(View view) {
		super.a(view);
		// Stored so the next call of the inflating a() returns this view instead of inflating a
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
	public boolean isMenuEnabled() {
		return MenuHandler.DefaultMethods.isMenuEnabled(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHandler.DefaultMethods.onOptionsItemSelected(this, item);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return MenuHandler.DefaultMethods.onMenuItemClick(this, item);
	}


	public abstract int getLayoutId();

	@Override
	public void r() {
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
