/*
 * Home screen that shows an auto-flipping advert pager, a staggered grid of service modules and a
 * left sliding menu for the user, about and feedback pages. On creation it runs the update check
 * and feedback sync, builds the grid items and attaches the menu. A tap on a grid cell looks up
 * that item's module name and opens the matching screen or web page; two modules need a logged-in
 * user. onResume starts the advert auto-play and onPause stops it. A back press closes an open
 * menu, otherwise the app exits only on a second press within three seconds.
 */
package com.syvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.syvezo.advert.AdvertPagerAdapter;
import com.syvezo.advert.AdvertViewPager;
import com.syvezo.bus.activity.BusBulletinActivity;
import com.syvezo.bus.activity.BusFragmentActivity;
import com.syvezo.bus.activity.JNNewBusActivity;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.activity.AboutUsActivity;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.activity.UserActivity;
import com.syvezo.user.utils.UserManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import insigma.waybook.jinan.R;

import java.util.ArrayList;

public class OldMainActivity extends FragmentActivity  {
	/**
	 * Request code for the user page; a RESULT_OK coming back sends the user to the login screen.
	 */
	private static final int CODE_ACTIVITY_USER = 0;
	/**
	 * Delay between advert page flips, in milliseconds.
	 */
	private static final long AUTO_PLAY_INTERVAL = 3 * 1000;
	/**
	 * Module names stored in each grid item and matched, ignoring case, by the grid click listener
	 * to choose a destination.
	 */
	private static final String BUS_NOTICE = "bus_notice";
	private static final String BUS_IDESIGN = "bus_idesign";
	private static final String BUS_ISERVICE = "bus_iservice";
	private static final String BUS_NOTIFY = "bus_notify";
	private static final String BUS_ROUTE = "bus_route";
	private static final String BUS_ORDER = "bus_order";
	private static final String BUS_TRAIN = "bus_train";
	private static final String BUS_FLIGHT = "bus_flight";
	private static final String BUS_ICCARD = "bus_iccard";

	
	
    private SlidingMenu mSidingMenu;

	/**
	 * Time of the last back press that showed the exit hint; it starts at zero, so the first press
	 * always shows the hint.
	 */
	private long firstime;
    
    //Grid items
    public ArrayList<GridItem> mGridData = new ArrayList<GridItem>();
    private GridAdapter mAdapter;

    private AdvertViewPager mAdvertPager;
    private Handler mAutoPlayHandler = new Handler();
	private boolean mAutoPlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//UMENG Update
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		//UMENG FeedBack Sync
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		//advertise
        int[] images ={R.drawable.home_picture3, R.drawable.home_picture1, 
            	R.drawable.home_picture2};
        // The adapter gets the image count together with the images, and that count is the page
        // total the auto-play wraps around.
        AdvertPagerAdapter adpter = new AdvertPagerAdapter(this, "level-20",images.length, images);
		
        mAdvertPager = (AdvertViewPager) findViewById(R.id.main_page_advert_pager);
        mAdvertPager.setAdapter(adpter);
        
		//gridView
        generateGridData();
		// mGridData must be filled before the adapter is built, because the click listener indexes
		// the same list by position.
		mAdapter = new GridAdapter(this, R.id.label, mGridData);
        StaggeredGridView grid = (StaggeredGridView) findViewById(R.id.main_page_grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(listener);
		//SlidingMenu
        mSidingMenu = new SlidingMenu(this);
        mSidingMenu.setMode(SlidingMenu.LEFT);
        mSidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSidingMenu.setShadowDrawable(R.drawable.shadow);
        mSidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSidingMenu.setFadeDegree(0.35f);
        mSidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSidingMenu.setMenu(R.layout.home_menu);
	}
	
    public void generateGridData() {
        // The order of these additions sets each cell's position, and the click listener maps a
        // position back to a module through this list.
        mGridData.add(new GridItem(BUS_NOTIFY, R.string.bus_notify, R.drawable.home_bus_notify, R.color.home_bus_notify_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_LARGE));
        mGridData.add(new GridItem(BUS_ROUTE, R.string.bus_route, R.drawable.home_bus_route, R.color.home_bus_route_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_LARGE));
        mGridData.add(new GridItem(BUS_IDESIGN, R.string.bus_idesign, R.drawable.home_bus_idesign, R.color.home_bus_idesign_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_SMALL));
        mGridData.add(new GridItem(BUS_ICCARD, R.string.bus_iccard, R.drawable.home_bus_iccard, R.color.home_bus_iccard_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_LARGE));
        mGridData.add(new GridItem(BUS_ISERVICE, R.string.bus_iservice, R.drawable.home_bus_iservice, R.color.home_bus_iservice_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_SMALL));
        mGridData.add(new GridItem(BUS_NOTICE, R.string.bus_notice, R.drawable.home_bus_notice, R.color.home_bus_notice_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_LARGE));
        mGridData.add(new GridItem(BUS_FLIGHT, R.string.bus_flight, R.drawable.home_bus_flight, R.color.home_bus_flight_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_SMALL));
        mGridData.add(new GridItem(BUS_TRAIN, R.string.bus_train, R.drawable.home_bus_train, R.color.home_bus_train_bg, HomePageGridItemView.HOME_PAGE_GRID_ITEM_SMALL));
    }  
	// Grid Click Item Listener
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The module name of the tapped item chooses the destination, and a name that matches
			// no branch does nothing.
			String module = mGridData.get(position).name;		
			if(module.equalsIgnoreCase(BUS_NOTIFY)){
				startActivity(new Intent(OldMainActivity.this,JNNewBusActivity.class));
						
			} else if(module.equalsIgnoreCase(BUS_ROUTE)){
				Intent intent = new Intent(OldMainActivity.this,BusFragmentActivity.class);
				intent.putExtra("fragment_class", "com.syvezo.bus.activity.BusRouteFragment");
				startActivity(intent);
			} else if(module.equalsIgnoreCase(BUS_ORDER)){
				Intent intent = new Intent(OldMainActivity.this,WebViewActivity.class);
				intent.putExtra("url","http://shop.example/vshop/Index?PageId=227869");
				intent.putExtra("title", "定制公交");
				startActivity(intent);
					
			}else if(module.equalsIgnoreCase(BUS_ICCARD)){
				Intent intent = new Intent(OldMainActivity.this,smartcard.com.page.MainActivity.class);
				// The smart card screen gets the logged-in user's id; with no user logged in, only
				// a login prompt toast is shown.
				if(UserManager.getInstance().getLoginUser()!= null){
					intent.putExtra("userid", UserManager.getInstance().getLoginUser().getId());
					startActivity(intent);
					
				} else {
					Utils.showShort("请登录");
				}
				
			} else if(module.equalsIgnoreCase(BUS_IDESIGN)){
				if(UserManager.getInstance().getLoginUser()!= null ){
					Intent intent = new Intent(OldMainActivity.this,WebViewActivity.class);
					// The user id is appended to the page address as a query parameter, so this
					// branch also requires a login.
					intent.putExtra("url", "http://app.example/idesign?userid=" + UserManager.getInstance().getLoginUser().getId());
					intent.putExtra("title", "i设计");
					startActivity(intent);
				} else { 
					Utils.showShort("请登录");
				}	
			} else if(module.equalsIgnoreCase(BUS_ISERVICE)){
				Intent intent = new Intent(OldMainActivity.this,WebViewActivity.class);
				intent.putExtra("url","http://service.example/");
				intent.putExtra("title", "i服务");
				startActivity(intent);
					
			}else if (module.equalsIgnoreCase(BUS_TRAIN)) {
				Intent intent = new Intent(OldMainActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", "http://m.ctrip.com/webapp/train/");
				intent.putExtra("title", "火车");
				startActivity(intent);
			} else if(module.equalsIgnoreCase(BUS_FLIGHT)){
				Intent intent = new Intent(OldMainActivity.this,WebViewActivity.class);
				intent.putExtra("url", "http://m.ctrip.com/html5/flight/index.html");
				intent.putExtra("title", "航班");
				startActivity(intent);
			} else if(module.equalsIgnoreCase(BUS_NOTICE)){
				startActivity(new Intent(OldMainActivity.this, BusBulletinActivity.class));
			}
		}
	};

	public void openMenu(View view) {
		mSidingMenu.showMenu(true);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Auto-play starts before the superclass call and is paired with stopPlay in onPause, so
		// pages only flip while the activity is in the foreground.
		autoPlay();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		stopPlay();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		if (mSidingMenu.isMenuShowing()) {
			mSidingMenu.showContent();
		} else {
			long secondtime = System.currentTimeMillis();
			// A press more than 3000 ms after the last hint shows the hint again and restarts the
			// window; a press within it, for example 1200 ms later, terminates the app and lets
			// the normal back handling close the activity.
			if (secondtime - firstime > 3 * 1000) {
				Utils.showLong(R.string.app_exit);
				firstime = System.currentTimeMillis();
				} else {
				WaybookApp.getInstance().onTerminate();
				super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK coming back opens login and finishes
		// this activity.
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	public void toUserPage() {
		// Started for a result so onActivityResult can react when the user page returns RESULT_OK;
		// showContent then closes the menu.
		startActivityForResult(new Intent(this, UserActivity.class), CODE_ACTIVITY_USER);
		mSidingMenu.showContent();
	}

	public void toAboutPage() {
		startActivity(new Intent(this, AboutUsActivity.class));
		mSidingMenu.showContent();
	}

	public void toFeedbackPage() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
		mSidingMenu.showContent();
	}

	private void autoPlay() {
		// The runnable posts itself again after each flip while mAutoPlay is true; with three
		// pages, page 2 advances to (2 + 1) % 3 = 0 and wraps to the first.
		mAutoPlayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAutoPlay) {
					mAdvertPager.setCurrentPage((mAdvertPager.getCurrentPage() + 1) % mAdvertPager.getPageCount());
					mAutoPlayHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
				}
			}
		}, AUTO_PLAY_INTERVAL);
		// The flag is set right after posting; since the first run comes AUTO_PLAY_INTERVAL later
		// on this handler, it already sees true.
		mAutoPlay = true;
	}

	/** Clears the flag and drops the pending flip, so a quick resume does not start a second loop. */
	private void stopPlay() {
		mAutoPlay = false;
		mAutoPlayHandler.removeCallbacksAndMessages(null);
	}
}
