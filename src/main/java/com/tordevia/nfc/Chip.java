/*
 * Drives contactless card operations through native methods in the JnContactlessCard library,
 * which is loaded when the class is first used. chip_IO clears a shared buffer, sends a command
 * code to one native routine and then decodes that buffer into a string. putBuffer is the public
 * way to fill the buffer, so calls on one instance must not overlap. judgeMonth is a separate
 * parser for a 62-character month-ticket area and returns two amounts joined by "|". Construction
 * needs a Tag and a 20-character iccid.
 */
package com.tordevia.nfc;

import android.nfc.Tag;

import java.util.ArrayList;

/**
 * 卡片的基础类
 * 
 * 
 */
public class Chip {
	static {
		System.loadLibrary("JnContactlessCard");
	}
	
	public static void loadDebug() {
		
	}

	private ArrayList buffer = new ArrayList();
	private String iccid;
	private Tag tag; // 标签卡
	private int timeout; // 设置超时时间

	public Chip(String iccid, Tag tag, int mtimeout) throws Exception {
		// Rejects a null tag, a null iccid, or an iccid whose length is not exactly 20.
		if (tag == null || iccid == null || iccid.length() != 20) {
			throw new Exception("tag为空，或者iccid长度不是20");
		}
		this.iccid = iccid;
		this.tag = tag;
		this.timeout = mtimeout;
	}

	// 获取版本信息
	public Version chip_GetInfo() {
		String ver = new String("V2014.06.06"); // 版本
		String verinfo = new String("second version"); // 版本信息
		Version ver0 = new Version(ver, verinfo);
		return ver0;
	}

	/*
	 * 开放的方法(前端接口) 函数名：chip_IO 配置项：commandID apdu 返回：return_data
	 */
	public String chip_IO(int commandID, String apdu) {
		String return_data = null;

		// Cleared before the dispatch so the result holds only what this command added; an unknown
		// code still clears it before returning "-600".
		buffer.clear(); // 用于获取返回的apdu

		switch (commandID) {
		case 0xa1:
			SendApdu(apdu);
			break;
		case 0xa2:
			GetChallenge(apdu);
			break;
		case 0xE1:
			readCard(apdu);
			break;
		case 0xE2:
			readRecharge();
			break;
		case 0xE3:
			readConsume();
			break;
		case 0xe4:
			readOutConsume();
			break;
		case 0xe5:
			cpuCardWalletInitializeForLoad(apdu);
			break;
		case 0xe6:
			cpuCardWalletCreditForLoad(apdu);
			break;
		case 0xe7:
			getTransactionProof(apdu);
			break;
		case 0xe8:
			cpuCardWalletInitializeForLoadTest(apdu);
			break;
		case 0xe9:
			cpuCardTicketCreditForLoad(apdu);
			break;
		case 0xea:
			cpuCardUpdateBaseNum(apdu);
			break;
		case 0xeb:
			cpuCardUpdateMonth(apdu);
			break;
		case 0xec:
			dataEncryption(apdu);
			break;
		case 0xf0:
			closeChannel();
			break;
		case 0xff:
			releaseResource();
			break;

		default:
			return "-600";
		}

		return_data = getBuffer();

		return return_data;
	}

	/*
	 * 公有方法(后台) 从buffer中收集apdu返回值
	 */
	public void putBuffer(int data) {
		this.buffer.add(data);
	}

	/*
	 * 公有方法(后台) 返回字符串返回值
	 */
	public String getBuffer() {
		StringBuffer result = new StringBuffer();

		// Each int holds four characters, lowest byte first. For example, 0x00003231 yields '1',
		// '2' and two NUL characters, and trim then drops the NULs and any spaces or control
		// characters at either end, giving "12".
		for (int data : (ArrayList<Integer>) buffer) {

			result.append((char) (data & 0xff));
			result.append((char) ((data >>> 8) & 0xff));
			result.append((char) ((data >>> 16) & 0xff));
			result.append((char) (data >>> 24));

		}

		return result.toString().trim();
	}

	/*
	 * 公有方法(后台) 得到cpu卡的iccid
	 */
	public String getIccid() {
		return this.iccid;
	}

	/*
	 * 公有方法(后台) 返回当前标签
	 */
	public Tag getTag() {
		return this.tag;
	}

	/*
	 * 公有方法(后台) 返回当前超时时间
	 */
	public int getTimeout() {
		return this.timeout;
	}

	/*
	 * 公有方法(后台) 是否调试模式，即是否打印日志
	 */
	public void isLog(String dir) {
		Logger.isLog(dir);
	}
	public String judgeMonth(String monthArea){
		String resMonths = null;
		// Any other length returns null. Two 28-character records sit at offsets 0 and 28.
		// Characters 56 to 61 form a decimal number that the arithmetic below treats as
		// year*100+month.
		if(monthArea.length()==62){//月票区数据需是62个十六进制字符
			int M1=-1;
			int M2=-1;
			int ymd = Integer.parseInt(monthArea.substring(56, 62));
			int judgeNum = 0;//月票区的卡配置的标识
			String monthDayBuff = null;
			String monthDayBuff1 = null;
			int DayAmount = -1;//月票区解析得到的金额
			int StartNum = 0;//月票区有效起始年月
			int EndNum = 0;//月票区有效结束年月
			int TicketGetSource = 0;//月票金额来源地标识
			
			for(int i=0;i<2;i++){
				monthDayBuff = monthArea.substring(i*28, i*28+28);
				monthDayBuff1 = monthDayBuff.substring(0, 8);
				// In each record, chars 0-7 are a hex amount, 8-13 a decimal start, 16-21 a
				// decimal end and 24-27 a hex cap; the amount is limited to the cap. Non-numeric
				// text throws NumberFormatException.
				DayAmount = Integer.parseInt(monthDayBuff1,16);
				monthDayBuff1 = monthDayBuff.substring(8, 14);
				StartNum = Integer.parseInt(monthDayBuff1);
				monthDayBuff1 = monthDayBuff.substring(16, 22);
				EndNum = Integer.parseInt(monthDayBuff1);
				monthDayBuff1 = monthDayBuff.substring(24, 28);
				TicketGetSource = Integer.parseInt(monthDayBuff1,16);
				if(DayAmount > TicketGetSource) DayAmount = TicketGetSource;
				if(StartNum == 0 || EndNum == 0){
					DayAmount = -1;
				}else if(StartNum == EndNum){//有效月份最大月份和最小月份相等：单月票
					judgeNum = 1;
					// A single-month record stays valid only if its month equals ymd or is the
					// month after it, compared as year*12+month. For example, start 202401 with
					// ymd 202312 gives 24289 on both sides.
					if( StartNum!=ymd 
						&&(StartNum/100)*12+StartNum%100!=(ymd/100)*12+ymd%100+1 
					){
						DayAmount = -1;
					}
				}else{//其他，季月票
					judgeNum = 2;
					// Quarters are counted as year*4+quarter. With ymd 202305 (quarter 2), a start
					// of 202304 or any month of the next quarter keeps the amount; anything else
					// sets it to -1.
					int startQuarter = (StartNum/100)*4+(StartNum%100-1)/3+1;
					int endQuarter = (ymd/100)*4+(ymd%100-1)/3+1;
					if(startQuarter!=endQuarter && startQuarter!=(endQuarter+1)){
						DayAmount = -1;
					}
				}
				if(i==0)
					M1 = DayAmount;
				else
					M2 = DayAmount;
			}
			// judgeNum comes from the last record with non-zero dates, so record 1 decides the
			// type unless its dates are zero. The two amounts are swapped when the month
			// (single-month) or the quarter number of ymd is even.
			if(judgeNum==0)
				resMonths = "-1"+"|"+"-1";
			else if(judgeNum==1){
				if(ymd%2==1) resMonths = M1+"|"+M2;
				else resMonths = M2+"|"+M1;
			}else if(judgeNum==2){
				if((((ymd%100)-1)/3+1)%2==1) resMonths = M1+"|"+M2;
				else resMonths = M2+"|"+M1;
			}else{
				resMonths = "-1"+"|"+"-1";
			}
		}
		return resMonths;
	}

	/*
	 * 函数名：readCard 配置项：apdu
	 */
	private native void readCard(String apdu);

	/*
	 * 函数名：SendApdu 配置项：apdu
	 */
	private native void SendApdu(String apdu);

	/*
	 * 函数名：GetChallenge 配置项：apdu
	 */
	private native void GetChallenge(String apdu);

	/*
	 * 函数名：readRecharge
	 */
	private native void readRecharge();

	/*
	 * 函数名：readConsume
	 */
	private native void readConsume();

	/*
	 * 函数名：readOutConsume
	 */
	private native void readOutConsume();

	/*
	 * 函数名：cpuCardWalletInitializeForLoad 配置项：apdu
	 */
	private native void cpuCardWalletInitializeForLoad(String apdu);

	/*
	 * 函数名：cpuCardWalletCreditForLoad 配置项：apdu
	 */
	private native void cpuCardWalletCreditForLoad(String apdu);

	/*
	 * 函数名：getTransactionProof 配置项：apdu
	 */
	private native void getTransactionProof(String apdu);

	/*
	 * 函数名：cpuCardWalletInitializeForLoadTest 配置项：apdu
	 */
	private native void cpuCardWalletInitializeForLoadTest(String apdu);

	/*
	 * 函数名：cpuCardTicketCreditForLoad 配置项：apdu
	 */
	private native void cpuCardTicketCreditForLoad(String apdu);

	/*
	 * 函数名：cpuCardUpdateBaseNum 配置项：apdu
	 */
	private native void cpuCardUpdateBaseNum(String apdu);

	/*
	 * 函数名：cpuCardUpdateMonth
	 */
	private native void cpuCardUpdateMonth(String apdu);
	
	/**
	 * 函数名：dataEncryption
	 * @param apdu
	 */
	private native void dataEncryption(String apdu);

	/**
	 * 函数名：closeChannel
	 */
	private native void closeChannel();

	/*
	 * 函数名：releaseResource
	 */
	private native void releaseResource();

}
