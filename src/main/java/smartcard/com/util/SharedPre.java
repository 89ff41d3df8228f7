package smartcard.com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {
	private static SharedPre instance = null;
	private static SharedPreferences pre;
	/**
	 * Single shared instance, but pre is re-read from the latest context on every call.
	 * getInstance must run before any getter or setter, or pre is null.
	 */
	public static SharedPre  getInstance(Context context){
		if(instance == null){
			instance = new SharedPre(context);

		}
		pre = context.getSharedPreferences("", Context.MODE_PRIVATE);
		return instance;
	}

	public SharedPre(Context context) {
	}

    public void setCardNo(long cardNo){
    	// commit writes synchronously and blocks the caller until stored.
    	pre.edit().putLong("cardNo", cardNo).commit();
    }

	public long getCardNo(){
		// Unset keys read as 0, 0.00f, false or 0 per their defaults.
		return pre.getLong("cardNo", 0);
	}

	public void setMoney(Float money){
		pre.edit().putFloat("money", money).commit();
	}

	public Float getMoney(){
		return pre.getFloat("money", 0.00f);
	}

	public void setFrom(String isFrom){
		pre.edit().putString("isFrom", isFrom).commit();
	}


	public String getFrom(){
		return pre.getString("isFrom", "");
	}

	public void setIsIntent(boolean isIntent){
		pre.edit().putBoolean("isIntent", isIntent).commit();
	}

	public boolean getIsIntent(){
		return pre.getBoolean("isIntent", false);
	}



	public void setParam(int param){
		pre.edit().putInt("which", param).commit();
	}

	public int getParam(){
		return pre.getInt("which", 0);
	}


}
