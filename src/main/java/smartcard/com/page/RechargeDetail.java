/*
 * Shows the name, address and opening hours of one unit passed in the launching Intent under the
 * "unit" extra. The opening-hours text is split on spaces and shown on two lines only when it has
 * exactly two parts; otherwise only the first part appears and the divider line is hidden.
 */
package smartcard.com.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartcard.com.base.BasePageActivity;
import smartcard.com.bean.Unit;

import tcps.smartcard.com.R;

public class RechargeDetail extends BasePageActivity{
	private RelativeLayout title;
	private ImageButton retur;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_detail);
		context = this;
		
		title = (RelativeLayout) findViewById(R.id.title);
		retur = (ImageButton) findViewById(R.id.return1);

		//单元名称
		TextView name = (TextView) findViewById(R.id.recharge_name);
		//单元地址
		TextView address = (TextView) findViewById(R.id.recharge_address);
		//工作时间
		TextView time = (TextView) findViewById(R.id.recharge_time);
		TextView time2 = (TextView) findViewById(R.id.recharge_time2);
		ImageView line = (ImageView) findViewById(R.id.line);
		
		// Requires a Serializable Unit in the "unit" extra with a non-null opening time.
		Unit unit = (Unit) getIntent().getSerializableExtra("unit");
		
		// For example, "08:30-12:00 14:00-17:30" splits into two parts, one per text view.
		String[] times = unit.getOpenTime().split(" ");
		
		name.setText(unit.getName());
		address.setText(unit.getAddress());
		if(times.length == 2){
			time.setText(times[0]);
			time2.setText(times[1]);
		}else{
			time.setText(times[0]);
			line.setVisibility(View.GONE);
		}
	}
}
