/*
 * Plain model that Gson fills from the user server's JSON. It has getters only, so UserManager
 * replaces the whole object after each query or upload instead of editing it.
 */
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
	public String getUserName() { return userName; }
	public String getNickName() { return nickName; }
	public String getPhone() { return phone; }
	public String getEmail() { return email; }
	public String getPortrait() { return portrait; }
}
