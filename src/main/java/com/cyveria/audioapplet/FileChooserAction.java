/*
 * Shows a Swing file chooser for audio files as a PrivilegedAction, so it can be passed to
 * AccessController.doPrivileged. The constructor picks an open or a save dialog. run() returns
 * null, and the chosen name, folder and approval are read back through the getters afterwards.
 */
package com.cyveria.audioapplet;

import com.cyveria.util.AudioFileFilter;

import java.io.File;
import java.security.PrivilegedAction;

import javax.swing.JFileChooser;

class FileChooserAction implements PrivilegedAction {
    private String directory;
    private String fileName;
    private AudioApplet applet;
    private boolean open;
    private boolean cancelled;

    public FileChooserAction(AudioApplet aApplet, boolean open) {
        this.applet = aApplet;
        this.open = open;
    }

    public Object run() {
        JFileChooser chooser = new JFileChooser();
        chooser.addChoosableFileFilter(new AudioFileFilter());
        // The dialog is parented to the applet component.
        int result = open ? chooser.showOpenDialog(this.applet) : chooser.showSaveDialog(this.applet);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            this.fileName = file.getName();
            // Strips the name and one separator from the absolute path. For "/tmp/a.wav", 10 − 5 −
            // 1 = 4, which gives "/tmp".
            this.directory = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - this.fileName.length() - 1);
            cancelled = false;
        } else {
            cancelled = true;
        }
        return null;
    }

    /**
     * @return the file name or 'null' if no file was selected
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the directory name or 'null' if no directory was selected
     */
    public String getDirectory() {
        return directory;
    }

    public boolean isApproved() {
        return !cancelled;
    }
}
