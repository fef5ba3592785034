/*
 * Ensures the native audio archive is present in the per-user folder and loads it with
 * System.load. The constructor must run first: it sets RecorderSettings.baseFolder and tempPath
 * and derives the local archive path and its codebase URL from the platform. verifyAndLoad
 * downloads the archive when it is missing or its SHA-1 differs from the published hash text, then
 * calls loadWithRetries, which reports failure through the applet's status.
 */
package com.cyveria.loader;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.audioapplet.FileCopyAction;
import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class NativeLibraryLoader {

	private static final String winArchiveFile = "jaudioWin.tar";
	private static final String macArchiveFile = "jaudioMac.tar";
	
	private static final String winHashFile = "jaudioWin.hash.txt";
	private static final String macHashFile = "jaudioMac.hash.txt";
	/**
	 * jaudioWin.tar on platform 4 and jaudioMac.tar on any other; shared by the local path, the
	 * remote URL and loadLibrary.
	 */
	private String archiveName;
    private String hashFileName;
	AudioApplet applet;

	String archivePath;
	String remoteArchiveUrl;
	
	/**
	 * When false, loadWithRetries goes straight to the error status without loading.
	 */
	boolean loadEnabled = true;
	
	public NativeLibraryLoader(AudioApplet applet) {
		this.applet = applet;
		RecorderSettings.baseFolder = computeUserDir();	
		
		archiveName = (RecorderSettings.platform==4)?(winArchiveFile):(macArchiveFile);
        hashFileName = (RecorderSettings.platform== 4)?(winHashFile):(macHashFile);
	        
        RecorderSettings.tempPath = RecorderSettings.baseFolder + System.getProperty("file.separator") +RecorderSettings.tempFileName; 
		archivePath = RecorderSettings.baseFolder +System.getProperty("file.separator") + archiveName;
		// Appended straight to the codebase URL, so the archive is fetched from beside the
		// applet's code.
		remoteArchiveUrl = applet.getCodeBase() + archiveName;
	}

	/**
	 * Method checks library, load or download if no
	 */
	public void verifyAndLoad() {
		// A missing archive is downloaded without hashing, an existing one only when its hash
		// differs; loading follows either way, whatever download returned.
		FileExistsAction a = new FileExistsAction (new File (archivePath)) ;
		AccessController.doPrivileged(a); 
		if ( a.isExisting() == false ) { 
				download();
		} else {
		     if ( hashesMatch() == false)
		    	 download();
	    }
		loadWithRetries();
	}
	

    /**
     * A failed remote fetch gives null, which equals never accepts, so it counts as a mismatch and
     * leads to a download.
     */
    private boolean hashesMatch() {
    	String localFileHash =  FileHashes.fileHash(new File(archivePath));
    	// Cutting after the last '/' keeps the archive's folder, so .../jaudioWin.tar becomes
    	// .../jaudioWin.hash.txt.
    	String remoteFileHash =  FileHashes.remoteHash(remoteArchiveUrl.substring(0, remoteArchiveUrl.lastIndexOf("/")+1) + hashFileName);
    	if ( localFileHash.equals(remoteFileHash ) )
    	{  
    		System.out.println("hashes are identical");
    		return true;
    	}else {
    		System.out.println("hashes is not identical");
    		return false;
    	}
    }
	/**
	 * Load library
	 */
	public void loadLibrary() {
		// Loads from the codebase directory, not the per-user folder; toURI into a File needs a
		// file URL, and every failure is caught and only printed.
		System.out.println("Try to load library");
		try {
			File codeBase = new File(applet.getCodeBase().toURI());
			System.out.println(codeBase.getAbsolutePath() + System.getProperty("file.separator") + archiveName);
			System.load(codeBase.getAbsolutePath() + System.getProperty("file.separator") + archiveName);
			System.out.println("Library loaded");
		} catch (Throwable e) {
			System.out.println("Can't load library");
		}
	}
	
	/**
	 * Load library; on failure copy it under a new name and retry
	 */
	public void loadWithRetries() {
		try {
			if (loadEnabled == false) throw new Exception ();
			// Preloaded bool, for checking
			boolean loaded = false;
			int counterFail = 0;
			String path = archivePath;
			int counterMakeDLL = 0;
			// 10 retries
			while (!loaded && counterFail < 10) {
				try {
					System.out.println("Loading library " + path + "...");
					System.load(path);
					System.out.println("Library loaded...");
					loaded = true;
				} catch (Throwable ex) {
					//Error||Exception error
					counterFail++;
					// the last failure goes on to the handlers below, which report it
					if (counterFail == 10) throw ex;
					// After each failure but the tenth, the original archive is copied to a
					// numbered name and the loop retries that copy: jaudioWin0.tar, then
					// jaudioWin1.tar, and so on.
					String prevPath = archivePath;
					String justName = archivePath.substring(0,archivePath.lastIndexOf("."));
					path = justName+""+(counterMakeDLL++)+".tar";
					System.out.println("Copy new instance of DLL from " + prevPath + " to " + path);
					FileCopyAction copy = new FileCopyAction (prevPath, path);
					AccessController.doPrivileged(copy);
					if ( copy.isCopied() == false){}
				}
			}
		} catch (Exception e) {
			// Reached when loading is disabled or the tenth failure was an exception rather than
			// an Error.
			applet.setStatus(AudioApplet.NATIVE_LIB_ERROR, Messages.errorNativeLib);
		} catch (Error error) {
			System.out.println("ERROR: Can't load library");
			error.printStackTrace();
			applet.setStatus(AudioApplet.NATIVE_LIB_ERROR, Messages.errorNativeLib);
		}
	}

	/**
	 * Shows the downloading status, then runs NativeLibDownloadAction for this loader under
	 * privileges and returns its Boolean.
	 */
	public boolean download() {
		applet.setStatus(AudioApplet.DOWNLOADING_NATIVE_LIB,Messages.statusDownloadingNativeLib);
		return (((Boolean) AccessController.doPrivileged(
						new NativeLibDownloadAction(this))).booleanValue());
	}
	
	/**
	 * Builds the same folder as FileHashes.getUserDir, with the same fallback to the bare temp
	 * directory; the constructor stores it as the base folder.
	 */
	public static String computeUserDir(){
		String userDir = "";
		if ( RecorderSettings.platform == 3) {
			try {
				userDir = (String) AccessController.doPrivileged ( new AppSupportDirAction() );
			} catch (PrivilegedActionException e) {
				System.out.println("FileInputStream.priviliges aaa:( " +e);
			}	
			File dir = new File (userDir);
			FileExistsAction ae = new FileExistsAction(dir);
			AccessController.doPrivileged(ae);
			if (ae.isExisting() == false){
				MakeDirAction mkd = new MakeDirAction(dir);					
				try {
					AccessController.doPrivileged( mkd );
				} catch (PrivilegedActionException e) {
					e.printStackTrace();
				}	
			}				
		} else {
		String fSeparator = null;
		String tempDir=null;
		try {
			tempDir = (String) AccessController.doPrivileged ( new TempDirAction() );
		} catch (PrivilegedActionException e) {
			System.out.println("FileInputStream.priviliges aaa:( " +e);
		}
		
		try {
			fSeparator = (String) AccessController.doPrivileged ( new FileSeparatorAction() );
		} catch (PrivilegedActionException e) {
			System.out.println("FileInputStream.priviliges bbb:( " +e);
		}
		
		userDir = tempDir +  fSeparator + "Cyveria" + fSeparator ;
		File dir = new File (userDir);
		FileExistsAction ae = new FileExistsAction(dir);
		AccessController.doPrivileged(ae);
		if (ae.isExisting() == false){
			MakeDirAction mkd = new MakeDirAction(dir);
			Boolean isSuccess = Boolean.FALSE;
			try {
				isSuccess = (Boolean) AccessController.doPrivileged( mkd );					
			} catch (PrivilegedActionException e) {
				e.printStackTrace();
			}
				
			if (!isSuccess){
				try {
					String tDir = (String) AccessController.doPrivileged ( new TempDirAction() );
					userDir = tDir + fSeparator;
				} catch (PrivilegedActionException e) {
					e.printStackTrace();
				}	
			}
		}
		}
		System.out.println("user dir :  " + userDir);
		return userDir;
	}

}
