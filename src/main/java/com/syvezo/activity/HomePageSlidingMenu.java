/*
 * Builds a side-menu fragment that shows the logged-in user's name and portrait, and passes clicks
 * on the portrait and menu entries to the hosting OldMainActivity. Views are looked up in
 * onActivityCreated, which runs after onCreateView has inflated the layout. The loader, portrait
 * view and display options set there are reused by onResume to reload the portrait.
 */
package com.syvezo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvezo.user.utils.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import insigma.waybook.jinan.R;

public class HomePageSlidingMenu extends Fragment {

	private DisplayImageOptions mDispOptions;
	private ImageLoader mImageLoader;
	private ImageView mUserImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.home_menu_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserManager userMan = UserManager.getInstance();
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout. getLoginUser() must not return null at this point, since its result is
		// dereferenced without a check.
		TextView nameView = (TextView) getView().findViewById(com.syvezo.bus.R.id.username);
		nameView.setText(userMan.getLoginUser().getUserName());

		mImageLoader = ImageLoader.getInstance();
		mUserImageView = (ImageView) getView().findViewById(com.syvezo.bus.R.id.user_img);
		// The stub image shows until the portrait loads, and when the user has none. Memory and
		// disk caching make the reload in onResume cheap.
		mDispOptions = new DisplayImageOptions.Builder().showStubImage(com.syvezo.bus.R.drawable.userimage)
				.showImageForEmptyUri(com.syvezo.bus.R.drawable.userimage)
				.cacheInMemory().cacheOnDisc().build();

		mImageLoader.displayImage(userMan.getPortraitUrl(), mUserImageView, mDispOptions);

		// Every click handler casts getActivity() to OldMainActivity, so this fragment can only be
		// hosted by that activity; any other host throws ClassCastException on click.
		mUserImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OldMainActivity) getActivity()).toUserPage();
			}
		});

		getView().findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OldMainActivity) getActivity()).toFeedbackPage();
			}
		});

		getView().findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OldMainActivity) getActivity()).toAboutPage();
			}
		});

		getView().findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		getView().findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OldMainActivity) getActivity()).onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		// Reloads the portrait on each resume so a changed portrait URL shows up. mImageLoader and
		// mDispOptions are set in onActivityCreated, which runs before onResume in the fragment
		// lifecycle.
		mImageLoader.displayImage(UserManager.getInstance().getPortraitUrl(), mUserImageView, mDispOptions);
		super.onResume();
	}

}
