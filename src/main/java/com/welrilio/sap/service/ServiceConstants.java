/*
 * Sync-type codes read from the start intent by BaseRequestService, plus the notification channel
 * ids and names used by both services.
 */
package com.welrilio.sap.service;

public abstract class ServiceConstants
{
	public static final int TYPE_BASE_REQ = 500;
	public static final int TYPE_ACCOUNT_MANAGER = 501;
	public static final int TYPE_REQ_ACTIVE = 1000;


	static final String NOTIBAR_CHANNEL_ID = "HUVLE_NOTI_ID";
	static final String NOTIBAR_CHANNEL_NAME = "HUVLE_NOTI";
	public static final String CHANNEL_ID = "HUV_MESSAGE";
	static final String CHANNEL_NAME = "HUVLE_NOTI_SYNC";
}
