/*
 * Declares one nested enum with five result constants and no behavior.
 */
package com.pelnemex.airmorenew.util;

public class ShareUtil {

	public static enum StartResult {
		NonExist, Illegal, Fail, Success, Unknown
	}

}
