/*
 * Wraps the NotificationChannel constructor, which needs API 26, so callers must guard the SDK
 * level.
 */
package com.welrilio.sap.service;

import android.app.NotificationChannel;

public abstract class NotiChannelFactory
{

	public static NotificationChannel createNotiChannel(String channelID, CharSequence channelName, int importance)
	{
		return new NotificationChannel(channelID, channelName, importance);
	}
}
