/*
 * Supplies rows of Consume records to a list view: each row shows the amount with a currency
 * suffix, the time as given, and a label of recharge or consume chosen from the transaction type
 * code. Rows reuse recycled views through a holder stored as the view's tag, so views are looked
 * up only when a row is first inflated.
 */
package smartcard.com.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import smartcard.com.bean.Consume;

import tcps.smartcard.com.R;

class ConsumeAdapter extends BaseAdapter{
	private List<Consume> list;
	private Context mContext;

	
	/**
	 * The list is kept by reference, so later changes to it show up on the next redraw; a null
	 * list yields zero rows.
	 */
	public ConsumeAdapter(List<Consume> list,Context mContext){
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list == null ? 0 :  list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater lay = LayoutInflater.from(mContext);
		ConsumeViewHolder cvh = null;
		// A new row is inflated and its holder attached only when no recycled view is given;
		// otherwise the holder is read back from the tag.
		if(convertView == null){
			convertView = lay.inflate(R.layout.consume_item, null);
			cvh = new ConsumeViewHolder();
			cvh.trans_money=(TextView)convertView.findViewById(R.id.trans_money);
			cvh.trans_time=(TextView)convertView.findViewById(R.id.trans_time);
			cvh.type=(TextView)convertView.findViewById(R.id.type);
			convertView.setTag(cvh);
		}else{
			cvh = (ConsumeViewHolder)convertView.getTag();
		}
		// The type code must not be null, since equals is called on it directly.
		String transtype=list.get(position).getTransType();
		String money=list.get(position).getTransMoney();
		String time=list.get(position).getTransTime();
		// The amount string is shown as given, e.g. "10.00" becomes "10.00 元".
		cvh.trans_money.setText(money+" 元");
		// Codes 01, 02 and 03 are labelled recharge; 04 to 07 and any other code fall through to
		// the consume label.
		if(transtype.equals("02")){
			String mtype="充值";
			cvh.trans_time.setText(""+time);
			cvh.type.setText(mtype);
		}else if(transtype.equals("01")){
			String mtype="充值";
			cvh.trans_time.setText(""+time);
			cvh.type.setText(mtype);
		}else if(transtype.equals("03")){
			String mtype="充值";
			cvh.trans_time.setText(""+time);
			cvh.type.setText(mtype);
		}else if(transtype.equals("04")){
			String mtype="消费";
			cvh.trans_time.setText(""+time);
			cvh.type.setText(mtype);
		}else if (transtype.equals("05")){
            cvh.trans_time.setText(""+time);
            String mtype="消费";
            cvh.type.setText(mtype);
        }else if(transtype.equals("06")){
            cvh.trans_time.setText(""+time);
            String mtype="消费";
            cvh.type.setText(mtype);
        }else if(transtype.equals("07")){
            cvh.trans_time.setText(""+time);
            String mtype="消费";
            cvh.type.setText(mtype);
        }else{
            cvh.trans_time.setText(""+time);
            String mtype="消费";
            cvh.type.setText(mtype);
        }
		return convertView;
		
	}
	/**
	 * Caches the three text views of one row so recycled rows skip findViewById.
	 */
	class ConsumeViewHolder{
		TextView trans_money, trans_time, type;
	}
}
