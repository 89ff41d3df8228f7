package smartcard.com.page;

import android.widget.TextView;

/**
 * Groups the four TextViews of one order row into a single holder.
 */
class OrderViewHolder{
	TextView order_no,order_moneny,order_orderTime,order_orderType;
}
