/*
 * Reads an NFC card when a tag is dispatched to this page and walks it through a chain of checks
 * before opening AirRechargeCardNo. onNewIntent shows the loading dialog, reads the card through
 * ConverTemIdUtil.readCard, and copies the card fields into MainActivity statics. Worker threads
 * then query the server for the card state, run ConverTemIdUtil.test, and upload the phone model.
 * Each step reports back to the main thread as a numeric code on handler or changeHandler. The
 * fields tag, dialog and resultmsg carry state between these steps, and any path that ends an
 * attempt must dismiss dialog.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordevia.nfc.Chip;

import smartcard.com.base.BasePageBackActivity;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.ConverTemIdUtil;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

/**
 * Both Handlers are anonymous inner classes created while the activity is constructed on the main
 * thread, so worker threads post results back to the main thread through them; the lint warning
 * about inner Handlers keeping the activity reachable is silenced.
 */
@SuppressLint("HandlerLeak")
public class AirRecharge extends BasePageBackActivity {
	private PendingIntent pendingIntent;
	private NfcAdapter adapter;
	private static IntentFilter[] tagFilter;
	private static String[][] techList;
	private ImageButton retur;
	private RelativeLayout title;
	private Tag tag;
	private String initializeForLoadApdu = "";
	private String initializeForLoadcomMac = "";
	private Chip chip;
	private Chip chip_test;
	/**
	 * Set to the success text by message 1 and later passed as the "resultmsg" extra when
	 * changeHandler opens AirRechargeCardNo.
	 */
	private String resultmsg;
	private LoadingDialog dialog;
	/**
	 * Amount string passed unchanged to readCard on every scan.
	 */
	private String orderMoney = "1000";// 圈存金额
	private String phoneModel = "";
	Context context;

	/**
	 * 扫描的时候使用
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Because the PendingIntent uses FLAG_ACTIVITY_SINGLE_TOP and targets this class, a tag
		// scanned while this page is on top arrives here instead of starting a new activity;
		// without EXTRA_TAG, tag is null and only the dialog is closed.
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (dialog != null) {
			dialog.show();
		}
		if (tag != null) {
			NfcA na = NfcA.get(tag);
			// Tags without NfcA and cards reporting SAK 8 are refused with a dialog and are never
			// passed to readCard.
			if (na == null || na.getSak() == 8) {
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("提醒").setMessage("本应用暂不支持此卡片的刷卡功能")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				// readCard runs on the main thread; 7001 only closes the dialog, 9009 and 1009 go
				// to the handler's toasts, and a result starting with 9000 carries the card
				// fields.
				String returndata = ConverTemIdUtil.readCard(chip, tag,
						orderMoney, MainActivity.temId);
				if ("7001".equals(returndata)) {
					if (dialog != null) {
						dialog.dismiss();
					}
				} else if ("9009".equals(returndata)) {
					handler.sendEmptyMessage(9009);
				} else if ("1009".equals(returndata)) {
					handler.sendEmptyMessage(1009);
				} else if (returndata.startsWith("9000")) {
					// The result must hold at least six pipe-separated parts; for
					// "9000|a|b|c|d|e", index 0 is "9000" and indexes 1 to 5 go to ssTimes,
					// cardSerial, cardType, cardNo and cardMoney.
					String[] datas = returndata.split("\\|");
					MainActivity.ssTimes = datas[1];
					MainActivity.cardSerial = datas[2];
					MainActivity.cardType = datas[3];
					MainActivity.cardNo = datas[4];
					MainActivity.cardMoney = datas[5];
					// 90001 is a local code, kept apart from the server's 9000, and it starts the
					// card-state query.
					handler.sendEmptyMessage(90001);
				}
			}
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_airrecharge);
		dialog = new LoadingDialog(this, "等待中。。");
		dialog.setCancelable(false);
		this.context = this;
		title = (RelativeLayout) findViewById(R.id.title);
		retur = (ImageButton) findViewById(R.id.return1);

		// A null adapter only shows a toast here; onResume's catch then absorbs the failed
		// dispatch call and onPause skips the disable.
		adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter == null) {
			ToastUtils.show(this, "设备不支持NFC！");
		}

		if (adapter != null && !adapter.isEnabled()) {
			Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
		}

		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	/**
	 * 启用前台调度，获得NFC控制权限
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// tagFilter and techList are never assigned, so both are null, which asks the system
			// to deliver every discovered tag to this activity while it is in the foreground.
			adapter.enableForegroundDispatch(this, pendingIntent, tagFilter,
					techList);
		} catch (Exception e) {
			if (MainActivity.isPrint) {
				System.out.println("无nfc功能");
			}
		}
	}

	/**
	 * 在暂停的时候将控制权给其他应用
	 */
	@Override
	protected void onPause() {
		// Dispatch is released on every pause, and both chip references are dropped so that no
		// reference survives into the next resume.
		super.onPause();
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
		if (chip != null) {
			chip = null;
		}
		if (chip_test != null) {
			chip_test = null;
		}
	}

	/**
	 * 使用Handler处理程序
	 */
	Handler handler = new Handler() {
		// Codes come from three sources: local results, ConverTemIdUtil results, and server
		// retCodes forwarded by getCardState. A server retCode of 9000 therefore starts the test.
		// Codes with no branch only close the loading dialog.
		@Override
		public void handleMessage(android.os.Message msg) {
			// ConverTemIdUtil.test runs off the main thread and its result is turned into a
			// handler code: 7003 becomes 2 (failure dialog), 7004 becomes 1 (success), and 7002
			// plus digits becomes those digits.
			if (9000 == msg.what) {
				new Thread() {
					@Override
					public void run() {
						String returnData = ConverTemIdUtil.test(chip_test,
								tag, MainActivity.IMSI);
						if ("7001".equals(returnData)) {
							if (dialog != null) {
								dialog.dismiss();
							}
						} else if ("9009".equals(returnData)) {
							handler.sendEmptyMessage(9009);
						} else if ("1009".equals(returnData)) {
							handler.sendEmptyMessage(1009);
						} else if ("7003".equals(returnData)) {
							handler.sendEmptyMessage(2);
						} else if ("7004".equals(returnData)) {// 测试成功
							handler.sendEmptyMessage(1);
						} else if (returnData.startsWith("7002")) {
							// For example "70029306" yields "9306", which is sent as 9306 and
							// shows the MAC1 toast.
							String reterror = returnData.substring(4);
							handler.sendEmptyMessage(Integer.parseInt(reterror));
						}
					};
				}.start();
			} else if (9110 == msg.what) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "非济南发行卡。");
			} else if (90001 == msg.what) {
				ToastUtils.show(context, "读卡时间较长，请勿动卡！");
				// The query only starts with a connection; otherwise no later message would close
				// the dialog, so it is closed here.
				if (ConnectionDetector.isConnection(context)) {
					new Thread() {
						@Override
						public void run() {
							getCardState();// 查询卡片状态
						};
					}.start();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
				}
			} else if (9111 == msg.what) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "该卡类型不可以充值。");
			} else if (9112 == msg.what) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "该卡状态无效，不可以充值。");
			} else if (msg.what == 1000) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "网络连接失败，请稍后再试");
			} else if (msg.what == 1008) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "连接服务器超时，请稍后再试");
			} else if (msg.what == 9994) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "请检查您手机的时间是否正确");
			} else if (msg.what == 1) {
				// resultmsg has to be set before newChange runs, because changeHandler reads it
				// when it starts the next page.
				resultmsg = "测试成功";
				new Thread() {
					@Override
					public void run() {
						newChange();
					};
				}.start();
			} else if (msg.what == 2) {
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("提醒")
						.setMessage("测试充值失败，您的手机暂不支持此卡的充值功能，"
										+ "或请在刷卡页面贴好卡片重新尝试。")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface mdialog,
									int which) {
								mdialog.dismiss();
								// Leaving through the dialog also finishes this page, so the user
								// must come back to scan again.
								finish();
							}
						});
				builder.create().show();
			} else if (msg.what == 1009) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "刷卡错误，请点击返回，并重新返回该界面刷卡重试！");
			} else if (msg.what == 9009) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "非济南卡！");
			} else if (msg.what == 9900) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "一键测试  上传报文参数错误");
			} else if (msg.what == 9306) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "一键测试  checkMac1失败！");
			} else if (msg.what == 9309) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "一键测试  校验通讯MAC失败！");
			} else if (msg.what == 9313) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "一键测试  计算MAC2失败！");
			} else if (msg.what == 9999) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.show(context, "一键测试  系统错误！");
			} else if (dialog != null) {
				dialog.dismiss();
			}
		};
	};

	/**
	 * 向服务器查询卡片状态
	 */
	private void getCardState() {
		// Sends funCode 1010 with the cardNo and cardType that onNewIntent stored, so it only
		// makes sense after a 9000 read; an empty response string is reported as 1000.
		String str_query_card_state = HttpsUtil.getReString(new String[] {
				"funCode", "IMEI", "cardNo", "cardType", "tradeNum" },
				new Object[] { 1010, MainActivity.IMSI, MainActivity.cardNo,
						MainActivity.cardType,
						TimeUtils.getCurrentTimeInLong() });
		try {
			if ("".equals(str_query_card_state)) {
				handler.sendEmptyMessage(1000);// 网络连接失败
			} else {
				Dom4jUtil util_query = new Dom4jUtil(str_query_card_state);
				String retQueryCardState = util_query.getElementText("retCode");
				// The server retCode is forwarded unchanged as the message code, so "9111" shows
				// the card-type toast and "9000" starts the test; a non-numeric retCode throws and
				// is reported as 1008.
				handler.sendEmptyMessage(Integer.parseInt(retQueryCardState));
			}
		} catch (Exception e) {
			if (MainActivity.isPrint) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1008);
		}
	}

	/**
	 * 上传手机型号
	 */
	private void newChange() {
		// The value sent is manufacturer and model joined by "/", for example "Maker" and "M1"
		// give "Maker/M1"; this local shadows the phoneModel field.
		String phoneModel = Build.MODEL;
		String phoneManufacturer = Build.MANUFACTURER;
		phoneModel = phoneManufacturer + "/" + phoneModel;
		if ("".equals(phoneModel)) {
			changeHandler.sendEmptyMessage(1001);
		} else {
			String str_req = HttpsUtil.getReString(new String[] { "funCode",
					"IMEI", "phoneModel", "userId", "tradeNum" },
					new Object[] { 3006, MainActivity.IMSI, phoneModel,
							MainActivity.userId,
							TimeUtils.getCurrentTimeInLong() });
			try {
				Dom4jUtil util_req = new Dom4jUtil(str_req);
				String retCode = util_req.getElementText("retCode");
				String retMsg = util_req.getElementText("retMsg");
				Message message = new Message();
				message.obj = retMsg;
				// retCode becomes the code and retMsg travels in obj, so changeHandler can show
				// the server's own text for codes it has no branch for; a non-numeric retCode is
				// caught and sent as 1008.
				message.what = Integer.valueOf(retCode);
				changeHandler.sendMessage(message);
			} catch (Exception e) {
				if (MainActivity.isPrint) {
					System.out.println(e);
				}
				changeHandler.sendEmptyMessage(1008);
			}
		}
	}

	/**
	 * 使用Handler处理程序
	 */
	private Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every outcome closes the dialog first, which ends the wait that began in
			// onNewIntent.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 9000) {
				Intent intent = new Intent();
				intent.putExtra("resultmsg", resultmsg);
				intent.setClass(AirRecharge.this, AirRechargeCardNo.class);
				// finish comes before startActivity, so this page leaves the back stack and going
				// back from AirRechargeCardNo does not return here.
				AirRecharge.this.finish();
				startActivity(intent);
			} else if (msg.what == 1001) {
				ToastUtils.show(context, "未获取phoneModel");
			} else if (msg.what == 1008) {
				ToastUtils.show(context, "连接服务器超时，请稍后再试");
			} else {
				// Codes that reach this branch come only from newChange's parsed response, so obj
				// holds the server's retMsg here.
				ToastUtils.show(context, (String) msg.obj);
			}

		};
	};
}
