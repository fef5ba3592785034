/*
 * Checks whether a file exists inside a PrivilegedAction: run stores the result and isExisting
 * returns it, giving false until run has executed.
 */
package com.cyveria.loader;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * Checks file for existing
 */
class FileExistsAction implements PrivilegedAction {

    private File target;
    private boolean exists;
    public FileExistsAction(File target) {
        this.target = target;
    }
    public Object run()
    {
        exists = target.exists();

        return null ;
    }

    public boolean isExisting() {
        return exists;
    }
}
