/*
 * Builds the user page: a portrait, buttons for profile, account, password change and about, and
 * one button that either logs in or logs out. onCreate fetches the shared UserManager and
 * ImageLoader. onCreateView inflates the layout, wires every button to onClick and labels the
 * login/logout button from the current login state. onActivityCreated loads the portrait. Every
 * action except about first checks the shared login state; if logged out, it shows the doLogin
 * dialog instead. A RESULT_OK returning from the profile screen reloads the portrait.
 */
package com.syvezo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syvezo.bus.R;
import com.syvezo.common.activity.AboutUsActivity;
import com.syvezo.user.activity.ChangePasswordActivity;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.activity.UserAccountActivity;
import com.syvezo.user.activity.UserDetailActivity;
import com.syvezo.user.utils.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserFragment extends Fragment implements View.OnClickListener {

	/**
	 * Filled only by refreshUserImage, so any portrait load must come after onCreateView has
	 * assigned it.
	 */
	private ImageView mUserImageView;

	/**
	 * One button serves both roles; its label reflects login state when the view is built and is
	 * switched to "login" after a confirmed logout.
	 */
	private Button btnLogout;

	private Button btnAbout;

	private UserManager mUserMan;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mDispOptions;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both singletons are shared app-wide, so login state here is the same state other screens
		// change.
		mUserMan = UserManager.getInstance();
		mImageLoader = ImageLoader.getInstance();
		// The stub image shows while the portrait loads, and when the user has none. The portrait
		// is cached in memory and on disc, so it is fetched only once.
		mDispOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.userimage).showImageForEmptyUri(R.drawable.userimage).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(insigma.waybook.jinan.R.layout.user_fragment, container, false);
		mUserImageView = (ImageView) view.findViewById(R.id.user_img);

		view.findViewById(R.id.user_info_btn).setOnClickListener(this);
		view.findViewById(R.id.user_account_btn).setOnClickListener(this);
		view.findViewById(R.id.change_password_btn).setOnClickListener(this);
		btnLogout = (Button) view.findViewById(R.id.logout_btn);
		// The label is chosen only here and in doLogout, so a login made elsewhere shows only once
		// the view is rebuilt.
		if (mUserMan.isLogin()) {
			btnLogout.setText(getResources().getString(R.string.logout));
		} else {
			btnLogout.setText(getResources().getString(R.string.login));
		}
		btnLogout.setOnClickListener(this);

		btnAbout = (Button) view.findViewById(insigma.waybook.jinan.R.id.about_btn);
		btnAbout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, which guarantees mUserImageView exists before the image loader
		// writes into it.
		refreshUserImage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_info_btn:
			if (mUserMan.isLogin()) {
				// The profile screen is the only one started for a result; onActivityResult
				// reloads the portrait when it reports RESULT_OK, without checking request code 0.
				startActivityForResult(new Intent(getActivity(),
						UserDetailActivity.class), 0);
			} else {
				doLogin();
			}
			break;
		case R.id.user_account_btn:
			if (mUserMan.isLogin()) {
				startActivity(new Intent(getActivity(),
						UserAccountActivity.class));
			} else {
				doLogin();
			}
			break;
		case R.id.change_password_btn:
			if (mUserMan.isLogin()) {
				startActivity(new Intent(getActivity(),
						ChangePasswordActivity.class));
			} else {
				doLogin();
			}
			break;
		case R.id.logout_btn:
			// The same button branches on login state: logged in asks to confirm logout, logged
			// out asks to go to login.
			if (mUserMan.isLogin()) {
				doLogout();
			} else {
				doLogin();
			}
			break;
		case insigma.waybook.jinan.R.id.about_btn:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

	private void doLogout() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setMessage(R.string.alert_logout)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logs out first, then relabels the button; the portrait already
								// shown is not cleared.
								mUserMan.logout();

								btnLogout.setText(getResources().getString(
										R.string.login));
							}
						}).setNegativeButton(com.syvezo.advert.R.string.cancel, null).create()
				.show();
	}

	private void doLogin() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setMessage(insigma.waybook.jinan.R.string.alert_login)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
								// Finishing the host activity closes this page along with it;
								// choosing cancel leaves everything as it was.
								getActivity().finish();
							}
						}).setNegativeButton(com.syvezo.advert.R.string.cancel, null).create()
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result, whatever the request code, reloads the portrait, e.g. after the user
		// changed it on the profile screen.
		if (resultCode == Activity.RESULT_OK) {
			refreshUserImage();
		}
	}

	private void refreshUserImage() {
		// When logged out nothing is loaded, so the view keeps whatever image it already holds.
		if (mUserMan.isLogin()) {
			mImageLoader.displayImage(mUserMan.getPortraitUrl(),
					mUserImageView, mDispOptions);
		}
	}
}
