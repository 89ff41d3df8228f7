/*
 * Shows two tabs of transaction history: paid orders fetched from a server, and swipe records read
 * from an NFC card held to the phone. The order tab and onResume start getOrders on a worker
 * thread, which posts a result code to handler, and handler then fills mGetOrder on the main
 * thread. Foreground dispatch, enabled in onResume and disabled in onPause, sends tag intents to
 * onNewIntent, which calls cardConsume to read and parse records into consumes. The isIntent flag
 * in SharedPre remembers which tab was chosen, so onResume can restore it and reload orders only
 * for the order tab.
 */
package smartcard.com.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Build;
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

import com.tordevia.nfc.Chip;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import smartcard.com.base.BasePageBackActivity;
import smartcard.com.bean.Consume;
import smartcard.com.bean.Order;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.parser.OrderParser;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.ConverTemIdUtil;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.Math_Tools;
import smartcard.com.util.SharedPre;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

public class TransactionRecords extends BasePageBackActivity
{

	private ListView mGetOrder;
	private ListView mGetConsume;
	private LinearLayout mOrderTab;
	private LinearLayout mConsumeTab;


	private RelativeLayout title;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private ImageButton retur;
	private Context context;
	private OrderParser parser;
	private Intent intent;
	private List<Order> orders;
	private Dom4jUtil util_req = null;
	private OrderAdapter getOrderAdapter;
	/**
	 * Swipe records from the last card read. The list is cleared at the start of each read and on
	 * a failed read, and the item click listener picks the record to open from it by position.
	 */
	private List<Consume> consumes = new ArrayList<Consume>();
	private Consume consume = null;
	private LoadingDialog dialog;
	/**
	 * Open card session. cardConsume reads only while this is null, and onPause clears it so a
	 * later swipe can build a new one.
	 */
	private Chip chip;
	private Tag tag;
	private Math_Tools math_Tools = new Math_Tools();
	private NfcAdapter adapter;
	private PendingIntent pendingIntent;
	private static IntentFilter[] tagFilter;
	private static String[][] techList;
	private ConsumeAdapter getConsumeAdapter;

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Foreground dispatch puts the discovered tag in this extra, and it is kept in the tag
		// field for cardConsume.
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null)
		{
			NfcA nfcA = NfcA.get(tag);
			// Tags without NfcA and cards answering with SAK 8 only get a notice dialog; every
			// other tag goes on to be read.
			if (nfcA == null || nfcA.getSak() == 8)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提醒")
						.setMessage("本应用暂不支持此卡片的刷卡功能").setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			else
			{
				cardConsume();
			}
		}
		else
		{
			ToastUtils.show(context, "tag is null");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_transactionrecords);
		// A null adapter means the device has no NFC, but the screen still loads so the order tab
		// keeps working.
		adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter == null)
		{
			ToastUtils.show(this, "设备不支持NFC！");
		}
		if ((adapter != null) && (!adapter.isEnabled()))
		{
			Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
		}
		// SINGLE_TOP makes a tag intent arrive in onNewIntent of this same activity instead of
		// starting a new copy of it.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		context = this;
		title = (RelativeLayout) findViewById(R.id.title);
		retur = (ImageButton) findViewById(R.id.return1);
		mGetOrder = (ListView) findViewById(R.id.lv_getorder);
		mGetConsume = (ListView) findViewById(R.id.lv_getconsume);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2.setVisibility(View.GONE);

		// setBackground exists only from Jelly Bean on, so older versions use the deprecated
		// setBackgroundDrawable for the same swipe placeholder image.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			mGetConsume.setBackgroundDrawable(getResources().getDrawable(R.drawable.shuakaqu));
		}
		else
		{
			mGetConsume.setBackground(getResources().getDrawable(R.drawable.shuakaqu));
		}
		mOrderTab = (LinearLayout) findViewById(R.id.tv_alllist_btn1);
		mConsumeTab = (LinearLayout) findViewById(R.id.tv_alllist_btn2);
		dialog = new LoadingDialog(this, "数据加载中...");
		dialog.setCancelable(false);

		mOrderTab.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only the finger lift switches tabs, and returning false leaves the event
				// unconsumed so the view still handles it.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mOrderTab.setSelected(true);
					mConsumeTab.setSelected(false);
					mGetConsume.setVisibility(View.GONE);
					linearLayout2.setVisibility(View.GONE);
					mGetOrder.setVisibility(View.VISIBLE);
					// Clearing the flag makes onResume reopen this tab and reload orders.
					SharedPre.getInstance(context).setIsIntent(false);
					// The header row shows only if an earlier load left orders, and handler shows
					// it again once a new list arrives.
					if (orders != null && orders.size() > 0)
					{
						linearLayout1.setVisibility(View.VISIBLE);
					}
					else
					{
						linearLayout1.setVisibility(View.GONE);
					}
					if (ConnectionDetector.isConnection(context))
					{
						if (dialog != null)
						{
							dialog.show();
						}
						// The network call has to leave the main thread. Its result comes back
						// through handler, which also dismisses the dialog shown just above.
						new Thread()
						{
							public void run()
							{
								getOrders();
							}

						}.start();

					}
					else
					{
						ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
					}
				}
				return false;
			}
		});

		mConsumeTab.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event)
			{
				// This runs on every touch event, not only the lift, so the order header hides as
				// soon as the finger goes down.
				linearLayout1.setVisibility(View.GONE);
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mConsumeTab.setSelected(true);
					mOrderTab.setSelected(false);
					mGetConsume.setVisibility(View.VISIBLE);
					mGetOrder.setVisibility(View.GONE);
					SharedPre.getInstance(context).setIsIntent(true);
					// While no records have been read, the swipe placeholder shows and the record
					// header stays hidden.
					if (consumes.size() == 0)
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							mGetConsume.setBackgroundDrawable(getResources().getDrawable(R.drawable.shuakaqu));
						}
						else
						{
							mGetConsume.setBackground(getResources().getDrawable(R.drawable.shuakaqu));
						}
						linearLayout2.setVisibility(View.GONE);
					}
					else
					{
						linearLayout2.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (adapter != null)
		{
			adapter.disableForegroundDispatch(this);
		}
		// Dropping the Chip lets the next delivered tag be read afresh, since cardConsume skips
		// reading while chip is set.
		if (chip != null)
		{
			chip = null;
		}
	}
	
	private void cardConsume()
	{
		// Clearing first keeps the previous card's records from staying in the list when this read
		// fails or finds none.
		consumes.clear();
		if (tag == null)
		{
			System.out.println("TAG IS NULL!!!");
		}
		if (chip == null)
		{
			try
			{
				chip = new Chip(ConverTemIdUtil.convertTemId(MainActivity.temId), tag, 5000);
				String ret = chip.chip_IO(0xe3, "");
				// The whole reply is both checked and split. It must start with 9000, and its
				// '|'-separated fields after index 0 are the records.
				if (ret.startsWith("9000"))// 卡片认证成功
				{
					chip.chip_IO(0xff, "");
					String s = ret;
					// The bar is escaped because split takes a regex, in which a bare | matches
					// the empty string and would split between every character.
					String[] mconsumes = s.split("\\|");
					int length = mconsumes.length;
					for (int i = 1; i < length; i++)
					{
						consume = new Consume();
						// A record starting with 0000 ends the list, so that record and any after
						// it are dropped.
						if (mconsumes[i].substring(0, 4).equals("0000"))
						{
							break;
						}
						// Each record is read at fixed offsets. A record shorter than an offset
						// used here throws, which ends the whole read in the catch below.
						consume.setTransImei(mconsumes[i].substring(20, 32));
						String hex = mconsumes[i].substring(10, 18);
						// The eight characters at 10 to 18 go through getHexConvert and are
						// divided by 100.0. A result of 1234 becomes 12.34 and is stored as the
						// text "12.34", while 100 is stored as "1.0".
						Double money10 = math_Tools.getHexConvert(hex) / 100.0;
						consume.setTransMoney(money10.toString());
						consume.setTransType(mconsumes[i].substring(18, 20));
						// From 32 on, the text is laid out as YYYYMMDDhhmmss and is shown as
						// "YYYY-MM-DD  hh:mm:ss", with two spaces. A shorter record throws, and
						// the list is then emptied and the swipe error shown.
						String mtime = mconsumes[i].substring(32);
						consume.setTransTime(mtime.substring(0, 4) + "-" + mtime.substring(4, 6) + "-" + mtime.substring(6, 8) + "  "
								+ mtime.substring(8, 10) + ":" + mtime.substring(10, 12) + ":" + mtime.substring(12, 14));
						consumes.add(consume);
						consume = null;
					}
					getConsumeAdapter = new ConsumeAdapter(consumes, context);
					mGetConsume.setAdapter(getConsumeAdapter);
					// Removes the placeholder image so the rows show on a plain background.
					mGetConsume.setBackgroundDrawable(null);
					linearLayout2.setVisibility(View.VISIBLE);
					mGetConsume.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							Intent intent = new Intent();
							intent.setClass(context, ConsumeDetail.class);
							// putExtra accepts Consume only as a Serializable or Parcelable, so
							// the detail page gets its own copy of the record.
							intent.putExtra("consume", consumes.get(position));
							startActivity(intent);
						}
					});
				}
				else
				{
					ToastUtils.show(context, "刷卡错误，请点击返回，并重新返回该界面刷卡重试！");
					mGetConsume.setBackgroundDrawable(getResources().getDrawable(R.drawable.shuakaqu));
					linearLayout2.setVisibility(View.GONE);
					chip.chip_IO(0xff, "");
					// chip is left set on this path, so cardConsume does nothing until onPause
					// clears it.
					tag = null;
				}
			}
			catch (Exception e)
			{
				// Any failure, such as a malformed record, empties the list and refreshes an
				// existing adapter so that no partial result stays on screen.
				if (MainActivity.isPrint)
				{
					e.printStackTrace();
				}
				consumes.clear();
				if (getConsumeAdapter != null)
				{
					getConsumeAdapter.notifyDataSetChanged();
				}
				ToastUtils.show(context, "刷卡错误，请点击返回，并重新返回该界面刷卡重试！");
			}
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Without NFC the adapter is null and this call throws. The catch only logs, so the
			// tab state below is still restored.
			adapter.enableForegroundDispatch(this, pendingIntent, tagFilter, techList);
		}
		catch (Exception e)
		{
			if (MainActivity.isPrint)
			{
				System.out.println("无nfc功能");
			}
		}

		// The flag set by the tab listeners picks the tab to restore. Only the order tab starts a
		// fresh server query on each resume.
		if (SharedPre.getInstance(context).getIsIntent())
		{// 表示刷卡查询:
			linearLayout1.setVisibility(View.GONE);
			mGetConsume.setVisibility(View.VISIBLE);
			mGetOrder.setVisibility(View.GONE);
			mConsumeTab.setSelected(true);
			mOrderTab.setSelected(false);
		}
		else
		{// 表示已经支付订单查询:
			mGetConsume.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.GONE);
			mGetOrder.setVisibility(View.VISIBLE);
			mOrderTab.setSelected(true);
			mConsumeTab.setSelected(false);
			if (ConnectionDetector.isConnection(context))
			{
				if (dialog != null)
				{
					dialog.show();
				}
				new Thread()
				{
					public void run()
					{
						getOrders();
					}
				}.start();

			}
			else
			{
				ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			// Every reply ends the loading dialog, whatever its code.
			if (dialog != null)
			{
				dialog.dismiss();
			}
			if (msg.what == 1)
			{
				ToastUtils.show(context, "订单查询为空");
			}
			else
				if (msg.what == 9000)
				{
					// Only this case replaces orders, so after a failure the last list stays and
					// the header can be shown again below.
					orders = (List<Order>) msg.obj;
					linearLayout1.setVisibility(View.VISIBLE);
					getOrderAdapter = new OrderAdapter(orders, context);
					mGetOrder.setAdapter(getOrderAdapter);
					mGetOrder.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							Intent intent = new Intent();
							intent.setClass(context, OrderDetail.class);
							intent.putExtra("order", orders.get(position));
							startActivity(intent);
						}
					});
				}
				else
					if (msg.what == 9900)
					{
						ToastUtils.show(context, "上传报文参数错误");
					}
					else
						if (msg.what == 9994)
						{
							ToastUtils.show(context, "请检查您手机的时间是否正确");
						}
						else
							if (msg.what == 9999)
							{
								ToastUtils.show(context, "系统错误");
							}
							else
								if (msg.what == 1000)
								{
									if (orders != null && orders.size() > 0)
										linearLayout1.setVisibility(View.VISIBLE);
									ToastUtils.show(context, "网络连接失败，请稍后再试");
								}
								else
									if (msg.what == 1008)
									{
										if (orders != null && orders.size() > 0)
											linearLayout1.setVisibility(View.VISIBLE);
										ToastUtils.show(context, "连接服务器超时，请稍后再试");
									}
		};
	};
	private void getOrders()
	{
		try
		{
			// Only the first page of at most 10 orders is requested. startTime, endTime and
			// orderNo are empty, and the current time goes in tradeNum.
			String str_req = HttpsUtil.getReString(new String[]
			{ "funCode", "userId", "startTime", "endTime", "isPage", "pageSize", "page", "orderNo", "searchType", "IMEI", "tradeNum" }, new Object[]
			{ 2003, MainActivity.userId, "", "", 1, "10", "1", "", -1, MainActivity.IMSI, TimeUtils.getCurrentTimeInLong() });
			// An empty reply is treated as a connection failure and reported as code 1000.
			if ("".equals(str_req))
			{
				handler.sendEmptyMessage(1000);
			}
			else
			{
				util_req = new Dom4jUtil(str_req);
				String retCode = util_req.getElementText("retCode");
				String retMsg = util_req.getElementText("retMsg");
				util_req.getElementText("count");
				InputStream in_nocode = new ByteArrayInputStream(str_req.getBytes());
				parser = new OrderParser();
				// The parsed list replaces orders only on success, in handler together with its
				// adapter.
				List<Order> parsed = parser.parse(in_nocode);
				// Integer.valueOf throws on a null or non-numeric retCode, and the catch reports
				// that as 1008.
				if (Integer.valueOf(retCode) == 9000)
				{
					// A 9000 reply carrying the empty-order message is shown as code 1 rather than
					// as an empty list.
					if (retMsg.equals("订单查询为空"))
					{
						handler.sendEmptyMessage(1);
					}
					else
					{
						handler.obtainMessage(9000, parsed).sendToTarget();
					}

				}
				else
				{
					// Any other retCode becomes the message code as it is. handler shows text only
					// for 9900, 9994 and 9999.
					handler.sendEmptyMessage(Integer.valueOf(retCode));
				}
			}
		}
		catch (Exception e)
		{
			if (MainActivity.isPrint)
			{
				System.out.println(e);
			}
			// Every exception, parse errors included, ends in the server-timeout message.
			handler.sendEmptyMessage(1008);
		}
	}

}
