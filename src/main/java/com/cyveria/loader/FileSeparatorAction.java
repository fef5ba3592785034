/*
 * Returns the file.separator system property when run as a privileged action.
 */
package com.cyveria.loader;

import java.security.PrivilegedExceptionAction;

class FileSeparatorAction implements PrivilegedExceptionAction {
	public Object run (){
		return (System.getProperty ("file.separator") ) ;
	}
}
