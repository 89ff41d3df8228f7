/*
 * Shows one order passed in the launching Intent under the "order" extra and offers pay, recharge
 * or cancel actions depending on the order's status code. Each action shows the loading dialog and
 * runs a request on a new thread via HttpsUtil.getReString with its own funCode: 2005 to get a
 * UnionPay transaction number, 2004 to query payment state, 2006 to cancel, and 2980 after the
 * payment plugin reports success. The XML reply is read with Dom4jUtil, and its retCode, or a
 * local code (1000 empty reply, 1008 exception, 2005, 2006), is sent to the handler on the main
 * thread. The handler shows toasts, launches the payment plugin with the number saved in tn, or
 * hands card number, order number and amount to ChipRecharge through static MainActivity fields
 * before finishing.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import smartcard.com.base.BasePayActivity;
import smartcard.com.bean.Order;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.util.Dom4jUtil;
import smartcard.com.util.HttpsUtil;
import smartcard.com.util.TimeUtils;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

public class OrderDetail extends BasePayActivity{
	private RelativeLayout title;
	private ImageButton retur;
	private Dom4jUtil util_req = null;
	private LoadingDialog dialog;
    private Order order  = null;
    private Button pay_or_into;
    Context context;
    private TextView od_orderType;
    private TextView od_oType;
    private String order_oType;
    private String tn;
    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * threads are handled there and may touch views; every branch first dismisses the loading
     * dialog.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.dismiss();
			}
			Intent mIntent = new Intent();
			mIntent.setClass(OrderDetail.this, ChipRecharge.class);
			// Code 9000 arrives here only from sendResult, because cancelOrder and goTopay
			// translate 9000 into 2006 and 2005, and isPay handles 9000 itself.
			if(msg.what == 9000){
				// Only card recharge orders (oType "1") continue to ChipRecharge; any other type
				// gets a non-cancelable dialog whose button closes the page.
				if("1".equals(order_oType)){
					ToastUtils.show(context, "卡片充值操作");
					MainActivity.cardNoForChipRechargePage = order.getCardNo();
					MainActivity.orderNoForChipRechargePage = order.getOrderNo();
					// Appends two zero characters to the amount string, so an amount of "50"
					// becomes "5000".
					MainActivity.inputMoneyReForChipRechargePage = order.getOrderMoney()+"00";
					startActivity(mIntent);
					finish();
				}else{
					new AlertDialog.Builder(OrderDetail.this)
							.setCancelable(false).setTitle("提醒")
							.setMessage("补登功能暂不支持充值,请用补登机充值")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
				}
			}
			else if(msg.what == 2006){
				ToastUtils.show(context, "订单取消成功！");
				finish();
			}
			//下单成功，直接调起银联APK支付
			else if(msg.what == 2005) {
				// tn was assigned by goTopay before it sent 2005, so the number read here belongs
				// to this request.
				doStartUnionPayPlugin(OrderDetail.this, tn, MainActivity.mMode);
            }
			else if(msg.what==9217){
				ToastUtils.show(context, "银联返回错误");
			}
			else if(msg.what == 9280){
				// Reported when the order is already paid; unlike the 9000 branch, this opens
				// ChipRecharge without checking the order type.
				ToastUtils.show(context,"订单已付款成功");
				//这里跳转充值界面
				MainActivity.cardNoForChipRechargePage = order.getCardNo();
				MainActivity.orderNoForChipRechargePage = order.getOrderNo();
				MainActivity.inputMoneyReForChipRechargePage = order.getOrderMoney()+"00";
				startActivity(mIntent);
				finish();
			}
			else if(msg.what == 9898){
				ToastUtils.show(context, "交易已受理，请稍后查询结果");
				
			}
			else if(msg.what == 9261){
				ToastUtils.show(context, "订单未找到");
			}
			else if(msg.what == 9262){
				ToastUtils.show(context, "订单已支付不可取消");
			}
			else if(msg.what == 9263){
				ToastUtils.show(context, "银联返回错误");
			}
			else if(msg.what == 9900){
				ToastUtils.show(context, "上传报文参数错误");
			}
			else if(msg.what == 9300){
				ToastUtils.show(context, "订单查询失败或者不存在");
			}
			else if(msg.what == 9301){
				ToastUtils.show(context, "银联返回错误");
			}
			else if(msg.what == 9302){
				ToastUtils.show(context, "付款失败");
			}else if(msg.what == 9999){
				ToastUtils.show(context, "系统错误");
			}else if(msg.what == 1000){
				ToastUtils.show(context, "网络连接失败，请稍后再试");
			}else if(msg.what == 9200){
				ToastUtils.show(context, "未查询到该笔订单！");
			}else if(msg.what == 9994){
				ToastUtils.show(context, "请检查您手机的时间是否正确");
			}else if(msg.what == 1008){
				ToastUtils.show(context, "连接服务器超时，请稍后再试");
			}else if(msg.what == 1){
				new AlertDialog.Builder(OrderDetail.this)
				.setTitle("提醒")
				.setMessage("补登功能暂不支持充值,请用补登机充值")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		context = this;
		dialog = new LoadingDialog(this, "数据加载中...");
	    dialog.setCancelable(false);
	    
		title = (RelativeLayout) findViewById(R.id.title);
		retur = (ImageButton) findViewById(R.id.return1);
		order = (Order) getIntent().getSerializableExtra("order");
		
		pay_or_into = (Button) findViewById(R.id.pay_or_into);
		Button od_cancel = (Button) findViewById(R.id.od_cancel);
		LinearLayout od_ll = (LinearLayout) findViewById(R.id.od_ll);
		
		TextView od_orderNo = (TextView) findViewById(R.id.od_orderNo);
		TextView od_orderMoney = (TextView) findViewById(R.id.od_orderMoney);
		TextView od_cardNo = (TextView) findViewById(R.id.od_cardNo);
		TextView od_orderTime = (TextView) findViewById(R.id.od_orderTime);
		TextView od_payTime = (TextView) findViewById(R.id.od_payTime);
		TextView od_finishTime = (TextView) findViewById(R.id.od_finishTime);
		od_orderType = (TextView) findViewById(R.id.od_orderType);
		od_oType = (TextView) findViewById(R.id.od_oType);
		
		String orderNo = order.getOrderNo();
		String orderMoney = order.getOrderMoney();
		String cardNo = order.getCardNo();
		String orderTime = order.getOrderTime();
		String payTime = order.getPayTime();
		String finishTime = order.getFinishTime();
		String orderType = order.getOrderType();
		order_oType = order.getoType();
		
		od_orderNo.setText(orderNo);
		od_orderMoney.setText(orderMoney+"元");
		od_cardNo.setText(cardNo);
		if(orderTime != null){
			// Expects at least 14 characters in the form year(4) month(2) day(2) hour(2) minute(2)
			// second(2) and renders them as YYYY-MM-DD  hh:mm:ss; a shorter string makes substring
			// throw.
			od_orderTime.setText(orderTime.substring(0, 4) + "-" + orderTime.substring(4, 6) + "-"+ orderTime.substring(6, 8) + "  "+ orderTime.substring(8, 10) + ":"+ orderTime.substring(10, 12) + ":"+ orderTime.substring(12, 14));
		}else{
			od_orderTime.setText("");
		}
		if(payTime != null){
			od_payTime.setText(payTime.substring(0, 4) + "-" + payTime.substring(4, 6) + "-"+ payTime.substring(6, 8) + "  "+ payTime.substring(8, 10) + ":"+ payTime.substring(10, 12) + ":"+ payTime.substring(12, 14));
		}else{
			od_payTime.setText("");
		}
		if(finishTime != null){
			od_finishTime.setText(finishTime.substring(0, 4) + "-" + finishTime.substring(4, 6) + "-"+ finishTime.substring(6, 8) + "  "+ finishTime.substring(8, 10) + ":"+ finishTime.substring(10, 12) + ":"+ finishTime.substring(12, 14));
		}else{
			od_finishTime.setText("");
		}
		
		String str_oType = "";
		// Integer.valueOf throws NumberFormatException on a non-numeric type; values other than 1
		// and 2 leave the label empty.
		if(Integer.valueOf(order_oType) == 1){
			str_oType = "卡充值订单";
		}else if(Integer.valueOf(order_oType) == 2){
			str_oType = "补登订单";
		}
		od_oType.setText(str_oType);
		
		// Status 0 and 1 set the button label, 2 and 9 hide the button row, and 7 keeps the row
		// with the layout's own label.
		String str_orderType = "";
		if(Integer.valueOf(orderType) == 0){
			str_orderType = "未付款订单";
			pay_or_into.setText("去支付");
		}else if(Integer.valueOf(orderType) == 1){
			str_orderType = "已付款订单,未充值";
			pay_or_into.setText("去充值");
		}else if(Integer.valueOf(orderType) == 2){
			str_orderType = "已完成充值订单";
			od_ll.setVisibility(View.GONE);
		}else if(Integer.valueOf(orderType) == 7){
			str_orderType = "已退款订单";
		}else if(Integer.valueOf(orderType) == 9){
			str_orderType = "已取消订单";
			od_ll.setVisibility(View.GONE);
		}
		od_orderType.setText(str_orderType);
		
		// The label just set decides which listener is attached, so statuses other than 0 and 1
		// leave the button without a click action.
		if(pay_or_into.getText().equals("去支付")){
			pay_or_into.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.show();
					}
					// The request runs off the main thread; the dialog stays up until the worker
					// or the handler dismisses it.
					new Thread() {
						@Override
						public void run() {	
							goTopay();
						}
					}.start();
				}
			});
		}else if(pay_or_into.getText().equals("去充值")){
			pay_or_into.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					if(dialog != null){
						dialog.show();
					}
					new Thread() {
						@Override
						public void run() {
							isPay();
						}
					}.start();
				}
			});
		}
		// Uses the status captured in onCreate: only an unpaid order (0) is sent to cancelOrder,
		// and any other status shows a toast immediately.
		od_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.show();
				}
				if(Integer.valueOf(orderType) == 0){
					new Thread() {
						@Override
						public void run() {	
							cancelOrder();
						}
					}.start();
				}else{
					if(dialog != null){
						dialog.dismiss();
					}
					ToastUtils.show(context, "该订单已付款，不可取消");
				}
			}
		});
	}
	
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
    }
	
	@Override
	public void updateTextView(TextView tv) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after super.onActivityResult; only the exact payment-success message triggers
		// sendResult, on a background thread.
		if(result_msg.equals("支付成功！")){
			new Thread() {
				@Override
				public void run() {
					sendResult();
				}
			}.start();
		}
	}
	
	//页面跳转前的数据传递给后台
	private void sendResult(){
		try { 
			// Each request carries the same five fields, with tradeNum taken from the current time
			// in milliseconds.
			String str_req = HttpsUtil.getReString(new String[]{"funCode","userId", "orderNo", "IMEI", "tradeNum"}, 
	            		                          	         new Object[]{2980, MainActivity.userId, order.getOrderNo(), MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
	        if("".equals(str_req)){
				handler.sendEmptyMessage(1000);
			}else{
	            util_req = new Dom4jUtil(str_req);
	        	String retCode = util_req.getElementText("retCode");
	        	// retMsg and cardNo are read but not used.
	        	util_req.getElementText("retMsg");
	        	util_req.getElementText("cardNo");
	        	handler.sendEmptyMessage(Integer.valueOf(retCode));
			}
		} catch (Exception e) {
			if(MainActivity.isPrint) System.out.println(e);
			handler.sendEmptyMessage(1008);
		}
	}
	
	//取消订单
	private void cancelOrder(){
		try { 
			String str_req = HttpsUtil.getReString(new String[]{"funCode","userId", "orderNo", "IMEI", "tradeNum"}, 
	            		                          	         new Object[]{2006, MainActivity.userId, order.getOrderNo(), MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
	        if("".equals(str_req)){
				if(dialog != null){
					dialog.dismiss();
				}
				handler.sendEmptyMessage(1000);
			}else{
	            util_req = new Dom4jUtil(str_req);
	        	String retCode = util_req.getElementText("retCode");
	        	util_req.getElementText("retMsg");
	        	
	        	if(Integer.valueOf(retCode) == 9000){
	        		handler.sendEmptyMessage(2006);
	        	}else{
	        		handler.sendEmptyMessage(Integer.valueOf(retCode));
	        	}
			}
		} catch (Exception e) {
			if(MainActivity.isPrint) System.out.println(e);
			if(dialog != null){
				dialog.dismiss();
			}
			handler.sendEmptyMessage(1008);
		}
	}
	
    //去支付,获取银联交易流水号
	private void goTopay(){
		try { 
			String str_req = HttpsUtil.getReString(new String[]{"funCode","userId", "orderNo", "IMEI", "tradeNum"}, 
	            		                          	         new Object[]{2005, MainActivity.userId, order.getOrderNo(), MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
	        if("".equals(str_req)){
				handler.sendEmptyMessage(1000);
				if(dialog != null){
					dialog.dismiss();
				}
			}else{
	            util_req = new Dom4jUtil(str_req);
	        	String retCode = util_req.getElementText("retCode");
	        	util_req.getElementText("retMsg");
	        	String pay_tn = util_req.getElementText("pay_tn");
	        	util_req.getElementText("cardNo");
	        	
	        	// Stored before the message is sent, so the handler's 2005 branch reads the number
	        	// from this reply.
	        	tn = pay_tn;
	        	if(Integer.valueOf(retCode) == 9000){
	        		handler.sendEmptyMessage(2005);
	        	}else{
	        		handler.sendEmptyMessage(Integer.valueOf(retCode));
	        	}
			}
		} catch (Exception e) {
			if(dialog != null){
				dialog.dismiss();
			}
			if(MainActivity.isPrint) System.out.println(e);
			handler.sendEmptyMessage(1008);
		}
	}
    
	//判断订单是否支付成功
	private void isPay(){
		try { 
			String str_req = HttpsUtil.getReString(new String[]{"funCode","userId", "orderNo", "IMEI", "tradeNum"}, 
	            		                          	         new Object[]{2004, MainActivity.userId, order.getOrderNo(), MainActivity.IMSI, TimeUtils.getCurrentTimeInLong()});
	        if("".equals(str_req)){
				handler.sendEmptyMessage(1000);
				if(dialog != null){
					dialog.dismiss();
				}
			}else{
	            util_req = new Dom4jUtil(str_req);
	        	String retCode = util_req.getElementText("retCode");
	        	util_req.getElementText("retMsg");
	        	String state = util_req.getElementText("state");
	        	util_req.getElementText("cardNo");
	        	util_req.getElementText("orderNo");
	        	util_req.getElementText("suppleyTime");
	        	String oType = util_req.getElementText("oType");
	        	
	        	if(Integer.valueOf(retCode) == 9000){
	        		if(Integer.valueOf(state) == 0){
	        			// State 0 means still unpaid; the labels are reset inside a posted
	        			// Runnable because views may only change on the main thread.
	        			handler.post(new Runnable() {
	        				public void run() {
	        					if(dialog != null){
	        						dialog.dismiss();
	        					}
	        					String str_orderType = "未付款订单";
	        					od_orderType.setText(str_orderType);
	        					pay_or_into.setText("去支付");
	        				}
	        			});
	        		}else if(Integer.valueOf(state) == 1){
	        			if(dialog != null){
	        				dialog.dismiss();
	        			}
	        			// A paid order of type 2 shows the handler's reminder dialog, and type 1
	        			// opens ChipRecharge; any other type only dismisses the dialog.
	        			if(Integer.valueOf(oType) == 2){
	        				handler.sendEmptyMessage(1);
	        			}else if(Integer.valueOf(oType) == 1){
	        				Intent mIntent = new Intent();
	            			mIntent.setClass(OrderDetail.this, ChipRecharge.class);
	        				MainActivity.cardNoForChipRechargePage = order.getCardNo();
	        				MainActivity.orderNoForChipRechargePage = order.getOrderNo();
	        				MainActivity.inputMoneyReForChipRechargePage = order.getOrderMoney()+"00";
	            			startActivity(mIntent);
	        				finish();
	        			}
	        		}else if(dialog != null){
	        			dialog.dismiss();
	        		}
	        	}
	        	else if(Integer.valueOf(retCode) == 9200){
	        		if(dialog != null){
        				dialog.dismiss();
        			}
	        		handler.sendEmptyMessage(9200);
	        	}else{
	        		handler.sendEmptyMessage(Integer.valueOf(retCode));
	        	}
			}
		} catch (Exception e) {
			if(MainActivity.isPrint) System.out.println(e);
			if(dialog != null){
				dialog.dismiss();
			}
			handler.sendEmptyMessage(1008);
		}
	}
	
}
