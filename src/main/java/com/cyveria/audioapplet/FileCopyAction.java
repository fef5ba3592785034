/*
 * Copies one file to another path as a PrivilegedAction; callers run it through
 * AccessController.doPrivileged and then read the outcome from its flags. run deletes and
 * recreates the target, streams the source over in 100 KB blocks and records percent progress
 * after each block. copied becomes true only after both streams close without error, while
 * finished is set on every exit, so callers wait for finished and then check copied.
 */
package com.cyveria.audioapplet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.OverlappingFileLockException;
import java.security.PrivilegedAction;

/**
 * Copies a file from source to target with the applet's privileges
 */
public class FileCopyAction implements PrivilegedAction{

    private String source;
    private String target;
    private boolean copied=false;
    private boolean finished;
    private int progress;


    public FileCopyAction(String source,String target){
        this.source = source;
        this.target = target;
        this.progress= 0;
        finished = false;
    }

    @Override
    public Object run() {
        FileInputStream dis = null;
        FileOutputStream dos = null;
        try {
            // An existing target is deleted and a fresh empty file is created; if either step
            // fails the copy ends with copied false.
            File targetFile = new File(target);
            if(targetFile.exists()){
                if(!targetFile.delete())  {
                    System.out.println("Cannot delete file "+target+". Try another name.");
                    return null;
                }
            }

            if(!targetFile.createNewFile())   {
                System.out.println("Cannot create file "+target);
                return null;
            }
            dis= new FileInputStream(source);
            dos=new FileOutputStream (targetFile);

            int pos = 0;
            byte[] buffer = new byte[1024*100];
            int len;
            int position=0;
            
            // available() supplies the expected size that serves as the progress denominator.
            int fullsize = dis.available();
            System.out.println("Full size "+fullsize);
            while ((len = dis.read(buffer))!=-1){

                dos.write(buffer,0,len);
                position+=len;
                System.out.println("Position "+position);
                // The long cast keeps position times 100 from overflowing int on large files; for
                // example 102400 bytes of a 204800-byte file gives 50.
                pos = (int) ((long) position * 100 / fullsize);
                setProgress(pos);
            }
            dis.close();
            dos.close();
            copied = true;


        }
        catch (OverlappingFileLockException e) {
            System.out.println("File is locked");
            e.printStackTrace();
            return null;

        }
        catch (IOException ex) {
          ex.printStackTrace();
          return null;
        }
        finally {
            try {
                if (dis != null) dis.close();
                if (dos != null) dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // marks the copy as done also when it failed, so callers waiting for it can go on
            setFinished(true);
        }
        System.out.println("Copied");
        // A Boolean is returned on success, and null on every failure path.
        return new Boolean(copied);
    }
    public boolean isCopied()
    {
        return copied;
    }
    public boolean isFinished(){
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


}
