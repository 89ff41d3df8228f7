/*
 * Lets the user pick one of six fixed top-up amounts for the current card and pays for it through
 * the UnionPay plugin. The commit button checks that the amount plus the card balance stays within
 * 500, then asks the server for an order on a worker thread. The reply code goes to orderHandler,
 * whose code 9000 starts the plugin with the returned tn. When the inherited result_msg reads as a
 * successful payment, sendResult queries the order status and handler routes the reply, with code
 * 9000 opening ChipRecharge. The fields orderNo, tn and money carry data from the order request to
 * the payment and status steps, and card details are read from static fields on MainActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;

import smartcard.com.base.BasePayActivity;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

/**
 * 空中充值--充值金额
 * Activity.
 */
@SuppressLint("HandlerLeak")
public class AirRechargeCardNo extends BasePayActivity implements View.OnClickListener
{
	private RelativeLayout title;
	private ImageButton retur;
	private Button one,two,three,four,five,six,mButton;
	Context context;
	private TextView mCardNo,mCardBalance;
	/**
	 * Amount in yuan taken from the chosen button's label, such as "50". It stays null until a
	 * button is clicked, and the commit button checks for that.
	 */
	private String mMoney;
	private LoadingDialog dialog;
	private String orderNo = "", tn = "";// 充值请求返回的信息
	private String money; // 分为单位的充值金额字符串
	/**
	 * Card balance in yuan, derived once in onCreate from MainActivity.cardMoney, which holds
	 * cents.
	 */
	private Double balance;
	private Dom4jUtil util_req = null;
	/**
	 * Sent as the oType field of every order request.
	 */
	private String oType = "1";
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.page_airrechargecardno );
		context = this;
		// One non-cancelable loading dialog is shared by the order request and both handlers. Each
		// handler dismisses it first, so it closes whatever reply arrives.
		dialog = new LoadingDialog(this, "请稍等...");
		dialog.setCancelable(false);
		
		title 	= (RelativeLayout)findViewById( R.id.title );
		retur 	= (ImageButton)findViewById( R.id.return1 );
		one 	= (Button)findViewById( R.id.one );
		two 	= (Button)findViewById( R.id.two );
		three	= (Button)findViewById( R.id.three );
		four	= (Button)findViewById( R.id.four );
		five	= (Button)findViewById( R.id.five );
		six		= (Button)findViewById( R.id.six );
		
		one  .setOnClickListener(this);
		two  .setOnClickListener(this);
		three.setOnClickListener(this);
		four .setOnClickListener(this);
		five .setOnClickListener(this);
		six  .setOnClickListener(this);
		mCardNo = (TextView)findViewById( R.id.tv_airrecharge_cardno );
		mCardBalance = (TextView)findViewById( R.id.tv_airrecharge_balance );
		mButton = (Button) findViewById(R.id.btn_airrecharge_commit );
		
		Intent intent = getIntent ();
		intent.getExtras();
		// Converts cents to yuan. For example, cardMoney "4550" gives 45.5, which is shown as
		// "45.5元".
		balance = Double.parseDouble(MainActivity.cardMoney)/100;
		mCardNo.setText(MainActivity.cardNo);
		mCardBalance.setText(balance+"元");
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = mMoney;
				//如果字符串money不为null且不为空字符串
				if(money!=null&&!money.equals("")){
					int inputMoney = Integer.parseInt(money);
					// Adds in BigDecimal on decimal strings to avoid binary rounding in the sum.
					// For example, 50 plus 45.5 gives 95.50, which is under the limit, while 50
					// plus 470.0 gives 520.00, which shows the alert.
					double tmp_balance = new BigDecimal(String.valueOf(inputMoney)).add(new BigDecimal(String.valueOf(balance))).setScale(2).doubleValue();
					// A zero amount only prints a debug line, so no order is placed.
					if(String.valueOf(inputMoney).equals("0")){
						if(MainActivity.isPrint)
							System.out.println("error");
					}else if(tmp_balance>500){
						AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提醒").setMessage("卡内余额不能超过500元").setPositiveButton("确定", new DialogInterface.OnClickListener(){
		 					 @Override
		 					 public void onClick(DialogInterface dialog, int which) {
		 						dialog.dismiss();
		 					 }
		 					 
		 				 });
		 				builder.create().show() ;
					}else{
						// 检测手机网络是否可用
						if(ConnectionDetector.isConnection(context)){
							// The dialog is shown before the thread starts. requestOrder and the
							// handlers later dismiss it.
							if(dialog!=null){
								dialog.show();
							}
							// The network request runs off the main thread. Its outcome comes back
							// only as Handler messages.
							new Thread () {						
								public void run() {
									requestOrder(inputMoney);
								}							
							}.start();
						}else{
							ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
						}
						
					}
					
				}else{
					ToastUtils.show(AirRechargeCardNo.this.context, "请选择充值金额");
				}
				
			}
		});
	}
	/**
	 * 从服务器请求订单
	 * param inputMoney
	 */
	private void requestOrder(int inputMoney)
	{
		int cents = inputMoney * 100; // 充值金额单位：分
		money = String.valueOf(cents);
		// Builds and sends the order request as parallel name and value arrays, so each name must
		// stay at the same index as its value. Here funCode is 2001, and orderMoney is sent in
		// cents.
		String str_order = HttpsUtil.getReString(
				new String[]{"funCode","userId","IMEI",
							"cardNo","cardType","cardSerial",
							"ssTimes","payType","orderMoney",
							"cardMoney","poundage",
							"tradeNum","oType"},
				new Object[]{2001,MainActivity.userId,MainActivity.IMSI, 
							MainActivity.cardNo,MainActivity.cardType,MainActivity.cardSerial,
							MainActivity.ssTimes,MainActivity.payType,cents,
							MainActivity.cardMoney,MainActivity.poundage,
							TimeUtils.getCurrentTimeInLong(),oType}
		);
		
		// An empty reply is treated as a connection failure and reported as 1000.
		if("".equals(str_order)){
			if(dialog!=null){
				dialog.dismiss();
			}
			handler.sendEmptyMessage( 1000 );
		}else{
			try{
				// On success the order number and pay tn are kept in fields before the reply code
				// is posted. orderHandler's 9000 case and sendResult read them later.
				Dom4jUtil util_order = new Dom4jUtil(str_order);
				String retOrder = util_order.getElementText("retCode");
				orderNo = util_order.getElementText("orderNo");
				tn = util_order.getElementText("pay_tn");
				Message msg = new Message();
				// The reply code must be numeric. A missing or non-numeric retCode lands in the
				// catch block and is reported as a timeout (1008).
				msg.what = Integer.parseInt(retOrder);
				orderHandler.sendMessage(msg);
				
			}catch ( Exception e ) {
				if ( MainActivity.isPrint ) e.printStackTrace();
				if(dialog!=null){
					dialog.dismiss();
				}
				handler.sendEmptyMessage( 1008 );
			}
		}
	}
	/**
	 * Runs on the main thread and handles local errors (1000, 1008) and the status codes posted by
	 * sendResult. Codes with no case, such as 0, only close the dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(dialog!=null)
				dialog.dismiss(); // 关闭加载对话框
			// Built for every message but used only by the 9000 case.
			Intent mIntent = new Intent();mIntent.setClass( AirRechargeCardNo.this, ChipRecharge.class );
			switch ( msg.what )
			{
				case 1000: // 网络连接错误
					ToastUtils.show( AirRechargeCardNo.this.context, "网络连接失败，请稍后再试" );
					break;
				case 1008: // 请求超时
					ToastUtils.show( AirRechargeCardNo.this.context,"连接服务器超时，请稍后再试");
					break;
				// Payment confirmed. This moves to ChipRecharge to write the recharge to the card
				// and closes this page.
				case 9000://卡片充值
					ToastUtils.show(context, "卡片充值操作");
					mIntent.putExtra("cardNo", msg.getData().getString("cardNo"));
					startActivity(mIntent);
					AirRechargeCardNo.this.finish();
					break;
				case 9300: // 订单信息不存在
					ToastUtils.show( AirRechargeCardNo.this.context, "订单查询失败或者不存在" );
					break;
				case 9900: // 上传报文参数错误
					ToastUtils.show( AirRechargeCardNo.this.context, "上传报文参数错误");
					break;
				case 9302: // 付款失败
					ToastUtils.show( AirRechargeCardNo.this.context, "付款失败" );
					break;
				case 9301: // 银联返回错误
					ToastUtils.show(AirRechargeCardNo.this.context, "银联返回错误" );
					break;
				case 9999: // 系统错误
					ToastUtils.show( AirRechargeCardNo.this.context, "系统错误,请手动刷新订单记录。" );
					// On a system error the user goes back to MainActivity to refresh the order
					// list.
					AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
					AirRechargeCardNo.this.finish();
					break;
				case 9994: // 手机时间错误
					ToastUtils.show(AirRechargeCardNo.this.context, "请检查您手机的时间是否正确" );
					break;
			}
		
		}
	};
	// 返回订单请求信息的 handler
	private Handler orderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reads the order reply code from requestOrder. Failure codes mostly show a toast and
			// go back to MainActivity, while the pending-order codes offer a jump to
			// TransactionRecords.
			if(dialog!=null)
				dialog.dismiss();
			switch (msg.what) {
			case 9000: // 下单成功
				// Uses the tn saved by requestOrder. A tn missing from the reply becomes whatever
				// getElementText returned.
				doStartUnionPayPlugin(AirRechargeCardNo.this, tn, MainActivity.mMode); // 开始支付
				break;
			case 9210: // 充值金额错误
				ToastUtils.show(AirRechargeCardNo.this.context, "充值金额必须是10的整数倍。" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9211: // 余额达到500元上限
				ToastUtils.show(AirRechargeCardNo.this.context, "卡内余额不能超过500元，本次不能进行充值。");
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9215: // 生成订单号失败
				ToastUtils.show(AirRechargeCardNo.this.context, "生成充值订单号失败！" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9216: // 生成订单号失败
				ToastUtils.show(AirRechargeCardNo.this.context, "生成充值订单号失败！" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9217: // 银联返回错误
				ToastUtils.show(AirRechargeCardNo.this.context, "银联返回错误。" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9280: // 订单已付款
				ToastUtils.show(AirRechargeCardNo.this.context, "订单已付款成功。" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			// Each of the three pending-order cases lets the user open the transaction records or
			// cancel and stay on this page to pick again.
			case 9214: // 该卡有未完成的订单
				new AlertDialog.Builder(AirRechargeCardNo.this)
		        .setTitle("提醒")
		        .setMessage("该卡有未完成的订单，请先完成或者取消上一个订单。")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          	AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,TransactionRecords.class));
		          	AirRechargeCardNo.this.finish();
		          }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          }
		        }).create().show();
				break;
			case 9213: // 该卡有未完成卡片付款的订单
				new AlertDialog.Builder(AirRechargeCardNo.this)
		        .setTitle("提醒")
		        .setMessage("该卡有未完成卡片付款的订单，请先完成或者取消上一个订单。")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          	AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,TransactionRecords.class));
		          	AirRechargeCardNo.this.finish();
		          }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          }
		        }).create().show();
				break;
			case 9212: // 该卡有未完成卡片充值的订单
				new AlertDialog.Builder(AirRechargeCardNo.this)
		        .setTitle("提醒")
		        .setMessage("该卡有未完成卡片充值的订单，请先完成上一个订单。")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          	AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,TransactionRecords.class));
		          	AirRechargeCardNo.this.finish();
		          }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		          }
		        }).create().show();
				break;
			case 9898: // 交易已受理，请稍后查询结果
				ToastUtils.show(AirRechargeCardNo.this.context, "交易已受理，请稍后查询结果。" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			case 9999: // 系统错误
				ToastUtils.show(AirRechargeCardNo.this.context, "系统错误。" );
				AirRechargeCardNo.this.startActivity(new Intent(AirRechargeCardNo.this,MainActivity.class));
				AirRechargeCardNo.this.finish();
				break;
			// A time error keeps the page open so the user can fix the clock and retry.
			case 9994: // 手机时间错误
				ToastUtils.show(AirRechargeCardNo.this.context, "请检查您手机的时间是否正确" );
				break;
			}
		}
	};
	//开始支付
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		
		// Hands the tn and mode to the UnionPay SDK's payment activity. The result comes back
		// through onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
		
	}

	@Override
	public void updateTextView(TextView tv) {
		
	}
	// 支付返回后，若支付成功则检测交易结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result_msg is set by BasePayActivity. The status query runs only when it equals this
        // exact string, so any other text leaves the page as it is.
        if (result_msg.equals("支付成功！")) {
			dialog = new LoadingDialog(context, "请稍等...");
			dialog.setCancelable(false);
			dialog.show();
				// The status request is a network call, so it runs on a worker thread like
				// requestOrder.
				new Thread () {						
					public void run() {
						
						sendResult(); //检测交易结果
					}
				}.start();
			}

    }
    
    //检测交易结果
  	private void sendResult() {
  		try {
  			// Queries the status of the saved orderNo with funCode 2980.
  			String str_req = HttpsUtil.getReString(
  					new String[]{"funCode","userId","orderNo","IMEI","tradeNum"},
  					new Object[]{2980, MainActivity.userId, orderNo, 
  								MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()}
  			);
  			
  			if("".equals(str_req)){
  				handler.sendEmptyMessage( 1000 );
  			}else{
  				util_req = new Dom4jUtil( str_req );
  				String retCode = util_req.getElementText( "retCode" );
  				util_req.getElementText( "retMsg" );
  				String cardNo = util_req.getElementText("cardNo");
  				// The order number, the amount in cents and the card number are stored in static
  				// MainActivity fields before any message is posted, so the next page can read
  				// them.
  				MainActivity.orderNoForChipRechargePage = orderNo;
  				MainActivity.inputMoneyReForChipRechargePage = money;
  				MainActivity.cardNoForChipRechargePage = cardNo;
  				Message message = new Message();
  				Bundle bundle = new Bundle();         
  	            bundle.putString("cardNo", cardNo); //往Bundle中存放数据           
  	            message.setData(bundle);

  				// This message has what 0, so handler only dismisses the dialog for it. The coded
  				// message below decides the action.
  				handler.sendMessage(message);
  				
  				// Only these six reply codes are forwarded. Any other code leaves the user on this
  				// page with the dialog closed by the earlier message.
  				if( Integer.valueOf(retCode)==9000 ){//卡片充值
  					handler.sendEmptyMessage(9000);
  				}else if( Integer.valueOf(retCode)==9900 ) {		// 上传报文参数错误
  					handler.sendEmptyMessage(9900);
  				}else if( Integer.valueOf(retCode)==9300 ) {		// 订单不存在
  					handler.sendEmptyMessage(9300);
  				}else if( Integer.valueOf(retCode)==9301 ) {		// 银联返回错误
  					handler.sendEmptyMessage(9301);
  				}else if( Integer.valueOf(retCode)==9302 ) {	// 付款失败
  					handler.sendEmptyMessage(9302);
  				}else if( Integer.valueOf(retCode)==9999 ) {			 // 系统错误
  					handler.sendEmptyMessage(9999);
  				}
  			}
  		}catch( Exception e ) {
  			// Any failure, including a non-numeric retCode, is reported as a timeout (1008).
  			if(MainActivity.isPrint)System.out.println(e);
  			handler.sendEmptyMessage( 1008 );
  		}
  	}
  	/**
  	 * Highlights btn1 and resets the other five to the default look. Callers pass the clicked
  	 * button first and the other five in any order.
  	 */
  	public void select(Button btn1,Button btn2,Button btn3,Button btn4,Button btn5,Button btn6){
  		btn1.setBackgroundColor( getResources()
		.getColor( R.color.selectormoney_bg_blue ) );
		btn1.setTextColor( getResources().getColor(R.color.white ) );
  		btn2.setBackgroundResource(R.drawable.airrecharge_money);
  		btn2.setTextColor( getResources().getColor( R.color.selectormoney_text_blue ) );
  		btn3.setBackgroundResource(R.drawable.airrecharge_money);
  		btn3.setTextColor( getResources().getColor( R.color.selectormoney_text_blue ) );
  		btn4.setBackgroundResource(R.drawable.airrecharge_money);
  		btn4.setTextColor( getResources().getColor( R.color.selectormoney_text_blue ) );
  		btn5.setBackgroundResource(R.drawable.airrecharge_money);
  		btn5.setTextColor( getResources().getColor( R.color.selectormoney_text_blue ) );
  		btn6.setBackgroundResource(R.drawable.airrecharge_money);
  		btn6.setTextColor( getResources().getColor( R.color.selectormoney_text_blue ) );
  	}

	@Override
	public void onClick(View v) {
		Button btn = (Button)v;
		// Strips the currency suffix from the label, so "50元" gives "50". The commit button later
		// parses this value with Integer.parseInt.
		mMoney = btn.getText().toString().split("元")[0];
		int id = v.getId();
		// Each branch only moves the clicked button to the front of the argument list, so exactly
		// one button appears selected.
		if (id == R.id.one) {
			select(one, two, three, four, five, six);
		} else if (id == R.id.two) {
			select(two, one, three, four, five, six);
		} else if (id == R.id.three) {
			select(three, two, one, four, five, six);
		} else if (id == R.id.four) {
			select(four, two, three, one, five, six);
		} else if (id == R.id.five) {
			select(five, two, three, four, one, six);
		} else if (id == R.id.six) {
			select(six, two, three, four, five, one);
		}
	}
}
