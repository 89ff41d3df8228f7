/*
 * Builds the home screen: an advert pager of three images and a grid of nine feature tiles.
 * onCreateView fills mGridItems, and both GridAdapter and onItemClick read that list by position.
 * The list order therefore decides which tile opens which screen. onItemClick maps a tile's tag to
 * an activity, a web page or a login prompt. onResume and onPause start and stop auto-play of the
 * pager through the mAutoPlay flag and a single Handler.
 */
package com.syvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvezo.advert.AdvertPagerAdapter;
import com.syvezo.advert.AdvertViewPager;
import com.syvezo.bus.activity.BusBulletinActivity;
import com.syvezo.bus.activity.BusFragmentActivity;
import com.syvezo.bus.activity.JNNewBusActivity;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.utils.UserManager;

import insigma.waybook.jinan.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	UserManager mUserMan = UserManager.getInstance();
	CityManager mCityMan = CityManager.getInstance();

	/**
	 * Delay in ms before the first pager step and between later steps.
	 */
	private static final long AUTO_PLAY_INTERVAL = 3000;

	/**
	 * Module tags compared case-insensitively in onItemClick; they are separate from the display
	 * labels, so text changes do not affect routing.
	 */
	private static final String BUS_NOTIFY = "bus_notify";
	private static final String BUS_ROUTE = "bus_route";
	private static final String BUS_IDESIGN = "bus_idesign";
	private static final String BUS_ICCARD = "bus_iccard";
	private static final String BUS_ISERVICE = "bus_iservice";
	private static final String BUS_NOTICE = "bus_notice";
	private static final String BUS_FLIGHT = "bus_flight";
	private static final String BUS_TRAIN = "bus_train";
	private static final String BUS_HELP = "bus_help";

	/**
	 * Read by every posted step; once false, the step neither moves the pager nor reposts itself.
	 */
	private boolean mAutoPlay;
	/**
	 * Bound to the looper of the thread that creates the fragment, so pager steps run on that
	 * thread.
	 */
	private Handler mAutoPlayHandler = new Handler();

	private AdvertViewPager mAdvertPager;

	/**
	 * Shared by reference with GridAdapter, so both read the same list.
	 */
	List<GridItem> mGridItems = new ArrayList<GridItem>();
	private GridAdapter mAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.home_fragment, container, false);

		int[] images = {R.drawable.home_picture1, R.drawable.home_picture2, R.drawable.home_picture3};
		// The page count passed in is the length of images, here 3.
		AdvertPagerAdapter adpter = new AdvertPagerAdapter(getActivity(), "level-20", images.length, images);
		mAdvertPager = (AdvertViewPager) v.findViewById(R.id.home_advert_pager);
		mAdvertPager.setAdapter(adpter);

		// List order is the grid order and the position index used in onItemClick. A new view starts
		// the list afresh.
		mGridItems.clear();
		mGridItems.add(new GridItem(BUS_NOTIFY, getResources().getString(R.string.bus_notify), R.drawable.home_bus_notify2));
		mGridItems.add(new GridItem(BUS_ROUTE, getResources().getString(R.string.bus_route), R.drawable.home_bus_route2));
		mGridItems.add(new GridItem(BUS_ICCARD, getResources().getString(R.string.bus_iccard), R.drawable.home_bus_iccard2));
		mGridItems.add(new GridItem(BUS_IDESIGN, getResources().getString(R.string.bus_idesign), R.drawable.home_bus_idesign2));
		mGridItems.add(new GridItem(BUS_ISERVICE, getResources().getString(R.string.bus_iservice), R.drawable.home_bus_iservice2));
		mGridItems.add(new GridItem(BUS_NOTICE, getResources().getString(R.string.bus_notice), R.drawable.home_bus_notice2));
		mGridItems.add(new GridItem(BUS_FLIGHT, getResources().getString(R.string.bus_flight), R.drawable.home_bus_flight2));
		mGridItems.add(new GridItem(BUS_TRAIN, getResources().getString(R.string.bus_train), R.drawable.home_bus_train2));
		mGridItems.add(new GridItem(BUS_HELP, getResources().getString(R.string.bus_help), R.drawable.home_bus_help2));
		// The adapter gets the same list object, not a copy.
		mAdapter = new GridAdapter(mGridItems);
		GridView grid = (GridView) v.findViewById(R.id.home_grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mGridItems directly, so it matches the grid order built in
		// onCreateView.
		GridItem item = mGridItems.get(position);
		String module = item.tag;
		if (module.equalsIgnoreCase(BUS_NOTIFY)) {
			startActivity(new Intent(getActivity(), JNNewBusActivity.class));
		} else if (module.equalsIgnoreCase(BUS_ROUTE)) {
			Intent intent = new Intent(getActivity(), BusFragmentActivity.class);
			intent.putExtra("fragment_class", "com.syvezo.bus.activity.BusRouteFragment");
			startActivity(intent);
		} else if (module.equalsIgnoreCase(BUS_HELP)) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "file:///android_asset/help.html");
			intent.putExtra("title", "帮助");
			startActivity(intent);
		} else if (module.equalsIgnoreCase(BUS_ICCARD)) {
			Intent intent =new Intent(getActivity(), smartcard.com.page.MainActivity.class);
			// Without a logged-in user only a toast is shown and the intent is not started.
			if (UserManager.getInstance().getLoginUser() != null) {
				intent.putExtra("userid", UserManager.getInstance().getLoginUser().getId());
				startActivity(intent);
			} else {
				Utils.showShort("请登录");
			}
		} else if (module.equalsIgnoreCase(BUS_IDESIGN)) {
			if (UserManager.getInstance().getLoginUser() != null) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// The logged-in user's id is appended to the page address as a query parameter.
				intent.putExtra("url", "http://transit-app.example/idesign?userid="+UserManager.getInstance().getLoginUser().getId());
				intent.putExtra("title", "i设计");
				startActivity(intent);
			} else {
				Utils.showShort("请登录");
			}
		} else if (module.equalsIgnoreCase(BUS_ISERVICE)) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://bus-service.example/");
			intent.putExtra("title", "i服务");
			startActivity(intent);
		} else if (module.equalsIgnoreCase(BUS_TRAIN)) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://m.ctrip.com/webapp/train/");
			intent.putExtra("title", "火车");
			startActivity(intent);
		} else if (module.equalsIgnoreCase(BUS_FLIGHT)) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://m.ctrip.com/html5/flight/index.html");
			intent.putExtra("title", "航班");
			startActivity(intent);
		} else if (module.equalsIgnoreCase(BUS_NOTICE)) {
			// Each of the nine tags has a branch; any other tag does nothing.
			startActivity(new Intent(getActivity(), BusBulletinActivity.class));
		}


	}

	private void showNotSupportedDialog() {
		Utils.showMessageBox(getActivity(), com.syvezo.bus.R.string.not_supported);
	}

	/**
	 * Each step advances the pager one page with wrap-around: with 3 pages, page 2 becomes (2 + 1)
	 * % 3 = 0. The step then reposts itself after another 3000 ms.
	 */
	private void autoPlay() {
		mAutoPlayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mAutoPlay) {
					mAdvertPager.setCurrentPage((mAdvertPager.getCurrentPage() + 1) % mAdvertPager.getPageCount());
					mAutoPlayHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
				}
			}
		}, AUTO_PLAY_INTERVAL);
		// Setting the flag after posting is enough because the first step runs 3000 ms later on
		// the same thread.
		mAutoPlay = true;
	}

	private void stopPlay() {
		mAutoPlay = false;
		// Drop a pending step so a quick resume does not start a second loop
		mAutoPlayHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		// Paired with stopPlay in onPause, so each resume starts one fresh loop.
		autoPlay();
		super.onResume();
	}

	@Override
	public void onPause() {
		stopPlay();
		super.onPause();
	}

	/**
	 * tag chooses the click action; label and iconId are what the adapter shows.
	 */
	class GridItem {
		String tag;
		String label;
		int iconId;

		public GridItem(String tag, String label, int iconId) {
			this.tag = tag;
			this.label = label;
			this.iconId = iconId;
		}
	}

	/**
	 * Each item's id is its position in the shared list.
	 */
	class GridAdapter extends BaseAdapter {
		private List<GridItem> mItems;

		public GridAdapter(List<GridItem> list) {
			mItems = list;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public GridItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled views reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_grid_item, null);
				vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.label);
				vh.iv = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			GridItem item = getItem(position);
			vh.tv.setText(item.label);
			vh.iv.setImageResource(item.iconId);

			return convertView;
		}

		class ViewHolder {
			TextView tv;
			ImageView iv;
		}
	}

}
