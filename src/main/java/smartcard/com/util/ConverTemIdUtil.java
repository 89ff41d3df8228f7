/*
 * Drives a card reader through Chip commands and, for recharging, alternates those commands with
 * XML requests to a server. Most failures come back as a short status string rather than an
 * exception. Each operation opens or reuses a Chip built from a converted terminal id, reads the
 * card with command 225, and checks the four-character status prefix of every reply. Once that
 * read has answered, command 255 is sent before returning. reCharge and test keep card fields,
 * keys and server replies in static fields, so each call overwrites what the last one left.
 */
package smartcard.com.util;

import android.nfc.Tag;

import com.tordevia.nfc.Chip;

import org.dom4j.DocumentException;

public class ConverTemIdUtil {
	
	/**
	 * Static working state written by reCharge and test; query and readCard declare locals of the
	 * same names instead.
	 */
	private static String keyData = "";
	private static String keyMac = "";
	private static String lastResponse = "";
	private static String cardSerial = "";
	private static String cardType = "";
	private static String cardNo = "";
	private static String testTemId = "123456789012";
	private static String authResponse = "";
	private static String retCode = "";
	private static String serverResponse = "";
	private static Dom4jUtil dom4jUtil;
	private static String balance = "";
	private static String ssTimes = "";
	private static String cardApdu = "";
	private static String comMac = "";
	private static String tac = "";
	/*
	 * 补零至12位，前加"000000"，第3位后及末尾各插入"0"
	 * */
	public static String convertTemId(String realId) {
		// Left-pads to 12 characters, prefixes six zeros, inserts a zero after the third character
		// and appends one, giving 20 characters. For example, "12345" becomes "000000012345" and
		// then "00000000000000123450". An id longer than 12 characters makes substring throw
		// StringIndexOutOfBoundsException.
		String s = "000000000000";
		String zero_fill = s.substring(realId.length());
		String temId = zero_fill+realId;
		temId = "000000" + temId.substring(0,3) + "0" + temId.substring(3) + "0";
		return temId;
	}
	/*
	 * 测试用
	 * */
	public static String convertTemIdTest() {
		// testTemId already has 12 characters, so no padding is added and the result is
		// "00000012304567890120".
		String s = "000000000000";
		String zero_fill = s.substring(testTemId.length());
		String temId = zero_fill+testTemId;
		temId = "000000" + temId.substring(0,3) + "0" + temId.substring(3) + "0";
		return temId;
	}
	/*
	 * 查询
	 * */
	public static String query(Tag tag, String temId) {
		Double balance = 0d;
		String response = "9001";
		
		// A null tag is only logged and still handed to the Chip constructor; any exception from
		// that constructor turns into "7001".
		if(tag == null) {
			System.out.println("TAG IS NULL!!!");
		}
		
		Chip chip;
		try {
			chip = new Chip(convertTemId(temId), tag, 5000);
		} catch (Exception e) {
			e.printStackTrace();
			return "7001";
		}
		
		response = chip.chip_IO(225, "");
		//响应码
		String rc = response.substring(0, 4);
		// Command 255 goes out right after the read, before the status is examined, so it is sent
		// whatever the outcome.
		chip.chip_IO(255, "");
		
		if("9000".equals(rc)){
			//将APDU中的“|”去掉
			response = response.replace("|", "");
			//卡号
			String cardNo = response.substring(18, 34);
			//余额
			String balance_96 = response.substring(44, response.length());
			// The balance field, from character 44 on, is hexadecimal in hundredths: "000003E8" is
			// 1000, giving 10.0. A successful result is therefore "9000", then the 16-character
			// card number, then "10.0".
			int balance_i = Integer.parseInt(balance_96,16);
			balance = Double.parseDouble(balance_i+"")/100;
			response =  rc + cardNo +"" + balance;
			
		}else if("9009".equals(rc)) {
			return "9009"; //未连接读写器
		}else {
			// Any status other than 9000 and 9009 is reported as 9001.
			return "9001"; //激活读写器失败
		}
		
		return response;
	}
	
	/*
	 * 充值
	 * */
	public static String reCharge(Chip chip, Tag tag, String temId, String etc_cardNo, String cardFee,String orderNo,String imei, String userId) throws DocumentException {
		String response = "9001";
		
		if(tag == null) {
			System.out.println("TAG IS NULL!!!");
		}
		
		// A chip passed in is reused; only a null one is replaced by a new Chip built from temId.
		if(chip == null){
			try {
				chip = new Chip(convertTemId(temId), tag, 5000);
			} catch (Exception e) {
				e.printStackTrace(); 
				return "7001";
			}	
		}
		
		response = chip.chip_IO(225, "");
		//响应码
		String rc = response.substring(0, 4);  //9000
		//判断激活读写器是否成功
		if("9000".equals(rc)){
			//将APDU中的“|”去掉
			response = response.replace("|", "");
			//卡序列号
			cardSerial = response.substring(4, 12);
			//卡类型
			cardType = response.substring(14, 16);
			//卡号
			cardNo = response.substring(18, 34);
			
			// Once "|" is removed, the card fields sit at fixed offsets. If the card in the field
			// is not the one named by etc_cardNo, the method stops with 8009 before any key
			// exchange.
			if(!etc_cardNo.equals(cardNo)){
				chip.chip_IO(255, "");
				return "8009"; //卡号不一致
			}
			//余额
			String balance_96 = response.substring(44, response.length());
			int balance_i = Integer.parseInt(balance_96,16);
			// Kept as a decimal integer in hundredths, not divided by 100 as in query, because it
			// is added to cardFee later.
			balance = String.valueOf(balance_i); // 金额
			
			response = chip.chip_IO(229, cardFee);//充值准备
			//响应成功判断  
			if(!"9000".equals(response.substring(0, 4))) {
				chip.chip_IO(255, "");
				return "7001";//充值准备失败
			}
			
			response = response.replace("|", "");
			//客户分区
			keyData = response.substring(16, 48);
			keyMac = response.substring(48, response.length());
			ssTimes = response.substring(24, 28);
			// Command 162 with "01|4" yields cardApdu at 4–12 and comMac after it, both sent in
			// request 3001.
			response = chip.chip_IO(162, "01"+"|"+"4");   
			
			if(!"9000".equals(response.substring(0, 4))) {
				chip.chip_IO(255, "");
				return "7001";//充值准备失败
			}
			
			response = response.replace("|", "");
			cardApdu = response.substring(4, 12);
			comMac = response.substring(12, response.length());
			
			//重新封装数据
			String retString = HttpsUtil.getReString(
					new String[]{"funCode","IMEI","cardNo","cardType","cardSerial","orderNo","cardFee","apdu","ssTimes","comMac","userId","tradeNum"}
					, new Object[]{3001,imei,cardNo,cardType,cardSerial,orderNo,cardFee,cardApdu,ssTimes,comMac,userId,TimeUtils.getCurrentTimeInLong()});
			// An empty reply means 1000. A reply that is not well-formed XML makes Dom4jUtil throw
			// DocumentException out of this method.
			if(!"".equals(retString)){
				Dom4jUtil util = new Dom4jUtil(retString);
				String retCode1 = util.getElementText("retCode");
				
				String apduStr = util.getElementText("apdu");
				// getElementText gives "" instead of null for a missing retCode; any code other
				// than 9000 is returned after 7002.
				if (!retCode1.equals("9000")) {
					chip.chip_IO(255, "");
					return "7002"+retCode1; //服务器返回
				}
				// The server's apdu goes to command 161; a non-9000 status ends the method with
				// 1005.
				response = chip.chip_IO(161, apduStr);  //激活安全卡
				if (!"9000".equals(response.substring(0, 4))) {
					chip.chip_IO(255, "");
					return "1005"; //充值准备异常
				}
				
			}else {
				chip.chip_IO(255, "");
				return "1000"; //网络异常
			}
			
			// Command 162 runs again so that request 3002 carries a cardApdu and comMac read after
			// the 161 step.
			response = chip.chip_IO(162, "01"+"|"+"4");   
			
			if(!"9000".equals(response.substring(0, 4))) {
				chip.chip_IO(255, "");
				return "7001";//充值准备失败
			}
			response = response.replace("|", "");
			cardApdu = response.substring(4, 12);
			comMac = response.substring(12, response.length());
			
			String retString2 = HttpsUtil.getReString(
					new String[]{"funCode","IMEI","cardNo","cardType","cardSerial","orderNo","cardFee","apdu","comMac","tradeNum"}
					, new Object[]{3002,imei,cardNo,cardType,cardSerial,orderNo,cardFee,cardApdu,comMac, TimeUtils.getCurrentTimeInLong()});
			if(!"".equals(retString2)){
				Dom4jUtil util2 = new Dom4jUtil(retString2);
				String retCode2 = util2.getElementText("retCode");
				
				String apduStr = util2.getElementText("apdu");
				if (!retCode2.equals("9000")) {
					chip.chip_IO(255, "");
					return "7005"+retCode2; //服务器返回
				}
				response = chip.chip_IO(161, apduStr);  //激活安全卡
				if (!"9000".equals(response.substring(0, 4))) {
					chip.chip_IO(255, "");
					return "1015"; //校验异常
				}else {
					
					// Command 229 is repeated, and keyData, keyMac and ssTimes are overwritten
					// from the new reply.
					response = chip.chip_IO(229, cardFee);
					
					if(!"9000".equals(response.substring(0, 4))) {
						chip.chip_IO(255, "");
						return "1016";//密钥异常
					}
					//解析返回的响应码
					response = response.replace("|", "");
					//客户分区
					keyData = response.substring(16, 48);
					keyMac = response.substring(48, response.length());
					ssTimes = response.substring(24, 28);
					//重新封装数据
					String retString3 = HttpsUtil.getReString(
							new String[]{"funCode","IMEI","cardNo","cardType","cardSerial","orderNo","cardFee","apdu","comMac","userId","tradeNum"}
							, new Object[]{3003,imei,cardNo,cardType,cardSerial,orderNo,cardFee,keyData,keyMac,userId,TimeUtils.getCurrentTimeInLong()});
					// Request 3003 sends keyData under the name apdu and keyMac under comMac,
					// because values are matched to names only by position.
					if(!"".equals(retString3)){
						Dom4jUtil util3 = new Dom4jUtil(retString3);
						String retCode3 = util3.getElementText("retCode");
						
						if (retCode3.equals("9000")) {
							String apduStr3 = util3.getElementText("apdu");
							// jtMac is the eight characters ending two before the end of the apdu;
							// for a 30-character apdu that is characters 20–28.
							String jtMac = apduStr3.substring(apduStr3.length()-10, apduStr3.length()-2);
							
							String supplyTime = util3.getElementText("supplyTime");
							// Command 230 takes supplyTime and jtMac joined by "|". Its reply,
							// with "|" stripped, holds tac at characters 4–12.
							response = chip.chip_IO(230, supplyTime + "|" + jtMac) ;
							if (!"9000".equals(response.substring(0, 4))) {
								chip.chip_IO(255, "");
								return "7001"; //充值出现异常
							}else {
								
								tac = response.replace("|", "");
								tac = tac.substring(4, 12);
								
								// Both values are whole hundredths, so 1000 plus a cardFee of 500
								// gives "1500". A cardFee that is not an integer string makes
								// parseInt throw here.
								String newBalance = String.valueOf(Integer.parseInt(balance)+Integer.parseInt(cardFee));
								
								String retString4 = HttpsUtil.getReString(
										new String[]{"funCode","cardNo","cardType","cardSerial","orderNo","cardFee","ssTimes","tac","balance","IMEI","tradeNum"}
										, new Object[]{3004,cardNo,cardType,cardSerial,orderNo,cardFee,ssTimes,tac,newBalance,imei,TimeUtils.getCurrentTimeInLong()});
								if(!"".equals(retString4)){
									// Whatever retCode request 3004 returns is appended to 7004,
									// so the caller reads the suffix to tell success from failure.
									String retCode4 = new Dom4jUtil(retString4).getElementText("retCode");
									chip.chip_IO(255, "");
									return "7004"+ retCode4; //充值完成
								}else {
									chip.chip_IO(255, "");
									return "1000"; //网络异常
								}	
							}
						}else {
							chip.chip_IO(255, "");
							return "7003"+retCode3; //充值异常
						}
					}else {
						chip.chip_IO(255, "");
						return "1000"; //网络异常
					}
				}
				
			}else {
				chip.chip_IO(255, "");
				return "1000"; //网络异常
			}
			
		}else if("9009".equals(rc)) {
			// Status 9009 is passed through; any other failed read becomes 1009 here, unlike
			// query's 9001.
			chip.chip_IO(255, "");
			return "9009"; //读写器未连接
		}else {
			chip.chip_IO(255, "");
			return "1009"; //激活读写器失败
		}
	}
	
	/*
	 * 读取卡
	 * */
	public static String readCard(Chip chip, Tag tag, String cardFee, String temId) {
		String response = "9001";
		
		if(tag == null) {
			System.out.println("TAG IS NULL!!!");
		}
		
		if(chip == null){
			try {
				chip = new Chip(convertTemId(temId), tag, 5000);
			} catch (Exception e) {
				return "7001"; //连接读写器异常
			}	
		}
		
		response = chip.chip_IO(225, "");
		//响应码
		String rc = response.substring(0, 4);
		//判断激活读写器是否成功
		if("9000".equals(rc)){
			
			//将APDU中的“|”去掉
			String cardInfo = response.replace("|", "");
			
			// Command 229 is sent only for its reply; 255 follows on both outcomes, so nothing
			// more is asked of the chip afterwards.
			response = chip.chip_IO(229, cardFee);//扣费准备
			//响应成功判断
			if(!"9000".equals(response.substring(0, 4))) {
				chip.chip_IO(255, "");
				return "7001";//扣费准备失败
			}else {
				chip.chip_IO(255, "");
			}
			
			//解析返回的响应码
			response = response.replace("|", "");
			// This local keyData is the 24–28 slice, the same characters reCharge stores as
			// ssTimes.
			String keyData = response.substring(24, 28);

			//卡序列号
			String cardSerial = cardInfo.substring(4, 12);
			//卡类型
			String cardType = cardInfo.substring(14, 16);
			//卡号
			String cardNo = cardInfo.substring(18, 34);
			//余额
			String balance_96 = cardInfo.substring(44, cardInfo.length());
			int balance_i = Integer.parseInt(balance_96,16);
			String balance = String.valueOf(balance_i);
			// A successful result is pipe-separated, for example "9000|" followed by that slice,
			// the serial, type, card number and balance, with the balance as decimal hundredths
			// such as "1000".
			response =  rc+"|"+keyData+"|" + cardSerial + "|" + cardType + "|" + cardNo +"|"  +balance;
			
		}else if("9009".equals(rc)) {
			chip.chip_IO(255, "");
			return "9009"; //读写器未连接
		}else {
			chip.chip_IO(255, "");
			return "1009"; //激活读写器失败
		}
		
		return response;
	}
	
	/*
	 * 测试ETC卡修改密钥
	 * */
	public static String test(Chip chip, Tag tag, String imei) {
		String response = "9001";
		
		if(tag == null) {
			System.out.println("TAG IS NULL!!!");
		}
		
		if(chip == null){
			try {
				// The chip is built from the fixed testTemId, since test takes no terminal id.
				chip = new Chip(convertTemIdTest(), tag, 5000);
			} catch (Exception e) {
				e.printStackTrace(); 
				return "7001";
			}	
		}
		
		lastResponse = chip.chip_IO(225, "");
		//响应码
		String rc = lastResponse.substring(0, 4);  //9000
		//判断激活读写器是否成功
		if("9000".equals(rc)){
			//将APDU中的“|”去掉
			lastResponse = lastResponse.replace("|", "");
			//卡序列号
			cardSerial = lastResponse.substring(4, 12);
			//卡类型
			cardType = lastResponse.substring(14, 16);
			//卡号
			cardNo = lastResponse.substring(18, 34);
			
			// Command 232 with "10" replies in the same layout as 229: keyData at 16–48 and keyMac
			// after it.
			authResponse = chip.chip_IO(232, "10");
			
			if(!"9000".equals(authResponse.substring(0, 4))) {
				chip.chip_IO(255, "");
				return "1009";
			}
			
			authResponse = authResponse.replace("|", "");
			keyData = authResponse.substring(16, 48);
			keyMac = authResponse.substring(48, authResponse.length());
			//重新封装数据
			
			try {
				// Request 3005 sends a fixed cardFee of 10. The whole server exchange sits inside
				// the try, so a parse error or a short apdu returns 7001 after 255.
				serverResponse = HttpsUtil.getReString(
						new String[]{"funCode","IMEI","cardNo","cardType","cardSerial","cardFee","apdu","comMac","tradeNum"}
						, new Object[]{3005,imei,cardNo,cardType,cardSerial,10,keyData,keyMac, TimeUtils.getCurrentTimeInLong()});
				if(!"".equals(serverResponse)){
					dom4jUtil = new Dom4jUtil(serverResponse);
					retCode = dom4jUtil.getElementText("retCode");  //9000
					if (retCode.equals("9000")) {
						String apduStr3 = dom4jUtil.getElementText("apdu");
						String jtMac = apduStr3.substring(apduStr3.length()-10, apduStr3.length()-2);
						
						String supplyTime = dom4jUtil.getElementText("supplyTime");
						response = chip.chip_IO(230, supplyTime + "|" + jtMac) ;
						
						// Here 7003 means command 230 failed and 7004 means it succeeded; only the
						// 7002 result carries the server's code.
						if (!"9000".equals(response.substring(0, 4))) {
							chip.chip_IO(255, "");
							return "7003"; //无效卡
						}else {
							chip.chip_IO(255, "");
							
							return "7004"; //ETC卡
						}
					}else {
						chip.chip_IO(255, "");
						return "7002"+retCode; //服务器返回
					}
				}else {
					chip.chip_IO(255, "");
					return "7001"; //网络异常
				}
				
			} catch (Exception e) {
				chip.chip_IO(255, "");
				return "7001"; //非ETC卡
				
			}
			
			
		}else if("9009".equals(rc)) {
			chip.chip_IO(255, "");
			return "9009"; //读写器未连接
		}else {
			chip.chip_IO(255, "");
			return "1009"; //激活读写器失败
		}
	}
}
