/*
 * Binds a list of Unit entries to rows showing each one's name, address and opening time. getView
 * inflates unit_item only for a new row and keeps its three TextViews in a UnitViewHolder set as
 * the row's tag, so reused rows skip the view lookups.
 */
package smartcard.com.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import smartcard.com.bean.Unit;

import tcps.smartcard.com.R;

//上网缴费地点类
class UnitAdapter extends BaseAdapter
{	
	private List<Unit> list;
	private Context mContext;
	
	public UnitAdapter(List<Unit> list, Context mContext)
	{
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount()
	{
		// The list is held by reference, so changes to it show after notifyDataSetChanged, and a
		// null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UnitViewHolder uvh;
		LayoutInflater lay = LayoutInflater.from(mContext);
		if(convertView==null)
		{
			convertView = lay.inflate(R.layout.unit_item, null);
			uvh = new UnitViewHolder();
			convertView.setTag(uvh);
			uvh.unit_name = (TextView) convertView.findViewById(R.id.unit_name);
			uvh.unit_addr = (TextView) convertView.findViewById(R.id.unit_addr);
			uvh.unit_opentime = (TextView)convertView.findViewById(R.id.unit_opentime);
		}
		else
		{
			// A recycled row already carries its holder, so only the texts are reset below.
			uvh = (UnitViewHolder)convertView.getTag();
		}
		
		String unitName = list.get(position).getName();
		String unitAddr = list.get(position).getAddress();
		String unitTime = list.get(position).getOpenTime();
		
		uvh.unit_name.setText(unitName);
		uvh.unit_addr.setText(unitAddr);
		uvh.unit_opentime.setText(unitTime);
		
		return convertView;
	}
}
