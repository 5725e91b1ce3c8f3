/*
 * Checks a server for a newer ODS package on a background thread, then on the UI thread offers the
 * download through OdsDownloadDlg and, once it succeeds, runs the downloaded file and closes the
 * main shell. The IUpdateListener passed to CheckUpdate is called on the worker thread around the
 * query, while the listener given to the constructor gets onFinished after the dialogs.
 * LaunchUpdate moves the updater executable and jar from a downloaded folder into the bin and libs
 * folders one level above curPath, then starts the executable with that folder as its argument.
 */
package oms.ods.odsupdate;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.EventListener;

import oms.ods.download.HttpDownloader;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.language.LanguageManager;
import oms.ods.supkupdate.IUpdateListener;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.swt.widgets.Shell;

public class OdsUpdate {

	private static final String cOdsFileUpdate = "ODSUpdate.exe";
	private static final String cOdsJarUpdate = "ODSUpgrade.jar";
	private Shell mShell;
	protected OdsUpdate.ODSUpdateListener mListener;
	protected static final String TAG = "OdsUpdate";

	public interface ODSUpdateListener extends EventListener {
		void onFinished(boolean continued);
	}
	
	public OdsUpdate(Shell shell,OdsUpdate.ODSUpdateListener listener){
		mShell=shell;
		mListener=listener;
	}
		
	/**
	 * A null list means the query returned nothing, so the network message is shown; a non-null
	 * list means no newer package.
	 */
	private void infoNoUpdate(ResultItems itemList) {
		ODSMessageDialog omd = new ODSMessageDialog(mShell, 
				LanguageManager.OdsUpdate_Confirm, 
				null, 
				(itemList!=null)? LanguageManager.OdsUpdate_noavailable:LanguageManager.NetWork_noavailable, 
				2, 
				new String[] { LanguageManager.LABEL_OK }, 
				0);
		omd.open();
	}
	
	private void doUpdate(ResultItems itemList,boolean showInfomation) {
		ODSMessageDialog omd = new ODSMessageDialog(mShell, 
				LanguageManager.OdsUpdate_Confirm, 
				null, 
				LanguageManager.OdsUpdate_available, 
				3, 
				new String[] { LanguageManager.Label_Yes,LanguageManager.Label_No }, 
				0);
		// 0 is the Yes button.
		if(omd.open()==0){
			OdsDownloadDlg dlg = new OdsDownloadDlg(mShell,0);
			dlg.setItems(itemList);
			//download
			if(dlg.open().equals(true)){
				//download completed.
				//relaunch application
				omd = new ODSMessageDialog(mShell, 
						LanguageManager.OdsUpdate_Confirm, 
						null, 
						LanguageManager.OdsUpdate_Downloadrestart, 
						3, 
						new String[] { LanguageManager.Label_Yes,LanguageManager.Label_No }, 
						0);
				if(omd.open()==0){
					try {
						String command = dlg.getDownFileName();
						// Marks the downloaded file executable before running it directly as a
						// command.
						new File(command).setExecutable(true);
						Process proc = Runtime.getRuntime().exec(new String[] { command });
						Log.d(TAG, proc.toString());
					} catch (IOException e) {
						Log.e(TAG, "run ods update failed.", e);
					}						
					// The shell closes after Yes even when exec threw, since the catch only logs.
					mShell.close();
				}				
			} else{
				// A user cancel is not reported as a failure; only an unfinished download is.
				if(!dlg.isCanceled()){
					omd = new ODSMessageDialog(mShell, 
							LanguageManager.OdsUpdate_Confirm, 
							null, 
							LanguageManager.OdsUpdate_DownloadFailed, 
							1, 
							new String[] { LanguageManager.LABEL_OK}, 
							0);
					omd.open();
				}
			}
		}		
	}
	
	public boolean CheckUpdate(final String man, final String mod, final String buildver, final String name,final boolean showInfomation
							,final IUpdateListener listener) 
	{		
		// The server query runs off the UI thread so the shell stays responsive.
		Thread worker = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					if(listener!=null)
						listener.onStart();
					HttpDownloader hd = HttpDownloader.createDownloader();
					final ResultItems itemList=hd.GetODSInfo(man, mod, buildver, name); 
					// An update is offered only when the first item has a non-blank name, e.g. a
					// name of "  " counts as no update.
					final boolean doUpdate = (itemList != null && itemList.size() != 0 && itemList.get(0).name != null && itemList.get(0).name.trim().length() != 0);
					// theMan is used only in the log lines below.
					final String theMan = (itemList!=null 
							&& itemList.Vendor!=null)?itemList.Vendor:man;
					if(doUpdate)
						Log.d(TAG, String.format("There is new ods available for %s %s %s %s",theMan,mod,buildver,name));
					else
						Log.d(TAG, String.format("No ods available for %s %s %s %s",theMan,mod,buildver,name));
					// The dialogs are handed to ShellHelper.safeAsyncCall with mShell because SWT
					// widgets must be used from the display thread.
					ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
						@Override
						public void run() {
							if(doUpdate){
								doUpdate(itemList,showInfomation);
							}
							else if(showInfomation){
								infoNoUpdate(itemList);
							}
							// Called with false in every case, after any dialogs have returned.
							if(mListener!=null)
								mListener.onFinished(false);							
						}	
					});
				}
				catch(Exception e){
					Log.e(TAG, e);
				}
				// Reached after both a normal query and a logged exception.
				if(listener!=null)
					listener.onFinish();
			}			    
		});
		worker.start();
		// Returns true as soon as the thread starts; it says nothing about whether an update
		// exists.
		return true;
	}

	public void LaunchUpdate(String filePath, String curPath) {
		Log.d(TAG,new StringBuilder("filePath=")
				.append(filePath)
				.append(" curPath=")
				.append(curPath)
				.toString());
		// Goes one level up from curPath, e.g. "/app/lib/" gives "/app/lib/../"; a null curPath
		// becomes the text "null".
		String basePath = new StringBuilder(String.valueOf(curPath)).append("..").append(File.separator).toString();
		// filePath must end with a separator, since "bin" is appended directly.
		File odsFileExe = new File(new StringBuilder(String.valueOf(filePath))
			.append("bin")
			.append(File.separator)
			.append(cOdsFileUpdate)
			.toString());
		if(odsFileExe.exists()){
			File dest = new File(new StringBuilder(basePath)
				.append("bin")
				.append(File.separator)
				.append(cOdsFileUpdate)
				.toString());
			// An existing target is deleted first so renameTo can put the new file in its place.
			if(dest.exists()){
				dest.delete();
			}
			odsFileExe.renameTo(dest);
			Log.d("odsFileExe renameTo",dest.toString());
		}
		File odsFileJar = new File(new StringBuilder("").append(filePath)
			.append("libs")
			.append(File.separator)
			.append(cOdsJarUpdate)
			.toString());
		Log.d("odsFileJar",odsFileJar.toString());
		if(odsFileJar.exists()){
			File dest = new File(new StringBuilder("").append(basePath)
				.append("libs")
				.append(File.separator)
				.append(cOdsJarUpdate)
				.toString());
			if(dest.exists())
				dest.delete();
			odsFileJar.renameTo(dest);
			Log.d("odsFileJar renameTo",dest.toString());
		}
		// This string is only logged; exec below takes an array so a filePath with spaces stays
		// one argument.
		String command = String.format("%s%s \"%s\"",new StringBuilder(basePath)
		.append("bin")
		.append(File.separator)
		.toString(),cOdsFileUpdate,filePath);
		Log.d("OdsUpdate exec", command);
		try {
			Process proc = Runtime.getRuntime().exec(new String[] { new StringBuilder(basePath)
				.append("bin")
				.append(File.separator)
				.append(cOdsFileUpdate)
				.toString(), String.valueOf(filePath) });
			Log.d(TAG, proc.toString());
		} catch (IOException e) {
			Log.e(TAG, "run ods update failed.", e);
		}
	}
}
