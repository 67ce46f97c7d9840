/*
 * Holds the intent extra key under which BaseRequestService's sync type is passed.
 */
package com.welrilio.sap.service;

public abstract class ServiceStrings
{
	public static final String EXTRA_SYNC_TYPE     = "extra_sync_type";
}
