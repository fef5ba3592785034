/*
 * Static helpers for the recorder's local files: a six-digit hex parser, a SHA-1 hex digest of a
 * local file and a fetch of a published hash text, extension checks tied to
 * RecorderSettings.audioFileType, a duration reader for WAV and Ogg files, and a builder of the
 * per-user working folder. NativeLibraryLoader compares the two hash strings with equals, so a
 * match needs the remote text to be exactly the forty lowercase hex characters fileHash emits. The
 * class keeps no state of its own; the extension and folder helpers read RecorderSettings' static
 * fields at call time.
 */
package com.cyveria.loader;

import com.cyveria.audioapplet.audio.WavStreamer;
import com.cyveria.recorder.RecorderSettings;
import com.cyveria.nativemodule.NativeAudioModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;

public class FileHashes {
	
	/**
	 * Accepts exactly six hex digits of either case, after an optional leading '#', and sums each
	 * digit times 16 raised to its distance from the right end; for example "#00010F" gives 1*256
	 * + 15 = 271, and "FFFFFF" gives 16777215, well inside int.
	 */
	public static int parseHex (String color){
		if ( color.startsWith("#") )
			color = color. substring (1, color.length() );	
		
		if ( color.length() != 6) 
			throw new NumberFormatException("Wrong nuber format: number length must be 6 digits" )	;
		
		int temp =0;
		int result =0;
		
		for (int i =  color.length()-1 ; i >=0 ; i --)
		{
			try {
				// Decimal digits parse directly; a letter makes parseInt throw, and the catch maps
				// a to f onto 10 to 15 or throws with the offending position.
				temp = Integer.parseInt (String.valueOf(color.charAt(i)) );
			} catch (NumberFormatException e ) {
				
				if ( ( color.charAt(i)=='A') || (color.charAt(i)=='a') )
					{ temp =10; }
				else if ((color.charAt(i) =='B') || (color.charAt(i)=='b') )
					{ temp =11; }
				else if ((color.charAt(i) =='C') || (color.charAt(i)=='c')  )
					{ temp =12; }
				else if ((color.charAt(i) =='D') || (color.charAt(i)=='d')  )
					{ temp =13; }
				else if ((color.charAt(i) =='E') || (color.charAt(i)=='e')   )
					{ temp =14; }
				else if ((color.charAt(i) =='F') || (color.charAt(i)=='f')   )
					{ temp =15; }	
				else
				 throw new NumberFormatException("Wrong number format: wrong digit '" + color.charAt(i) + "' at position " + i ) ;
			}
			
			result = (int) ( result + ( temp * Math.pow (16, color.length()-1-i) ) );
		}
			
			
		return result;
	}
		
	/**
	 * Returns the SHA-1 digest as lowercase hex, or "invalid hash" for an empty file; a missing
	 * file fails at the open before the length check, so it prints the error and yields an empty
	 * string instead.
	 */
	public static String fileHash( File f){
		MessageDigest md = null;
		FileInputStream in = null;
		byte digest[] = null;
		int len;
		String hash="";
		int lengthOfFile = (int) f.length();
		byte[] buf = new byte[lengthOfFile];
		
	
		try {
			md = MessageDigest.getInstance("SHA1");
			in  = new FileInputStream(f);
			
			if (lengthOfFile == 0)
			{
				return ("invalid hash");
			}
			
			while ( ( len = in.read( buf )  ) != -1  )
			{
				md.update( buf, 0, len );
			}
			
			digest = md.digest();
			in.close();
			in = null;
			
			buf = null;
			md.reset();

			for (int i=0; i < digest.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255 ("ff"), and
				// one-digit values get a leading zero, so every byte takes two characters.
				String Hexstr = Integer.toString(digest[i] & 0xff, 16);
				if (Hexstr.length() == 1)
					Hexstr = "0" + Hexstr;
				hash = hash + Hexstr;
		
			}
		
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("local file hash: " + hash);
		return hash;
		}
	
	/**
	 * Reads the whole body at the URL as text, 40 bytes at a time, decoded with the platform
	 * default charset and not trimmed. Caching is off so each call fetches afresh, and any failure
	 * returns null.
	 */
	public static String remoteHash(String url) {
		URL u;
		InputStream in = null;
		URLConnection c;
		String hash = "";
		int size;
		byte[] buf = new byte[40];
		
			
		try {
			u = new URL( url );
			c = u.openConnection();
			c.setUseCaches( false ) ;
			in = c.getInputStream();
			
			while ((size = in.read( buf )  ) != -1)
				{

				  hash = hash + new String ( buf,0,size);
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("remote file hash: " + hash );	
		return hash;
	}
	
	/**
	 * True only when the extension matches the currently selected file type, so an .ogg name is
	 * rejected while MP3 is selected.
	 */
	public static boolean isSupportedFile (String fileName) {
		if ( fileName.endsWith(".mp3") && RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_MP3 ) return true;
		if ( fileName.endsWith(".wav") && RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_WAV ) return true;
		if ( fileName.endsWith(".spx") && RecorderSettings.audioFileType == 4 ) return true;
		if ( fileName.endsWith(".ogg") && RecorderSettings.audioFileType == 3 ) return true;
		return false;	
	}
	
	/**
	 * Uses the same type-to-extension pairs as isSupportedFile; any other type yields null.
	 */
	public static String getAudioExtension(){
		if (RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_MP3) return ".mp3";
		if (RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_WAV) return ".wav";
		if (RecorderSettings.audioFileType == 3) return ".ogg";
		if (RecorderSettings.audioFileType == 4) return ".spx";
		return null;
	}

	/**
	 * Length in seconds of a loaded track: a WAV's data size over its byte rate, or an Ogg
	 * stream's last granule position over the rate in its Vorbis or Speex header; 0 for others.
	 */
	public static double trackDuration(String path) {
		try {
			byte[] data = Files.readAllBytes(Paths.get(path));
			// ISO-8859-1 maps each byte to one char, so string indices below equal byte offsets.
			String text = new String(data, "ISO-8859-1");
			if (text.startsWith("RIFF")) {
				// The data size is read at 40 when the format tag at 20 is PCM and at 54
				// otherwise, then divided by the byte rate at 28; 1764000 bytes at 176400 bytes
				// per second give 10.0 seconds.
				int sizeAt = (WavStreamer.bytesToShort(data, 20) == NativeAudioModule.WAVE_FORMAT_PCM) ? 40 : 54;
				return (double) WavStreamer.bytesToInt(data, sizeAt) / WavStreamer.bytesToInt(data, 28);
			}
			if (text.startsWith("OggS")) {
				// the first packet starts after the 27-byte page header and its segment table
				int header = 27 + (data[26] & 0xFF);
				// A Vorbis identification packet is a type byte then "vorbis", with the rate 12
				// bytes in; any other packet is read with the rate 36 bytes in.
				int rate = WavStreamer.bytesToInt(data, header + (text.startsWith("vorbis", header + 1) ? 12 : 36));
				// The last capture pattern starts the final page, whose granule position sits 6
				// bytes in.
				int last = text.lastIndexOf("OggS");
				// Masking the low half stops its top bit from sign-extending over the high half.
				long granule = (WavStreamer.bytesToInt(data, last + 6) & 0xFFFFFFFFL)
						| ((long) WavStreamer.bytesToInt(data, last + 10) << 32);
				return (double) granule / rate;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Files with neither signature, and read failures, give 0.
		return 0;
	}

	/**
	 * On platform 3 the folder comes from AppSupportDirAction; otherwise it is the temp directory
	 * plus a Cyveria subfolder ending in a separator, falling back to the bare temp directory plus
	 * a separator when that subfolder cannot be created.
	 */
	public static String getUserDir(){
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
		String tempDir=null;
		String fSeparator = null;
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
				
			if (!isSuccess) {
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
		return userDir;}

	// Returns the index of the first listed special character found in the name, or -1
	public static int indexOfSpecialChar (String name){
		int index = -1;
		// Characters are tried in list order, not by position, so "a@b/c" returns 3 for the slash
		// although the @ sits at 1.
		if  ( (index = name.indexOf('\\'))!=-1 ) return index;
		else if  ( (index = name.indexOf(',') )!=-1 ) return index;
		else if  ( (index = name.indexOf('/')) !=-1 ) return index;
		else if  ( (index = name.indexOf(':')) !=-1 ) return index;
		else if  ( (index = name.indexOf('?')) !=-1 ) return index;
		else if  ( (index = name.indexOf('"')) !=-1 ) return index;
		else if  ( (index = name.indexOf('<')) !=-1 ) return index;
		else if  ( (index = name.indexOf('>')) !=-1  ) return index;
		else if  ( (index = name.indexOf('|')) !=-1  ) return index;
		else if  ( (index = name.indexOf('@')) !=-1 ) return index;
		else if  ( (index = name.indexOf('#')) !=-1 ) return index;
	    else if  ( (index = name.indexOf('%')) !=-1 ) return index;
	    else if  ( (index = name.indexOf('^')) !=-1 ) return index;
	    else if  ( (index = name.indexOf('&')) !=-1 ) return index;
	    else if  ( (index = name.indexOf('+')) !=-1  ) return index;
	    else if  ( (index = name.indexOf('*')) !=-1  ) return index;

		return index;
	}
}
