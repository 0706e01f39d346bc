/*
 * Gives a screen its layout and the objects it works with. bind stores the host view and presenter
 * and takes the Activity from the presenter. createView inflates the layout from getLayoutId and
 * uses it as both the root view and the content view. Menu and lifecycle calls mostly forward to
 * the MenuHandler and LifecycleInterface default bodies. Call bind before getActivity, getMainView
 * or getPresenter, since until then they return null.
 */
package com.torveno.dailypodcast.base;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torveno.dailypodcast.mainscreen.navigation.MainView;
import com.torveno.dailypodcast.mainscreen2.PodcastScreenHost;
import com.torveno.dailypodcast.callbacks.MenuHandler;
import com.torveno.kotlin.utils.ui.LifecycleInterface;

import views.ViewProvider;

/**
 * Java base for screens built on Kotlin interfaces. Each override forwards to the interface's
 * DefaultImpls, because Java classes do not pick up those default bodies on their own.
 */
public abstract class BaseView implements MenuHandler,LifecycleInterface,ViewProvider {
	public MainView mainView;
	public PodcastScreenHost presenter;
	private View contentView;
	private View rootView;
	/**
	 * Copied from the presenter in bind, so it stays null until bind runs and is not refreshed if
	 * the presenter's Activity later changes.
	 */
	public Activity activity;

	public void bind(MainView mainView, PodcastScreenHost presenter) {
		this.mainView = mainView;
		this.presenter = presenter;
		// The presenter must be non-null, since getActivity is called on it here.
		this.activity = presenter.getActivity();

	}

	@Override
	public void bindView(View view){
		// Only the root view is set here; the content view is left as it was.
		rootView = view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Unlike the other base class, context item selection goes to the interface default
		// instead of always returning false.
		return MenuHandler.DefaultImpls.onContextItemSelected(this, item);
	}

	@Override
	public boolean onBackPressed() {
		return MenuHandler.DefaultImpls.onBackPressed(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		MenuHandler.DefaultImpls.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHandler.DefaultImpls.onOptionsItemSelected(this, item);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		return MenuHandler.DefaultImpls.onMenuItemClick(this,item);

	}

	@Override
	public void deactivate() {
		LifecycleInterface.DefaultImpls.deactivate(this);
	}

	/**
	 * Can replace the content view after createView. After that, getView and getRootView return
	 * different views.
	 */
	public void setContentView(View view){
		contentView = view;
	}

	public final Activity getActivity(){
		return activity;
	}

	public final MainView getMainView(){
		return mainView;
	}

	public final PodcastScreenHost getPresenter(){
		return presenter;
	}

	@Override
	public View getView(){
		return this.contentView;
	}

	public View requireView(){
		// Fails before createView has run, or after setContentView(null), because it checks the
		// content view and not the root view.
		if (getView() == null) throw new IllegalStateException("View not created");
		return getView();
	}

	@Override
	public View getRootView(){
		return this.rootView;
	}

	public abstract int getLayoutId();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// default no-op
	}

	@Override
	public void onAttach(Activity activity) {
		LifecycleInterface.DefaultImpls.onAttach(this,activity);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// The layout is inflated with attachToRoot false, so it is not added to the container
		// here. It becomes the root first and is then copied into the content view, so both return
		// the same view until setContentView replaces it.
		bindView(inflater.inflate(getLayoutId(), container, false));
		setContentView(getRootView());
		return getRootView();
	}

	@Override
	public void onViewCreated(View view) {
		LifecycleInterface.DefaultImpls.onViewCreated(this,view);
	}

	@Override
	public void onAttachToContainer(ViewGroup viewGroup) {
		LifecycleInterface.DefaultImpls.onAttachToContainer(this,viewGroup);
	}

	public void onStart() {
		// onStart runs the interface's show default, not an onStart default.
		LifecycleInterface.DefaultImpls.show(this);
	}

	public void onDestroy() {
		// default no-op
	}
}
