/*
 * Feeds a list view with Fill records, one row per record showing its equipment number, location
 * and state, taken from the list passed to the constructor. Only the reference to that list is
 * stored, so a caller that changes the list must call notifyDataSetChanged before the rows show
 * the change.
 */
package smartcard.com.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import smartcard.com.bean.Fill;

import tcps.smartcard.com.R;

/**
 * 补登机列表：设备号、位置、状态
 */
class FillAdapter extends BaseAdapter {
	private List<Fill> list;
	private Context mContext;

	public FillAdapter(List<Fill> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getItem or getView for a
		// position.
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
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. A recycled row has all
			// three texts rewritten below, so nothing from its previous record is left on it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fill_item, null);
		}
		Fill fill = list.get(position);
		((TextView) convertView.findViewById(R.id.fill_no)).setText(fill.getEquipmentNo());
		((TextView) convertView.findViewById(R.id.fill_addr)).setText(fill.geteLocal());
		((TextView) convertView.findViewById(R.id.fill_state)).setText(fill.geteState());
		return convertView;
	}
}
