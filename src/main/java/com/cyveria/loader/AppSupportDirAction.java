package com.cyveria.loader;

import java.security.PrivilegedExceptionAction;

/**
 * The applet's folder under the user's Library/Application Support (Mac only).
 */
class AppSupportDirAction implements PrivilegedExceptionAction {
	public Object run() {
		String separator = System.getProperty("file.separator");
		return System.getProperty("user.home") + separator + "Library" + separator + "Application Support"
				+ separator + "Cyveria" + separator;
	}
}
