/*
 * Reads a transit card's balance over NFC while this screen is in the foreground. Tag intents come
 * back to this same activity through foreground dispatch, and each tag is passed to
 * ConverTemIdUtil.query with MainActivity.temId. The reply string is reduced to a status code and
 * sent to the handler, which shows a toast or, on success, opens BalanceInquiry with the parsed
 * number and balance and closes this screen.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import smartcard.com.base.BasePageBackActivity;
import smartcard.com.util.ConverTemIdUtil;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

public class BalanceInquirySwipe extends BasePageBackActivity{
	private ImageButton retur;
	Context context;
	private RelativeLayout title;
	// -------以下是nfc标签的变量
	private NfcAdapter adapter;
	private PendingIntent pendingIntent;
	private static IntentFilter[] tagFilter;
	private static String[][] techList;
	private Tag tag;
	private String cardNo;
	private String cardMoney;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (9009 == msg.what) {
				ToastUtils.show(BalanceInquirySwipe.this,"非济南卡！");
			} else if (9001 == msg.what) {
				ToastUtils.show(BalanceInquirySwipe.this,"刷卡错误，请重试！");
			} else if (9000 == msg.what) {
				Intent mIntent = new Intent();
				mIntent.setClass(BalanceInquirySwipe.this, BalanceInquiry.class);
				mIntent.putExtra("cardNo", cardNo);
				mIntent.putExtra("cardMoney", cardMoney+"");
				startActivity(mIntent);
				finish();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_balanceswipe);
		adapter = NfcAdapter.getDefaultAdapter(this);
		// 得到默认的nfc适配器
		if (adapter == null) {
			ToastUtils.show(BalanceInquirySwipe.this,"设备不支持NFC！");
		}
		if (adapter != null && !adapter.isEnabled()) {
			Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
		}
		// SINGLE_TOP makes the dispatched tag intent go to onNewIntent on this existing instance
		// instead of starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		context = this;
		title = (RelativeLayout) findViewById(R.id.title);
		retur=(ImageButton)findViewById(R.id.return1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tagFilter and techList are never assigned, so both are null and every tag type is
		// dispatched here; when no adapter exists, the call throws and the exception is only
		// logged.
		try {
			adapter.enableForegroundDispatch(this, pendingIntent, tagFilter,
					techList);
		} catch (Exception e) {
			if (MainActivity.isPrint) {
				System.out.println("无nfc功能");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only stay enabled while the activity is resumed, so it is
		// switched off here to pair with onResume.
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {// 读取片内数据
			NfcA nfcA = NfcA.get(tag);
			// Tags with no NfcA interface, or with a SAK of 0x08, get a dialog and are never
			// queried.
			if (nfcA == null || nfcA.getSak() == 0x08) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context)
						.setTitle("提醒")
						.setMessage("本应用暂不支持此卡片的刷卡功能")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			} else {
				String returnData = ConverTemIdUtil.query(tag, MainActivity.temId);
				if ("9009".equals(returnData)) {
					handler.sendEmptyMessage(9009);
				} else if ("9001".equals(returnData)) {
					handler.sendEmptyMessage(9001);
				} else if (returnData.startsWith("9000")) {
					// The reply is four status characters, then 16 characters of card number, then
					// the balance; for example, "9000" followed by a 16-digit number and then
					// "12.50" gives cardMoney "12.50".
					cardNo = returnData.substring(4, 20);
					cardMoney = returnData.substring(20);
					handler.sendEmptyMessage(9000);
				}
			}
		}
	}
}
