/*
 * Lists Order records for a list view, one row each, showing the amount with a yuan sign, the
 * order time and a state label mapped from the order's type code. Row views are recycled through
 * an OrderViewHolder kept in each view's tag. As a result, findViewById runs only when a row is
 * first inflated.
 */
package smartcard.com.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import smartcard.com.bean.Order;

import tcps.smartcard.com.R;

/**
 * Shows one order per row: amount, order time and state.
 */
class OrderAdapter extends BaseAdapter {
	private List<Order> list;
	private Context mContext;

	public OrderAdapter(List<Order> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder ovh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);
			ovh = new OrderViewHolder();
			ovh.order_moneny = (TextView) convertView.findViewById(R.id.order_moneny);
			ovh.order_orderTime = (TextView) convertView.findViewById(R.id.order_orderTime);
			ovh.order_orderType = (TextView) convertView.findViewById(R.id.order_orderType);
			convertView.setTag(ovh);
		} else {
			// A recycled view always carries a holder, because every view this adapter hands out
			// went through the branch above, which sets the tag.
			ovh = (OrderViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		// The amount text is shown as the order returns it with 元 appended, so "20" becomes "20元".
		ovh.order_moneny.setText(order.getOrderMoney() + "元");
		ovh.order_orderTime.setText(order.getOrderTime());
		String type = order.getOrderType();
		// Codes other than 0, 1, 2, 7 and 9, including null, leave this empty label. Setting it
		// still matters: a recycled row would otherwise keep the previous order's state.
		String state = "";
		if ("0".equals(type)) {
			state = "未付款";
		} else if ("1".equals(type)) {
			state = "已付款,未充值";
		} else if ("2".equals(type)) {
			state = "已完成";
		} else if ("7".equals(type)) {
			state = "已退款";
		} else if ("9".equals(type)) {
			state = "已取消";
		}
		ovh.order_orderType.setText(state);
		return convertView;
	}
}
