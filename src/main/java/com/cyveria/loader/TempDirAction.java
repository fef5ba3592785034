/*
 * Returns the java.io.tmpdir system property when run as a privileged action.
 */
package com.cyveria.loader;

import java.security.PrivilegedExceptionAction;

class TempDirAction implements PrivilegedExceptionAction {
	public Object run () {
		return System.getProperty ("java.io.tmpdir");
	}
}
