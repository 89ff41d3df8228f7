/*
 * Shows the bicycle station chosen in BicycleManager and lets the user dial its contact, open
 * street view, add or remove it as a favorite, and refresh its live bike count. onCreate reads the
 * selected station and fills the fixed fields. It makes the phone line clickable only for a known
 * contact, sets up the favorite button when logged in, then starts a status query. Whether the
 * station is a favorite is kept as a Boolean tag on the button. The three async operations share
 * one progress dialog that their callbacks dismiss.
 */
package com.syvezo.bicycle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvezo.bicycle.R;
import com.syvezo.bicycle.model.BicycleFavorite;
import com.syvezo.bicycle.model.BicycleStation;
import com.syvezo.bicycle.utils.BicycleManager;
import com.syvezo.common.activity.StreetViewActivity;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.utils.UserManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BicycleDetailActivity extends Activity {

	private BicycleManager mBicycleMan;

	private TextView mStatusText;
	private TextView mUpdateText;
	private TextView mPhoneText;
	
	/**
	 * The same object BicycleManager holds as selected; refreshBicycleStatus writes the fresh bike
	 * count back into it.
	 */
	private BicycleStation mStationInfo;
	
	/**
	 * Its tag holds true when the station is a favorite; both the click handler and the async
	 * callbacks rely on it.
	 */
	private Button mFavoriteBtn;

	/**
	 * Reassigned by each async operation, so the callbacks dismiss whichever dialog was shown
	 * last.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bicycle_detail);

		mBicycleMan = BicycleManager.getInstance();
		// A station must be selected in BicycleManager before this activity starts, since every
		// field below reads from it.
		mStationInfo = mBicycleMan.getSelectedStation();

		TextView tvStationNumber = (TextView) findViewById(R.id.bicycle_station_number);
		tvStationNumber.setText(mStationInfo.getStationNumber());

		TextView tvStationName = (TextView) findViewById(R.id.bicycle_station_name);
		tvStationName.setText(mStationInfo.getStationName());
		
		mStatusText = (TextView) findViewById(R.id.bicycle_status_info);
		mUpdateText = (TextView) findViewById(R.id.bicycle_update);
		
		TextView tvStationAddr = (TextView) findViewById(R.id.bicycle_station_address);
		tvStationAddr.setText(mStationInfo.getLocation());

		TextView tvService = (TextView) findViewById(R.id.bicycle_station_service);
		tvService.setText(mStationInfo.getServiceTime());
		
		String contact = mStationInfo.getContact();
		// Both null and "-" count as no contact; the line is then labelled unknown and gets no
		// click handler.
		if (contact == null || "-".equals(contact)) {
			contact = getString(R.string.unknown);
		} else {
			findViewById(R.id.bicycle_station_called).setVisibility(View.VISIBLE);
			View phoneLine = findViewById(R.id.bicycle_phone_line);
			phoneLine.setBackgroundResource(R.drawable.base_selector);
			phoneLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the number from mPhoneText at click time; that field is set a few
					// lines below, before any click can occur. A contact of 12345 becomes
					// "tel:12345", which opens the dialer without placing the call.
					Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ mPhoneText.getText()));
					startActivity(in);
				}
			});
		}
		mPhoneText = (TextView) findViewById(R.id.bicycle_station_phone);
		mPhoneText.setText(contact);
		
		mFavoriteBtn = (Button) findViewById(R.id.bicycle_favorite_btn);
		// The tag is set only for logged-in users; operateBicycleFavorite checks login before it
		// reads the tag.
		if (UserManager.getInstance().isLogin()) {
			initFavoriteBtn();
		}
		
		// Passes null because the method also serves as a layout click handler taking a View.
		refreshBicycleStatus(null);
	}

	private void initFavoriteBtn() {
		// The favorite state comes from the local database; any matching row means the station is
		// a favorite.
		List<BicycleFavorite> result = mBicycleMan
				.getBicycleFavoriteFromDB(mStationInfo);
		if (result.size() > 0) {
			mFavoriteBtn.setTag(true);
			mFavoriteBtn.setText(R.string.bicycle_favorite_cancel);
		} else {
			mFavoriteBtn.setTag(false);
			mFavoriteBtn.setText(R.string.bicycle_favorite);
		}
	}

	public void back(View v) {
		onBackPressed();
	}

	public void onStreetViewClick(View v) {
		Intent intent = new Intent(this, StreetViewActivity.class);
		Bundle data = new Bundle();
		// Coordinates and the station name go to street view as extras under these keys.
		data.putDouble("longitude", mStationInfo.getLng());
		data.putDouble("latitude", mStationInfo.getLat());
		data.putString("title", mStationInfo.getStationName());
		intent.putExtras(data);
		startActivity(intent);	
	}
	
	public void operateBicycleFavorite(View v) {
		if (!UserManager.getInstance().isLogin()) {
			Utils.showShort(R.string.toast_bicycle_favorite_unlogin);
		} else if ((Boolean) mFavoriteBtn.getTag()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setMessage(R.string.alert_bicycle_favorite_delete)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteBicycleFavorite();
								}
							})
					.setNegativeButton(R.string.cancel, null).create().show();
		} else {
			createBicycleFavorite();
		}
	}

	private void createBicycleFavorite() {
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.bicycle_progress_favorite_creating),
				false, false);

		mBicycleMan.createBicycleFavorite(mStationInfo,
				new AsyncCallbackHandler() {
					@Override
					public void onSuccess(int requestCode, Object data) {
						// The tag and label change only on success; a failure shows the server
						// message and leaves the state unchanged.
						mProgressDialog.dismiss();
						Utils.showShort(R.string.toast_bicycle_favorite_create);
						mFavoriteBtn.setTag(true);
						mFavoriteBtn.setText(R.string.bicycle_favorite_cancel);
					}

					@Override
					public void onFailure(int code, String message) {
						Utils.showShort(message);
						mProgressDialog.dismiss();
					}
				});
	}

	private void deleteBicycleFavorite() {
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.bicycle_progress_favorite_deleting),
				false, false);

		mBicycleMan.deleteBicycleFavorite(mStationInfo,
				new AsyncCallbackHandler() {
					@Override
					public void onSuccess(int requestCode, Object data) {
						mProgressDialog.dismiss();
						Utils.showShort(R.string.toast_bicycle_favorite_delete);
						mFavoriteBtn.setTag(false);
						mFavoriteBtn.setText(R.string.bicycle_favorite);
					}

					@Override
					public void onFailure(int code, String message) {
						Utils.showShort(message);
						mProgressDialog.dismiss();
					}
				});
	}
	
	public void refreshBicycleStatus(View v) {
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.bicycle_progress_querying), false, false);

		mBicycleMan.queryBicycleStatus(mStationInfo.getStationNumber(),
				new AsyncCallbackHandler() {
					@Override
					public void onSuccess(int requestCode, Object data) {
						mProgressDialog.dismiss();
						// Only the bike count is copied from the result; the free count and update
						// time keep the selected station's values.
						BicycleStation result = (BicycleStation) data;
						mStationInfo.setLastNumber(result.getLastNumber());
						updateBicycleStatusText();
					}

					@Override
					public void onFailure(int code, String message) {
						Utils.showShort(message);
						mProgressDialog.dismiss();
					}
				});
	}

	private void updateBicycleStatusText() {
		// Fills the status format with the station's bike count and free count.
		mStatusText.setText(String.format(
				getString(R.string.bicycle_status),
				mStationInfo.getLastNumber(),
				mStationInfo.getFreeNumber()));
		String strDate;
		// Without an update time the current time is shown instead. Either way it is formatted as
		// a medium date and time for the Chinese locale.
		if (mStationInfo.getUpdateTime() != null) {
			strDate = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CHINA)
					.format(mStationInfo.getUpdateTime());
		} else {
			strDate = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CHINA)
					.format(new Date());
		}
		mUpdateText.setText(String.format(
				getString(R.string.bicycle_update_time), strDate));
	}
}
