/*
 * Lets the user pick a preset top-up amount, type a 16-digit card number twice, and pay for a card
 * recharge through the UnionPay plugin. The commit button checks the input on the UI thread, then
 * a worker thread runs requestOrder, which sends an order request (funCode 2001), parses the XML
 * reply and passes its retCode to orderHandler. On code 9000 the plugin starts with the returned
 * tn. When the payment screen returns and the inherited result_msg holds the success text,
 * sendResult reports the payment (funCode 2980) on another thread, copies the order number, amount
 * and card number into MainActivity statics, and routes the reply code to handler. orderNo, tn and
 * money are written on worker threads and read later, so requestOrder must finish before
 * sendResult runs.
 */
package smartcard.com.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import smartcard.com.base.BasePayActivity;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

@SuppressLint("HandlerLeak")
public class AirRechargeCardNoAnother extends BasePayActivity implements OnClickListener{
	/**
	 * The first field holds the card number and the second confirms it; both must be 16 characters
	 * and equal before an order is requested.
	 */
	private TextView etAirrechargeCardno,etAirrechargeCardnoAnother;
	private TextView tv;
	private Button one,two,three,four,five,six,mButton;
	private TextView mCardBalance;  		// 余额
	/**
	 * Filled from the order reply in requestOrder and sent back in sendResult to identify the paid
	 * order.
	 */
	private String orderNo = "";
	/**
	 * Payment token from the order reply's pay_tn element, handed to the UnionPay plugin when the
	 * order code is 9000.
	 */
	private String tn = "";
	/**
	 * Yuan amount taken from the chosen preset button's label; it stays null until a button is
	 * pressed, and commit then asks the user to choose an amount.
	 */
	private String mMoney;
	private String cardNo;
	private String cardNoSure;
	Context context;
	private LoadingDialog dialog;
	private RelativeLayout title;
	private ImageButton retur;
	private Dom4jUtil util_req = null;
	/**
	 * Sent unchanged as the oType field of every order request.
	 */
	private String oType = "2";
	/**
	 * Amount in hundredths of a yuan, as text; requestOrder sets it and sendResult copies it to
	 * MainActivity.
	 */
	private String money;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_airrechargecardnoanother);
		context = this;
		dialog = new LoadingDialog(this, "请稍等...");
		// Back can't dismiss the loading dialog, so it stays up until a handler or an error path
		// closes it.
		dialog.setCancelable(false);
		title = (RelativeLayout) findViewById(R.id.title);
		retur = (ImageButton) findViewById(R.id.return1);
		one = (Button) findViewById(R.id.one);
		two = (Button) findViewById(R.id.two);
		three = (Button) findViewById(R.id.three);
		four = (Button) findViewById(R.id.four);
		five = (Button) findViewById(R.id.five);
		six = (Button) findViewById(R.id.six);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		etAirrechargeCardno = (TextView) findViewById(R.id.etAirrechargeCardno);  // 卡号
		etAirrechargeCardnoAnother = (TextView) findViewById(R.id.etAirrechargeCardnoAnother);  // 确认卡号
		tv = (TextView) findViewById(R.id.tv_red);
		mCardBalance = (TextView) findViewById(R.id.tv_airrecharge_balance);  // 余额
		mButton = (Button) findViewById(R.id.btn_airrecharge_commit); 
		Intent intent = getIntent();
		intent.getExtras();
		// The balance isn't read on this page, so it always shows the fixed placeholder.
		mCardBalance.setText("未知");
		etAirrechargeCardno.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Clearing either field hides the mismatch hint; only the commit button shows it
				// again.
				if (s.length() == 0) {
					tv.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etAirrechargeCardnoAnother.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() == 0) {
					tv.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = mMoney;  // 金额
				AirRechargeCardNoAnother.this.cardNo = etAirrechargeCardno.getText().toString();
				AirRechargeCardNoAnother.this.cardNoSure = etAirrechargeCardnoAnother.getText().toString();
				// Checks run in order: first field length, confirmation length, then equality; a
				// mismatch only reveals the hint and shows no toast.
				if (cardNo.length() != 16) {
					ToastUtils.show(AirRechargeCardNoAnother.this, "请输入正确的卡号！");
				} else if (cardNoSure.length() != 16) {
					ToastUtils.show(AirRechargeCardNoAnother.this, "请确认输入正确的卡号！");
				} else {
					if (!cardNoSure.equals(cardNo)) {
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
						if (money != null && !money.equals("")) {
							// The label prefix must be an integer: "50元" gives 50.
							final int inputMoney = Integer.parseInt(money);
							// An amount of 0 stops here with no request and no message to the
							// user.
							if (String.valueOf(inputMoney).equals("0")) {
								if (MainActivity.isPrint) {
									System.out.println("error");
								}
							} else {
								// Client-side cap on the chosen amount: 600 shows the alert and
								// sends nothing, 500 goes through.
								if (inputMoney > 500) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提醒")
											.setMessage("卡内余额不能超过500元")
											.setPositiveButton("确定", new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								} else {
									// Connectivity is checked before the dialog appears, so an
									// offline phone only gets a long toast.
									boolean result = ConnectionDetector.isConnection(context);
									if (result) {
										if (dialog != null) {
											dialog.show();
										}
										// 生成订单
										new Thread(){
											public void run() {
												requestOrder(inputMoney);
											}
										}.start();
									} else {
										ToastUtils.show(context, "没有可用的网络，请检查！",Toast.LENGTH_LONG);
									}
								}
							}
						} else {
							ToastUtils.show(context, "请选择充值金额");
						}
					}
				}
			}
		});
	}

	/**
	 * 生成订单号
	 * @param inputMoney 充值金额(int)
	 */
	private void requestOrder(int inputMoney) {
		// Converts yuan to hundredths: 50 becomes 5000, which is sent as orderMoney and kept in
		// money.
		inputMoney = inputMoney*100;
		money = String.valueOf(inputMoney);
		int funCode = 2001;
		String[] keys = { "funCode", "userId", "IMEI", "cardNo", "payType", "orderMoney", "poundage", "tradeNum", "oType" };
		// tradeNum is the current time from TimeUtils, so each request carries a new value.
		Object[] values = { funCode, MainActivity.userId, MainActivity.IMSI, cardNo, MainActivity.payType, inputMoney, MainActivity.poundage, TimeUtils.getCurrentTimeInLong(),  oType};
		String str_order = HttpsUtil.getReString(keys, values);
		// An empty response is treated as a network failure and reported as code 1000.
		if ("".equals(str_order)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			handler.sendEmptyMessage(1000); 
		} else {
			try {
				// 解析xml
				Dom4jUtil util_order = new Dom4jUtil(str_order);
				// retCode becomes msg.what, so it must parse as an integer; a missing or
				// non-numeric value throws and ends in code 1008.
				String retOrder = util_order.getElementText("retCode");
				orderNo = util_order.getElementText("orderNo");
				String retMsg = util_order.getElementText("retMsg");
				Log.e("retMsg", retMsg);
				tn = util_order.getElementText("pay_tn");
				Message msg = new Message();
				msg.what = Integer.parseInt(retOrder);
				// retMsg rides along as msg.obj; only the 9900 case reads it.
				msg.obj = retMsg;
				orderHandler.sendMessage(msg);
			} catch (Exception e) {
				if (MainActivity.isPrint) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// Any parsing failure is reported to the user as a server timeout.
				handler.sendEmptyMessage(1008); 
			}
		}
	}
	
	@Override
	public void updateTextView(TextView tv) {
		
	}

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Starts the UnionPay payment screen with the order token and mode; its outcome arrives in
		// onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exact success text starts reporting; every other result leaves the page as it
        // is.
        if (result_msg.equals("支付成功！")) {
        	// A fresh dialog replaces the field so the reporting step has its own spinner.
        	dialog = new LoadingDialog(context, "请稍等...");
			dialog.setCancelable(false);
			dialog.show();
        	// 支付成功后上送结果
        	new Thread() {
				@Override
				public void run() {
					sendResult();
				}
        	}.start();
        }
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first for every message, including codes no case handles.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1000:
				ToastUtils.show(context, "网络连接失败，请稍后再试");
				break;
			case 1008:
				ToastUtils.show(context, "连接服务器超时，请稍后再试");
				break;
			// The report reply's 9000 code shows an alert whose OK button closes this activity.
			case 9000:
				new AlertDialog.Builder(AirRechargeCardNoAnother.this).setTitle("提醒").setMessage("补登功能暂不支持充值").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
				break;
			case 9300:
				ToastUtils.show(context, "订单查询失败或者不存在");
				break;
			case 9301:
				ToastUtils.show(context, "银联返回错误");
				break;
			case 9302:
				ToastUtils.show(context, "付款失败");
				break;
			case 9900:
				ToastUtils.show(context, "上传报文参数错误");
				break;
			case 9994:
				ToastUtils.show(context, "请检查您手机的时间是否正确");
				break;
			case 9999:
				ToastUtils.show(context, "系统错误,请手动刷新订单记录。");
				// On a system error the user is sent back to MainActivity and this page closes.
				startActivity(new Intent(AirRechargeCardNoAnother.this,MainActivity.class));
				finish();
				break;
			}
		};
	};
	
	/**
	 * 订单请求结果处理
	 */
	private Handler orderHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 9000:
				// Uses the tn saved by requestOrder and the mode held in MainActivity.
				doStartUnionPayPlugin(AirRechargeCardNoAnother.this, tn, MainActivity.mMode);
				break;
			case 9210:
				ToastUtils.show(context, "充值金额必须是10的整数倍。");
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			case 9211:
				ToastUtils.show(context, "卡内余额不能超过500元，本次不能进行充值。");
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			case 9212:
				// OK opens the transaction records and closes this page; Cancel leaves the user
				// here to change the input.
				new AlertDialog.Builder(context).setTitle("提醒").setMessage("该卡有未完成卡片充值的订单，请先完成上一个订单。").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(context, TransactionRecords.class));
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				break;
			case 9213:
				new AlertDialog.Builder(context).setTitle("提醒").setMessage("该卡有未完成卡片付款的订单，请先完成或者取消上一个订单。").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(context, TransactionRecords.class));
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				break;
			case 9214:
				new AlertDialog.Builder(context).setTitle("提醒").setMessage("该卡有未完成的订单，请先完成或者取消上一个订单。").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(context, TransactionRecords.class));
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				break;
			case 9215:
				ToastUtils.show(context, "生成充值订单号失败！");
				startActivity(new Intent(AirRechargeCardNoAnother.this,MainActivity.class));
				finish();
				break;
			case 9216:
				ToastUtils.show(context, "生成充值订单号失败！");
				startActivity(new Intent(AirRechargeCardNoAnother.this,MainActivity.class));
				finish();
				break;
			case 9217:
				ToastUtils.show(context, "银联返回错误。");
				startActivity(new Intent(AirRechargeCardNoAnother.this,MainActivity.class));
				finish();
				break;
			case 9280:
				ToastUtils.show(context, "订单已付款成功。");
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;	
			case 9898:
				ToastUtils.show(context, "交易已受理，请稍后查询结果。");
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			case 9900:
				// Shows the server's retMsg in an alert; an empty message shows nothing.
				String msgString = (String) msg.obj;
				if (msgString.equals("")) {
					if (msgString != null) {
						break;
					}
				}
				new AlertDialog.Builder(AirRechargeCardNoAnother.this).setTitle("提醒").setMessage(msgString).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				break;
			// Unlike most codes here, this one keeps the page open so the user can correct the
			// phone time and retry.
			case 9994:
				ToastUtils.show(context,"请检查您手机的时间是否正确");
				break;
			case 9999:
				ToastUtils.show(context, "系统错误。");
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			}
		};
	};
	/**
	 * 上送支付结果并获取卡号
	 */
	private void sendResult(){
		try {
			int funCode = 2980;
			String []keys = {"funCode","userId","orderNo","IMEI","tradeNum"};
			Object []values = {funCode,MainActivity.userId,orderNo,MainActivity.IMSI,TimeUtils.getCurrentTimeInLong()};
			String str_req = HttpsUtil.getReString(keys, values);
			// An empty reply posts 1000, and the handler closes the dialog.
			if ("".equals(str_req)) {
				handler.sendEmptyMessage(1000);
			} else{
				util_req = new Dom4jUtil(str_req);
				String retCode = util_req.getElementText("retCode");
				util_req.getElementText("retMsg");
				// A local copy, so the cardNo field typed by the user keeps its value.
				final String cardNo = util_req.getElementText("cardNo");
				// 保存到MainActivity供卡片充值页使用
				MainActivity.orderNoForChipRechargePage = orderNo;
				MainActivity.inputMoneyReForChipRechargePage = money;
				MainActivity.cardNoForChipRechargePage = cardNo;
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("cardNo", cardNo);
				message.setData(data);
				// This message has what 0, so the handler only closes the dialog for it.
				handler.sendMessage(message);
				
				// Only six codes are forwarded; any other numeric code gets no message beyond the
				// dialog close above, and a non-numeric code throws into the catch.
				if (Integer.valueOf(retCode) == 9000) {
					handler.sendEmptyMessage(9000);
				} else if (Integer.valueOf(retCode) == 9900) {
					handler.sendEmptyMessage(9900);
				} else if (Integer.valueOf(retCode) == 9300) {
					handler.sendEmptyMessage(9300);
				} else if (Integer.valueOf(retCode) == 9301) {
					handler.sendEmptyMessage(9301);
				} else if (Integer.valueOf(retCode) == 9302) {
					handler.sendEmptyMessage(9302);
				} else if (Integer.valueOf(retCode) == 9999) {
					handler.sendEmptyMessage(9999);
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
	 * Highlights the first button and resets the other five to the normal look; callers pass the
	 * clicked button first and the rest in any order.
	 */
	public void select(Button btn1,Button btn2,Button btn3,Button btn4,Button btn5,Button btn6) {
		btn1.setBackgroundColor(getResources().getColor(R.color.selectormoney_bg_blue));
		btn1.setTextColor(getResources().getColor(R.color.white));
		btn2.setBackgroundResource(R.drawable.airrecharge_money);
		btn2.setTextColor(getResources().getColor(R.color.selectormoney_text_blue));
		btn3.setBackgroundResource(R.drawable.airrecharge_money);
		btn3.setTextColor(getResources().getColor(R.color.selectormoney_text_blue));
		btn4.setBackgroundResource(R.drawable.airrecharge_money);
		btn4.setTextColor(getResources().getColor(R.color.selectormoney_text_blue));
		btn5.setBackgroundResource(R.drawable.airrecharge_money);
		btn5.setTextColor(getResources().getColor(R.color.selectormoney_text_blue));
		btn6.setBackgroundResource(R.drawable.airrecharge_money);
		btn6.setTextColor(getResources().getColor(R.color.selectormoney_text_blue));
	}

	@Override
	public void onClick(View v) {
		Button btn;		
		  //判断点击的是哪一项；  
		switch (v.getId()) {
		case R.id.one:
			btn = (Button)v;
			// Keeps the label text before the first 元, so "100元" gives "100"; a label without 元 is
			// kept whole.
			mMoney = btn.getText().toString().split("元")[0];
			select(one, two, three, four, five, six);
			break;
		case R.id.two:
			btn = (Button)v;
			mMoney = btn.getText().toString().split("元")[0];
			select(two, one, three, four, five, six);
			break;
		case R.id.three:
			btn = (Button)v;
			mMoney = btn.getText().toString().split("元")[0];
			select(three,two,one,four,five,six);
			break;
		case R.id.four:
			btn = (Button)v;
			mMoney = btn.getText().toString().split("元")[0];
			select(four,two,three,one,five,six);
			break;
		case R.id.five:
			btn = (Button)v;
			mMoney = btn.getText().toString().split("元")[0];
			select(five,two,three,four,one,six);
			break;
		case R.id.six:
			btn = (Button)v;
			mMoney = btn.getText().toString().split("元")[0];
			select(six,two,three,four,five,one);
			break;
		}
	}
}
