/*
 * Plain holder filled from the server's JSON. BusBulletinActivity reads all three fields and
 * allows publishTime to be null.
 */
package com.syvezo.bus.model;

import java.util.Date;

/**
 * A notice of the city's bus company (route changes, detours), newest first from the server.
 */
public class BusBulletin {
	private String title;
	private String content;
	private Date publishTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Date getPublishTime() {
		return publishTime;
	}
}
