/*
 * Loads two lists from a server over HTTPS and shows them as tabs: one of outlets and one of fill
 * records. Each tab tap, and each resume until the outlet list first loads, starts a worker thread
 * that calls getUnit or getFill. The thread parses the XML reply into the units or fills field and
 * posts a message code to handler. On the main thread, handler closes the loading dialog and
 * either binds the parsed list to its ListView or shows a toast chosen by that code.
 */
package smartcard.com.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import smartcard.com.base.BasePageBackActivity;
import smartcard.com.bean.Fill;
import smartcard.com.bean.Unit;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.parser.FillParser;
import smartcard.com.parser.UnitParser;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

public class RechargeOutlets extends BasePageBackActivity {
	
	private RelativeLayout title;
	private ImageButton retur;
	private ListView mGetUnit;
	private ListView mGetFill;
	private LinearLayout mUnitTab;
	private LinearLayout mFillTab;
	
	/**
	 * Written by worker threads and read by handler on the main thread only after the matching
	 * message is posted, so the adapter sees the finished list.
	 */
	private List<Unit> units;
	private List<Fill> fills;
	private UnitParser parser;
	private FillParser parserFill;
	private UnitAdapter getUnitAdapter;
	private FillAdapter getFillAdapter;
	
	private Context context;
	private Dom4jUtil util_req = null;
	private LoadingDialog dialog;
	/**
	 * Stays true until the outlet list loads with a non-zero count (message 1004), so each resume
	 * reloads outlets until then.
	 */
	private boolean isFirst = true;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	// Every message ends a request, so the dialog is dismissed before any code is checked.
        	if(dialog != null)
    			dialog.dismiss();
        	// Code 1 means the server answered 9000 but reported a count of "0".
        	if (msg.what == 1) {
				ToastUtils.show(context, "查询为空");
			} else if (msg.what == 1004) {
				// A failed or empty outlet load leaves isFirst true, so the next onResume retries.
				isFirst = false;
    			getUnitAdapter = new UnitAdapter(units, context);
    			mGetUnit.setAdapter(getUnitAdapter);
    		} else if (msg.what == 1006) {
    			getFillAdapter = new FillAdapter(fills, context);
    			mGetFill.setAdapter(getFillAdapter);
    		} else if (msg.what == 9900) {
				ToastUtils.show(context, "上传报文参数错误");
			} else if (msg.what == 9994) {
				ToastUtils.show(context, "请检查您手机的时间是否正确");
			} else if (msg.what == 9999) {
				ToastUtils.show(context, "系统错误");
			} else if (msg.what == 1000) {
    			ToastUtils.show(context, "网络连接失败，请稍后再试");
    		} else if (msg.what == 1008) {
    			ToastUtils.show(context, "连接服务器超时，请稍后再试");
    		} else if (msg.what == 0) {
    			// obj holds the server's retMsg, sent when retCode is not 9000.
    			ToastUtils.show(context, msg.obj.toString());
    		} 
        }  
    }; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_rechargeoutlets);
		
		context = this;
		title = (RelativeLayout)findViewById(R.id.title);
		retur = (ImageButton)findViewById(R.id.return1);
		mGetUnit = (ListView)findViewById(R.id.lv_getunit);
		mGetFill = (ListView)findViewById(R.id.lv_getfill);
		mUnitTab = (LinearLayout)findViewById(R.id.tv_alllist_btn1);
		mFillTab = (LinearLayout)findViewById(R.id.tv_alllist_btn2);
		// An outlet's row opens its details.
		mGetUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes units, the list that was bound to the adapter by the last 1004
				// message.
				startActivity(new Intent(context, RechargeDetail.class).putExtra("unit", units.get(position)));
			}
		});
		
		// Not cancelable, so the dialog stays until handler dismisses it.
		dialog = new LoadingDialog(this, "数据加载中...");
		dialog.setCancelable(false);
		
		mUnitTab.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP makes one tap start one request rather than one for
				// each touch event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mUnitTab.setSelected(true);
					mFillTab.setSelected(false);
					mGetFill.setVisibility(View.GONE);
					mGetUnit.setVisibility(View.VISIBLE);
					if (ConnectionDetector.isConnection(context)) {
						if(dialog != null)
							dialog.show();
						// The network call runs off the main thread, and its result returns only
						// through handler.
						new Thread() { 
				               public void run() {
				            	   getUnit();
				               }  
				        }.start();
					} else {
						ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
					}
				}
				// Returning false leaves the touch event unconsumed, so the view's own handling
				// still runs.
				return false;
			}
		});
		
		mFillTab.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mFillTab.setSelected(true);
					mUnitTab.setSelected(false);
					mGetFill.setVisibility(View.VISIBLE);
					mGetUnit.setVisibility(View.GONE);
					if (ConnectionDetector.isConnection(context)) {
						if(dialog != null)
							dialog.show();
						new Thread() { 
				               public void run() {
				            	   getFill();
				               }  
				        }.start();
					} else {
						ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
					}
				}
				return false;
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the outlet tab and loads it, the same as tapping mUnitTab.
		if (isFirst) {
			mGetFill.setVisibility(View.GONE);
			mGetUnit.setVisibility(View.VISIBLE);
			mUnitTab.setSelected(true);
			mFillTab.setSelected(false);
			if (ConnectionDetector.isConnection(context)) {
				if(dialog != null)
					dialog.show();
				new Thread() { 
			           public void run() {
			        	   getUnit();
			           }  
			    }.start();
			} else {
				ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
			}
		}
		
	}
	
	/**
	 * Sends funCode 1004 with the phone id and the current time as tradeNum, then posts 1000, 1,
	 * 1004, 0 or 1008 to handler.
	 */
	private void getUnit() {
		String str_req = "";
		try {
			str_req = HttpsUtil.getReString(new String[]{"funCode", "IMEI", "tradeNum"}, new Object[]{1004, MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
			// An empty reply is treated as a failed connection.
			if ("".equals(str_req)) {
				handler.sendEmptyMessage(1000);
			} else {
				util_req = new Dom4jUtil(str_req);
				String retCode = util_req.getElementText("retCode");
				String retMsg = util_req.getElementText("retMsg");
				// The whole reply is parsed a second time into Unit objects, apart from the
				// Dom4jUtil reading of the header fields.
				InputStream in_nocode = new ByteArrayInputStream(str_req.getBytes());
				parser = new UnitParser();
				// Runs before retCode is checked, so units is replaced even when the server
				// reports an error.
				units = parser.parse(in_nocode);
				// A retCode that is not numeric throws NumberFormatException, which the catch
				// below turns into message 1008.
				if (Integer.valueOf(retCode) == 9000) {
					if (util_req.getElementText("count").equals("0")) {  
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(1004);
					}
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = retMsg;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) { 
			if (MainActivity.isPrint) {
				System.out.println(e);
			}
			handler.sendEmptyMessage(1008);
		} 
	}
	
	/**
	 * Mirrors getUnit with funCode 1006, filling fills and posting 1006 on success.
	 */
	private void getFill() {
		String str_req = "";
		try {
			str_req = HttpsUtil.getReString(new String[]{"funCode", "IMEI", "tradeNum"}, new Object[]{1006, MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
			if ("".equals(str_req)) {
				handler.sendEmptyMessage(1000);
			} else {
				util_req = new Dom4jUtil(str_req);
				String retCode = util_req.getElementText("retCode");
				String retMsg = util_req.getElementText("retMsg");
				InputStream in_nocode = new ByteArrayInputStream(str_req.getBytes());
				parserFill = new FillParser();
				// As in getUnit, fills is replaced before retCode is known.
				fills = parserFill.parse(in_nocode);
				if (Integer.valueOf(retCode) == 9000) {
					if (util_req.getElementText("count").equals("0")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(1006);
					}
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = retMsg;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) { 
			if (MainActivity.isPrint) {
				System.out.println(e);
			}
			handler.sendEmptyMessage(1008);
		} 
	}
}
