/*
 * Home screen of the card module. It copies the signed-in user id and the phone's subscriber id
 * into public statics, then opens one of five card pages from its tiles. The statics are shared by
 * the whole process, and the card pages read and write them between screens. onCreate must
 * therefore run before those pages rely on userId or IMSI. Each value lasts until something
 * overwrites it or the process ends.
 */
package smartcard.com.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import smartcard.com.base.BasePageBackActivity;

import tcps.smartcard.com.R;

/**
 * 公交卡首页：余额查询、空中充值、为他人充值（补登）、交易记录、充值网点。
 * The statics carry the user, the phone and the last card read between the card pages.
 */
public class MainActivity extends BasePageBackActivity implements View.OnClickListener {
	/** Terminal id given to the card reader (ConverTemIdUtil.convertTemId pads it to 20). */
	public static String temId = "";
	/** The phone's subscriber id, sent as "IMEI" in every server request. */
	public static String IMSI = "";
	/** The signed-in user's id, from the extra "userid". */
	public static String userId = "";
	/** Prints debugging output when set. */
	public static boolean isPrint = false;
	// Card read by AirRecharge
	public static String cardNo = "";
	public static String cardType = "";
	public static String cardSerial = "";
	public static String ssTimes = "";
	/** Card balance in fen. */
	public static String cardMoney = "0";
	/** Payment type sent with an order: 1 = UnionPay. */
	public static String payType = "1";
	public static String poundage = "0";
	/** UnionPay plugin mode: "00" production, "01" test. */
	public static String mMode = "00";
	// Paid order handed to ChipRecharge
	public static String cardNoForChipRechargePage = "";
	public static String orderNoForChipRechargePage = "";
	/** Order amount in fen. */
	public static String inputMoneyReForChipRechargePage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Bundle extras = getIntent().getExtras();
		// Both checks are needed because the activity may start with no extras at all, or with
		// extras but no "userid". In either case userId keeps its previous value, which is empty
		// on a first start.
		if (extras != null && extras.get("userid") != null) {
			userId = String.valueOf(extras.get("userid"));
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId throws SecurityException without the phone-state permission. IMSI then
		// keeps its earlier value, and the trace is printed only when isPrint is set.
		try {
			IMSI = tm.getSubscriberId();
		} catch (SecurityException e) {
			if (isPrint) {
				e.printStackTrace();
			}
		}
		findViewById(R.id.ll_yue).setOnClickListener(this);
		findViewById(R.id.ll_chongzhi).setOnClickListener(this);
		findViewById(R.id.ll_fill).setOnClickListener(this);
		findViewById(R.id.ll_jynote).setOnClickListener(this);
		findViewById(R.id.ll_wangdian).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Class<?> page;
		if (id == R.id.ll_yue) {
			page = BalanceInquirySwipe.class;
		} else if (id == R.id.ll_chongzhi) {
			page = AirRecharge.class;
		} else if (id == R.id.ll_fill) {
			page = AirRechargeCardNoAnother.class;
		} else if (id == R.id.ll_jynote) {
			page = TransactionRecords.class;
		} else {
			page = RechargeOutlets.class;
		}
		startActivity(new Intent(this, page));
	}
}
