/*
 * Serializable so a whole order can travel in an Intent extra. All values are kept as strings,
 * including the amounts and both status codes, so code checking an order's state must compare
 * against string codes, not numbers.
 */
package smartcard.com.bean;

import java.io.Serializable;

/**
 * 充值订单（由 OrderParser 填充，经 Intent 传给 OrderDetail）。
 * orderType：0 未付款，1 已付款未充值，2 已完成，7 已退款，9 已取消；oType：1 卡充值，2 补登。
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderNo;
	private String orderMoney;
	/**
	 * Has a setter but no getter, so the value is stored yet can't be read from outside this
	 * class.
	 */
	private String poundage;
	private String cardNo;
	private String orderTime;
	private String payTime;
	private String finishTime;
	private String orderType;
	/**
	 * Its accessors, getoType and setoType, follow the field's name with a lowercase letter after
	 * get and set.
	 */
	private String oType;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public void setPoundage(String poundage) {
		this.poundage = poundage;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getoType() {
		return oType;
	}

	public void setoType(String oType) {
		this.oType = oType;
	}
}
