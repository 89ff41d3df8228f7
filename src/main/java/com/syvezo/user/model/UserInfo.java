package com.syvezo.user.model;

/**
 * The logged-in user as the server describes it; portrait is the portrait's path relative to the
 * REST base (it changes with each upload).
 */
public class UserInfo {
	private Integer id;
	private String userName;
	private String nickName;
	private String phone;
	private String email;
	private String portrait;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPortrait() { return portrait; }
	public void setPortrait(String portrait) { this.portrait = portrait; }
}
