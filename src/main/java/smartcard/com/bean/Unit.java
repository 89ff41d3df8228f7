/*
 * Serializable holder of three strings, so a whole outlet can be passed as an Intent extra.
 * Nothing is validated here, so any field the parser left unset stays null.
 */
package smartcard.com.bean;

import java.io.Serializable;

/**
 * 充值网点：名称、地址、营业时间（由 UnitParser 填充，经 Intent 传给 RechargeDetail）
 */
public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private String openTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}
}
