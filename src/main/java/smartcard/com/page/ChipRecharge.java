/*
 * Runs the card recharge screen: it reads the card number, order number and amount stored on
 * MainActivity, waits for an NFC tag through foreground dispatch, and on each tap hands the tag to
 * ConverTemIdUtil.reCharge on a worker thread. The string that call returns is matched against
 * fixed codes or a four-character prefix, turned into an integer and posted to one of four
 * Handlers, each of which first closes the loading dialog on the UI thread and then shows a toast
 * or, on confirmed success, a dialog leading back to MainActivity. onCreate must run before
 * onResume and onNewIntent, because it creates the adapter, pending intent, dialog and context
 * they use.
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

import com.tordevia.nfc.Chip;

import smartcard.com.base.BasePageBackActivity;
import smartcard.com.dialog.LoadingDialog;
import smartcard.com.util.ConnectionDetector;
import smartcard.com.util.ConverTemIdUtil;
import smartcard.com.util.ToastUtils;

import tcps.smartcard.com.R;

/**
 * Screen that performs one order's recharge onto a tapped card; the Handlers below are created
 * when the activity is constructed on the main thread, so their handleMessage runs on the UI
 * thread even when messages come from the worker thread.
 */
@SuppressLint("HandlerLeak")
public class ChipRecharge extends BasePageBackActivity {
    /**
     * Null when the device has no NFC hardware; onPause checks for this, while onResume relies on
     * its try/catch.
     */
    private NfcAdapter adapter;
    private PendingIntent pendingIntent;//用来发送NFC的Intent, 上下文构建
    /**
     * Never assigned here, so enableForegroundDispatch receives null filters and tech lists, which
     * makes Android dispatch every discovered tag to this activity.
     */
    private static IntentFilter[] tagFilter;
    private static String[][] techList;
    private LoadingDialog dialog;
    private String szCmd = "01|4";
    private String cardSerial = "";
    private String cardNo = "";
    private Tag tag;
    private Chip chip;
    private Context context;
    private String cardType = "";
    private String cardMoney10 = "";
    private String orderNo = "0";
    private String apdu = "";
    private String orderMoney = "0";
    private String comMac = "";
    private String tac;
    private RelativeLayout title;
    private ImageButton retur;
    /**
     * Card number copied from MainActivity in onCreate and passed to reCharge as the card the
     * order belongs to.
     */
    private String cardNoGet;
    private String ssTimes = "" ;
    private String initializeForLoadApdu = "" ;
    private String initializeForLoadcomMac = "";
    /**
     * Receives the fixed result codes, the suffixes of replies starting with 7002, the 2000
     * progress notice and the 1008 used when the worker throws; every message, including 2000,
     * closes the loading dialog before its branch runs.
     */
    Handler handlerModify05 = new Handler(){
        public void handleMessage(Message msg) {
            if(dialog != null){
                dialog.dismiss();
            }
            // Codes in the 9xxx range arrive from a 7002 reply, e.g. "70029301" is posted as 9301
            // and shows the card-number/order mismatch notice.
            if(msg.what == 9000){
                ToastUtils.show(ChipRecharge.this,"修改05文件成功。");
            }else if(msg.what == 9300){
                ToastUtils.show(ChipRecharge.this,"订单查询失败。");
            }else if(msg.what == 9301){
                ToastUtils.show(ChipRecharge.this,"该卡号与订单卡号不匹配。");
            }else if(msg.what == 9302){
                ToastUtils.show(ChipRecharge.this,"该终端与订单终端不匹配。");
            }else if(msg.what == 9309){
                ToastUtils.show(ChipRecharge.this,"通讯MAC校验错误。");
            }else if(msg.what == 9303){
                ToastUtils.show(ChipRecharge.this,"订单已经充值。");
            }else if(msg.what == 9304){
                ToastUtils.show(ChipRecharge.this,"获取订单充值时间失败。");
            }else if(msg.what == 9305){
                ToastUtils.show(ChipRecharge.this,"获取订单充值次数失败。");
            }else if(msg.what == 9306){
                ToastUtils.show(ChipRecharge.this,"新联机交易次数小于老联机交易次数。");
            }else if(msg.what == 9307){
                ToastUtils.show(ChipRecharge.this,"判断是否能够充值传入参数错误。");
            }else if(msg.what == 9308){
                ToastUtils.show(ChipRecharge.this,"无需重新充值。");
            }else if(msg.what == 9309){
                ToastUtils.show(ChipRecharge.this,"返回参数错误。");
            }else if(msg.what == 9994){
                ToastUtils.show(ChipRecharge.this,"请检查您手机的时间是否正确。");
            }else if(msg.what == 9900){
                ToastUtils.show(ChipRecharge.this,"上传报文参数错误。");
            }else if(msg.what == 9999){
                ToastUtils.show(ChipRecharge.this,"系统错误。");
            }else if(msg.what == 1000){
                ToastUtils.show(ChipRecharge.this,"网络连接失败，请稍后再试");
            }else if(msg.what == 2000){
                ToastUtils.show(context,"正在充值，请不要将卡片移开");
            }else if(msg.what == 1005){
            	ToastUtils.show(context,"充值失败，请重试");
            }else if(msg.what == 1009){
            	ToastUtils.show(context,"充值失败，请重试");
            }else if(msg.what == 9009){
            	ToastUtils.show(context,"非济南卡，不能进行充值！");
            }else if(msg.what == 1008){
            	ToastUtils.show(context,"连接服务器超时，请稍后再试");
            }else if(msg.what == 8009){
            	ToastUtils.show(context,"要充值的卡片卡号与订单卡号不一致");
            }
        };
    };
    /**
     * Shows the result of replies starting with 7005 and of the fixed codes 1015 and 1016; the
     * same code can mean something different here than in handlerModify05 (9301 is a time lookup
     * failure here, a card mismatch there).
     */
    Handler handlerModify15 = new Handler() {
        public void handleMessage(Message msg) {
            if(dialog != null){
                dialog.dismiss();
            }
            if(msg.what ==9000){
                ToastUtils.show(ChipRecharge.this,"修改15文件成功。");
            }else if(msg.what ==9300){
                ToastUtils.show(ChipRecharge.this,"订单查询失败。");
            }else if(msg.what ==9301){
                ToastUtils.show(ChipRecharge.this,"获取订单充值时间失败。");
            }else if(msg.what ==9302){
                ToastUtils.show(ChipRecharge.this,"该终端与订单终端不匹配。");
            }else if(msg.what ==9308){
                ToastUtils.show(ChipRecharge.this,"返回参数错误。");
            }else if(msg.what ==9309){
                ToastUtils.show(ChipRecharge.this,"通讯MAC校验错误。");
            }else if(msg.what ==9900){
                ToastUtils.show(ChipRecharge.this,"上传报文参数错误。");
            }else if(msg.what ==9994){
                ToastUtils.show(ChipRecharge.this,"请检查您手机的时间是否正确。");
            }else if(msg.what ==9999){
                ToastUtils.show(ChipRecharge.this,"系统错误。");
            }else if(msg.what == 1015){
            	ToastUtils.show(ChipRecharge.this,"充值失败，请重试");
            }else if(msg.what == 1016){
            	ToastUtils.show(ChipRecharge.this,"充值失败，请重试");
            }
        };
    };
    /**
     * Shows the result of replies starting with 7003, e.g. "70039305" becomes 9305, the notice
     * that the card balance limit blocks this recharge.
     */
    Handler handlerRechargeApplication = new Handler(){
        public void handleMessage(Message msg) {
            if(dialog != null){
                dialog.dismiss();
            }
            if(msg.what ==9000){
                ToastUtils.show(ChipRecharge.this,"充值申请成功。");
            }else if(msg.what ==9300){
                ToastUtils.show(ChipRecharge.this,"订单查询失败。");
            }else if(msg.what ==9301){
                ToastUtils.show(ChipRecharge.this,"订单不存在。");
            }else if(msg.what ==9302){
                ToastUtils.show(ChipRecharge.this,"充值金额不正确。");
            }else if(msg.what ==9303){
                ToastUtils.show(ChipRecharge.this,"订单已经充值。");
            }else if(msg.what ==9304){
                ToastUtils.show(ChipRecharge.this,"订单尚未进行支付。");
            }else if(msg.what ==9305){
                ToastUtils.show(ChipRecharge.this,"卡内余额不能超过500元，本次不能进行充值。");
            }else if(msg.what ==9306){
                ToastUtils.show(ChipRecharge.this,"checkMac1失败！");
            }else if(msg.what ==9307){
                ToastUtils.show(ChipRecharge.this,"订单不存在。");
            }else if(msg.what ==9308){
                ToastUtils.show(ChipRecharge.this,"新联机交易次数小于老联机交易次数。");
            }else if(msg.what ==9309){
                ToastUtils.show(ChipRecharge.this,"通讯MAC校验错误。");
            }else if(msg.what ==9310){
                ToastUtils.show(ChipRecharge.this,"判断是否能够充值传入参数错误。");
            }else if(msg.what ==9311){
                ToastUtils.show(ChipRecharge.this,"无需重新充值。");
            }else if(msg.what ==9312){
                ToastUtils.show(ChipRecharge.this,"数据库异常。");
            }else if(msg.what ==9313){
                ToastUtils.show(ChipRecharge.this,"计算MAC2失败。");
            }else if(msg.what ==9314){
                ToastUtils.show(ChipRecharge.this,"更新网上充值数据库MAC2失败。");
            }else if(msg.what ==9998){
                ToastUtils.show(ChipRecharge.this,"调用一级平台接口失败。");
            }else if(msg.what ==9900){
                ToastUtils.show(ChipRecharge.this,"上传报文参数错误。");
            }else if(msg.what ==9994){
                ToastUtils.show(ChipRecharge.this,"请检查您手机的时间是否正确。");
            }else if(msg.what ==9999){
                ToastUtils.show(ChipRecharge.this,"系统错误。");
            }
        };
    };
    /**
     * Handles replies starting with 7004; only this Handler reports a finished recharge.
     */
    Handler handlerRechargeConfirmation = new Handler(){
        public void handleMessage(Message msg) {
            if(dialog != null){
                dialog.dismiss();
            }
            // Both 9000 and 9302 count as a completed recharge and lead to the same success
            // dialog.
            if(msg.what == 9000|msg.what ==9302){
              new AlertDialog.Builder(ChipRecharge.this)
                .setTitle("提醒")
                .setMessage("您已充值成功。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
    
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                  // Finishing before starting MainActivity keeps this screen off the back stack,
                  // so the user cannot tap another card for the same order from here.
                  finish();
                  Intent intent = new Intent(ChipRecharge.this,MainActivity.class);
                  startActivity(intent);
                 }
                }).create().show();
            }else if(msg.what ==9900){
                ToastUtils.show(ChipRecharge.this,"上传报文参数错误。");
            }else if(msg.what ==9994){
                ToastUtils.show(ChipRecharge.this,"请检查您的手机时间是否正确。");
            }else if(msg.what ==9999){
                ToastUtils.show(ChipRecharge.this,"表示其他或系统错误。");
            }
        };
    };
    /**
     * Tag intents reach this method because the pending intent built in onCreate targets this
     * class with FLAG_ACTIVITY_SINGLE_TOP, so the running instance is reused instead of a new one
     * being created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The tag is null when the intent did not come from a tag scan; that case only closes the
        // dialog.
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The loading dialog is shown before any check, and each path below closes it again,
        // directly or through a Handler message.
        if (dialog != null) {
            dialog.show();
        }
        if (tag != null) {
            NfcA nfcA = NfcA.get(tag);
            // Tags without NfcA or reporting SAK 0x08 are refused with a notice, and no network or
            // card work is started.
            if (nfcA == null || nfcA.getSak()==0x08) {
             if(dialog != null){
                dialog.dismiss();
            }
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("提醒")
                        .setMessage("本应用暂不支持此卡片的刷卡功能")
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                // Connectivity is checked before starting the thread, because reCharge talks to
                // the server; when offline, no card access happens and a long toast is shown
                // instead.
                if (ConnectionDetector.isConnection(context)) {
                    // Card I/O and network calls run off the UI thread; results return only
                    // through the Handlers, never by touching views here.
                    new Thread() {
                        public void run() {
                            try {
                                // Sent first so the user keeps the card in place; because every
                                // Handler message closes the dialog, the loading dialog disappears
                                // at this point.
                                handlerModify05
                                        .sendEmptyMessage(2000);

                                // Passes the tag together with the terminal id, IMSI and user id
                                // held as statics on MainActivity; the returned string is a result
                                // code, either a fixed four-digit value or a four-digit prefix
                                // followed by a numeric suffix.
                                String returnData = ConverTemIdUtil
                                                .reCharge(chip,
                                                        tag,
                                                        MainActivity.temId,
                                                        cardNoGet, orderMoney,
                                                        orderNo,MainActivity.IMSI,MainActivity.userId);
                                // Exact codes are tested before the prefix branches, so a
                                // four-character reply such as "1005" is never split; a reply that
                                // matches no branch posts no message.
                                if("7001".equals(returnData)){
                                    handlerModify05.sendEmptyMessage(7001);
                                }else if("9009".equals(returnData)){
								handlerModify05.sendEmptyMessage(9009);
							}else if("1009".equals(returnData)){
								handlerModify05.sendEmptyMessage(1009);
							}else if("8009".equals(returnData)){
            					//要充值的卡内卡号与订单卡号不一致
            					handlerModify05.sendEmptyMessage(8009);
            				}else if("1000".equals(returnData)){
                                    handlerModify05.sendEmptyMessage(1000);
                                }else if("1005".equals(returnData)){
                                	handlerModify05.sendEmptyMessage(1005);
                                }else if("1015".equals(returnData)){
                                	handlerModify15.sendEmptyMessage(1015);
                                }else if("1016".equals(returnData)){
                                	handlerModify15.sendEmptyMessage(1016);
                                }else if("1015".equals(returnData)){
                                	handlerModify15.sendEmptyMessage(1015);
                                }else if(returnData.startsWith("7002")){
                                	
                                    // substring(4) removes the prefix, e.g. "70029303" gives
                                    // "9303", posted as 9303 ("order already recharged"); a
                                    // missing or non-numeric suffix makes parseInt throw, which
                                    // the catch below reports as 1008.
                                    String reterror = returnData.substring(4);
                                    handlerModify05.sendEmptyMessage(Integer.parseInt(reterror));
                                }else if(returnData.startsWith("7005")){
                                    String reterror5 = returnData.substring(4);
                                    // "70059309" is posted as 9309 to handlerModify15, the
                                    // communication MAC check failure.
                                    handlerModify15.sendEmptyMessage(Integer.parseInt(reterror5));
                                }else if (returnData.startsWith("7003")) {
                                    String reterror3 = returnData.substring(4);
                                    handlerRechargeApplication.sendEmptyMessage(Integer.parseInt(reterror3));
                                }else if (returnData.startsWith("7004")) {
                                    String reterror4 = returnData.substring(4);
                                    // "70049000" is posted as 9000 and opens the success dialog
                                    // that returns to MainActivity.
                                    handlerRechargeConfirmation.sendEmptyMessage(Integer.parseInt(reterror4));
                                }
                                
                            } catch (Exception e) {
								// MainActivity.isPrint decides whether stack traces are printed.
								if (MainActivity.isPrint) {
									e.printStackTrace();
								}
								if(dialog != null){
                                    dialog.dismiss();
                                }
                                // Any exception from reCharge or from parsing a suffix, including
                                // a null reply reaching startsWith, is reported to the user as a
                                // server timeout.
                                handlerModify05.sendEmptyMessage(1008);
                            }
                        };
                    }.start();
                } else {
                 if(dialog != null){
                dialog.dismiss();
            }
                    ToastUtils.show(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
                }
            }
        } else {
         if(dialog != null){
                dialog.dismiss();
            }
        }
    }
    /**
     * Sets up NFC state, the loading dialog and the order values that onNewIntent needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chiprecharge);
        adapter= NfcAdapter.getDefaultAdapter(this);
        dialog = new LoadingDialog(this,"数据加载中...");
        // The dialog cannot be cancelled by the user, so it is closed only by code paths in this
        // class.
        dialog.setCancelable(false);
        // Without NFC the screen still opens; only this notice is shown, and later adapter calls
        // are guarded or wrapped.
        if (adapter == null) {
            ToastUtils.show(this, "设备不支持NFC！");
        }
        if (adapter != null && !adapter.isEnabled()) {
            Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
        }
        // Tag intents come back to this same class with SINGLE_TOP, so they arrive through
        // onNewIntent instead of a second onCreate.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        context = this;
        title = (RelativeLayout) findViewById(R.id.title);
        retur = (ImageButton) findViewById(R.id.return1);
        // These values are read once at creation; later changes to the MainActivity statics are
        // not seen by this screen.
        cardNoGet = MainActivity.cardNoForChipRechargePage;
        orderNo = MainActivity.orderNoForChipRechargePage;
        orderMoney = MainActivity.inputMoneyReForChipRechargePage;
    }
    /**
     * Claims tag dispatch only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With a null adapter this throws and is caught, so the screen keeps running without
            // NFC; the message is printed only when MainActivity.isPrint is set.
            adapter.enableForegroundDispatch(this, pendingIntent, tagFilter, techList);
        } catch (Exception e) {
        	if (MainActivity.isPrint) {
            System.out.println("无nfc功能");
        }
        }
    }
    /**
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground, so this mirrors onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }
}
