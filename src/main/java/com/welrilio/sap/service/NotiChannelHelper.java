/*
 * Provides an empty prepare hook that HuvleNotiBarService calls before creating its channel.
 */
package com.welrilio.sap.service;

public abstract class NotiChannelHelper
{

	public static void prepare()
	{
	}
}
