/*
 * On each broadcast, shows a long toast saying the network is connected or disconnected, as
 * ConnectionDetector.isConnection reports for the receiving context.
 */
package smartcard.com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ConnectionDetector.isConnection(context)){
			Toast.makeText(context, "网络已连接", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, "网络已断开，请检查", Toast.LENGTH_LONG).show();
		}
	}

}
