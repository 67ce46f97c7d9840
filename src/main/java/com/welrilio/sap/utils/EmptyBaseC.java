/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.welrilio.sap.utils;

public abstract class EmptyBaseC {
}
