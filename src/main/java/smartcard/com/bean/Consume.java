/*
 * Serializable so one record can travel as an Intent extra; ConsumeDetail reads it under the key
 * consume. Every field is a string as read; transType is a two-digit code, and ConsumeDetail shows
 * 01 to 03 as top-ups.
 */
package smartcard.com.bean;

import java.io.Serializable;

/**
 * 卡内交易记录：终端号、金额（元）、交易类型、时间（由 TransactionRecords 从卡片读出）
 */
public class Consume implements Serializable {
	private static final long serialVersionUID = 1L;
	private String transImei;
	private String transMoney;
	private String transType;
	private String transTime;

	public String getTransImei() {
		return transImei;
	}

	public void setTransImei(String transImei) {
		this.transImei = transImei;
	}

	public String getTransMoney() {
		return transMoney;
	}

	public void setTransMoney(String transMoney) {
		this.transMoney = transMoney;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
}
