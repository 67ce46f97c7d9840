/*
 * Declares an abstract class with no members.
 */
package com.welrilio.sap.service;

public abstract class ServiceHelpers
{
}
