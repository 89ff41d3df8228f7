/*
 * Turns little-endian hex strings into numbers. Byte pairs are reversed. A result starting with
 * '0' is read as hundredths. Any other result is subtracted from FFFFFFFF.
 */
package smartcard.com.util;

import java.math.BigDecimal;

public class Math_Tools {

	public double reverse(String reverse_str){
		StringBuffer sb = new StringBuffer(); //正序
		// Walks back two characters at a time, so "10270000" becomes "00002710"; an odd-length
		// string makes substring throw.
		for(int i=reverse_str.length();i>=1;i--,i--){
			sb.append(reverse_str.substring(i-2, i));
		}
		// Example: "10270000" becomes "00002710", which starts with '0', so 0x2710 = 10000 and
		// 10000 / 100 gives 100.0.
		return isZero(sb.toString())?getRemaining(getHexConvert(sb.toString())):getDoubleSumMoney(sb.toString());
    }


	public boolean isZero(String hex ){
		return hex.substring(0,1).equals("0");
	}

	public double getDoubleSumMoney(String str){//FF FF FF FF 全额自扣减
		Long f = Long.parseLong("FFFFFFFF",16);
		Long s = Long.parseLong(str,16);
		BigDecimal b = new BigDecimal(f);
		// The difference is not divided by 100, so "FFFFFFFE" gives 1.0.
		double value = b.subtract(new BigDecimal(s)).setScale(2).doubleValue();
		return value;
	}



	/**
	 * Unlike reverse, this always subtracts from FFFFFFFF, whatever the leading digit.
	 */
	public long reverse_long(String reverse_str){
		StringBuffer sb = new StringBuffer(); //正序
		for(int i=reverse_str.length();i>=1;i--,i--){
			sb.append(reverse_str.substring(i-2, i));
		}
	  return getSumMoney(sb.toString());
	}


	public long getSumMoney(String str1, String str2) {
		Long f = Long.parseLong(str1, 16);
		Long s = Long.parseLong(str2, 16);

		long value = f - s;

		return value;
	}

	public long getSumMoney(String hex) {
		Long f = Long.parseLong("FFFFFFFF", 16);
		Long s = Long.parseLong(hex, 16);

		long value = f - s;

		return value;
	}

    public String date_frame(String startTime){
    	// Reorders an eight-character "YYYYMMDD" string into "MM DD YYYY".
    	String parkSimTime = startTime.substring(4, 6) + " " + startTime.substring(6, 8) + " " + startTime.substring(0, 4);
    	return parkSimTime;
    }

    public double getHexConvert(String hex){
    	double value =  Long.parseLong(hex,16);
    	return value;
    }

    public double getRemaining(double value){
    	double s = 100;
    	double f = value;
    	return f/s;
    }

}
