/*
 * A startup gate that reads /proc/cpuinfo and the device model. If the check passes, it starts
 * FastlineAgRacerAppActivity and finishes itself. If the check fails, it shows a dialog that lets
 * the user continue anyway, which takes the same launch path, or quit by killing the process.
 */
package com.welvania.fastlineagracer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welvania.fastlineagracerandroid.R;

import java.io.IOException;
import java.io.InputStream;

public class AppCompatibilityCheckActivity extends Activity 
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Check if hardware is compatible. LG Ally or ARMv6 without VFP are incompatible.
        if (isHardwareCompatible())
        {
        	launchGame();
        }
        else
        {
	        AlertDialog.Builder confirmDialog = new AlertDialog.Builder( this );
	        confirmDialog.setTitle( getString( R.string.app_name ) );
	        confirmDialog.setMessage( getString( R.string.msg_compatibility_check_failed ) );
	        confirmDialog.setPositiveButton(
	        		getString( R.string.btn_continue ),
	                new DialogInterface.OnClickListener() 
	                {
	                    @Override
	                    public void onClick( DialogInterface dialog, int which ) 
	                    {
	                    	launchGame();
	                    }
	                }
	            );
	        confirmDialog.setNegativeButton(
	        		getString( R.string.btn_quit ),
	                new DialogInterface.OnClickListener() 
	                {
	                    @Override
	                    public void onClick( DialogInterface dialog, int which ) 
	                    {
	                    	android.os.Process.killProcess( android.os.Process.myPid() );
	                    }
	                }
	            );
	        // Back cannot dismiss the dialog, so the user must choose a button instead of being
	        // left on an empty activity.
	        confirmDialog.setCancelable(false);
	        confirmDialog.show();
        }
    }

    private void launchGame()
    {
    	Intent intent = new Intent( this, FastlineAgRacerAppActivity.class );
        startActivity( intent );
        // Finishing removes this gate from the back stack, so Back from the game does not return
        // here.
        finish();
    }
    
    private boolean isHardwareCompatible()
    {
    	boolean isHardwareCompatible = true;

        // Get CPU info into a string
        String cpuInfo = getCPUInfo().toUpperCase();
        Log.i( "FLT", cpuInfo );
        Log.i( "FLT", "vfp status is " + cpuInfo.contains( "VFP" ) );
        Log.i( "FLT", "Model " + Build.MODEL );

        boolean isLGAlly = Build.MODEL.toUpperCase().contains( "ALLY" );
        
        // If we're hosted on LG Ally, or if CPU is ARMv6 without VFP, the hardware is treated as incompatible
        if (isLGAlly || (cpuInfo.contains( "ARMV6" ) && !cpuInfo.contains( "VFP" )))
        {
        	isHardwareCompatible = false;
        }
        
        return isHardwareCompatible;
    }
    
    private String getCPUInfo()    
    {    
    	// If the read fails, this returns whatever was gathered so far, possibly empty. Empty text
    	// contains no ARMV6 and so passes the CPU test.
    	String result=""; 
    	
    	try
    	{    
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};    
            ProcessBuilder cmd = new ProcessBuilder( args );    
            // Runs cat as a child process and reads its standard output in 1024-byte chunks until
            // end of stream.
            java.lang.Process process = cmd.start();    
            InputStream in = process.getInputStream();
            int length = -1;
            byte[] buffer=new byte[1024];    
            while( (length=in.read(buffer)) != -1)
            {    
                    System.out.println( new String(buffer, 0, length) );    
                    // Each chunk is decoded separately with the default charset and appended to
                    // the result.
                    result += new String( buffer, 0, length );    
            }    
            in.close();   
    	}
        catch( IOException ex )
    	{    
                ex.printStackTrace();    
    	}    
    	
    	return result;    
	}
}
