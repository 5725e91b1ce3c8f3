/*
 * Drives an iTunes playlist upload to the phone: iTuneExisted parses the local library,
 * openiTuneDialog lets the user pick playlists, and startSynciTune sends each distinct selected
 * track through the OBEX client while a progress dialog runs. sendFileSize, sentFileSize and
 * syncStatus are shared by the send loop, the progress callback setProcess and the cancel and
 * disconnect handlers. iTuneExisted must run before openiTuneDialog, and openiTuneDialog before
 * startSynciTune, because each reads what the previous one set.
 */
package oms.ods.itune;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.swt.widgets.Shell;

/**
 * <p>Title: ITuneSyncManager</p>
 * <p>Description:  The manager of all operate of the itune sync function</p>
 */
public class ITuneSyncManager {
	private static final String TAG="ITuneSyncManager";
	//parse the local itune playlist
	private List<Playlist> localPlaylists;
	//the selected playlist item from user
	private List<Playlist> selectedPlaylists;
	private Shell shell;
	private ObexClientITune obexClient;
	//itune dialog
	private SynciTuneDialog ituneDialog;
	//total selected file size
	private long sendFileSize=0;
	//sent files size, form the begin sync
	private long sentFileSize=0;
	//itune sync process dialog
	private SynciTuneprogressDialog sitd;
	//the itune sync operation result
	//0-success;1-cancel,  2-interrupt by other exception normally the BT disconnect; 3-None
	private int syncStatus=NONE;
	/**
	 * True only while startSynciTune runs its send loop; forceDismiss uses it to choose between
	 * interrupting the transfer and closing the selection dialog.
	 */
	private boolean isGoing=false;
	/**
	 * syncStatus stays NONE unless the last send succeeds or setCancel or forceDismiss changes it;
	 * endTask shows a message only for SUCCESS and CANCEL.
	 */
	public static final int SUCCESS=0;
	public static final int CANCEL=1;
	public static final int INTERRUPT=2;
	public static final int NONE=3;

	public ITuneSyncManager(Shell s,ObexClientITune oc){
		shell=s;
		obexClient=oc;
	}
	/**
	 * Check weather the iTune local playlist file existed
	 * @return	true- existed; 		false- did not existed
	 */
	public boolean iTuneExisted(){
		ParsePlaylist parser = new ParsePlaylist();
		if(parser.isXMLFileExist()){
			OdsLog.d(TAG, "Start to parser the local playlist");
			parser.start();
			localPlaylists=parser.getLists();
			return true;
		}
		OdsLog.d(TAG, "the XML file does not exsited");
		return false;
	}
	public List<Playlist> getLocalPlaylists(){
		return localPlaylists;
	}
	
	public void startSynciTune(List<Playlist> playlists){
		selectedPlaylists=playlists;
		ituneDialog.close();
		isGoing=true;
		setupProcessDialog();
		startSync_1();
		isGoing=false;
		endTask();
	}

	public int openiTuneDialog(){
		ituneDialog = new SynciTuneDialog(shell,this);
		ituneDialog.setData(localPlaylists);
		OdsLog.d(TAG, "Open the itune dialog.");
		return ituneDialog.open();
	}
	
	/**
	 * Set up the upload progress dialog
	 */
	private void setupProcessDialog(){
		sitd = new SynciTuneprogressDialog(this);
		sitd.createWidgets(shell,LanguageManager.ITUNE_SYNC_TITLE);
	}
	private boolean  sendPlayList_1(String path, Vector<String> playlistName){
		return obexClient.sendPlayList_1(path,playlistName);
	}
	
	/**
	 * Collects distinct track IDs across all selected playlists and adds each track's size once: a
	 * 4 MB song in two playlists adds 4 MB, not 8.
	 */
	private Set<Integer>  getSelectedFiles(){
		Set<Integer> idSet=new HashSet<Integer>();
		for (Playlist playlist:selectedPlaylists) {
			for (Song song:playlist.getPlaylist())
				if(idSet.add(new Integer(song.getTrackID())))
					sendFileSize+=song.getSize();
		}
		return idSet;
	}
	
	public void startSync_1(){
		sendFileSize=0;
		Set<Integer> set=getSelectedFiles();
		boolean ret = false;
		Iterator<Integer> ito = set.iterator();
		while(ito.hasNext()){
			Integer i = ito.next();
			Vector<String> playlistNames=new Vector<String>();
			// Each file is sent once, tagged with the names of every selected playlist that
			// contains it.
			for(Playlist playlist:selectedPlaylists){
				if(playlist.isContained(i)){
					playlistNames.add(playlist.getName());
				}
			}
			// Checked before each send, so a cancel or disconnect stops the loop at the next file.
			if(syncStatus==CANCEL||syncStatus==INTERRUPT)
				return;
			OdsLog.d(TAG, "Send the file: "+getPathById_1(i));
			OdsLog.d(TAG, "PlaylistNames: "+playlistNames);
			ret = sendPlayList_1(getPathById_1(i),playlistNames);
			sentFileSize+=getSizeById_1(i);
		}
		// ret holds only the result of the last send; with no tracks it stays false and syncStatus
		// keeps its earlier value.
		if(ret)
			syncStatus=SUCCESS;
	}
	
	private String getPathById_1(int id){
		// Returns the first matching song's path; the ids come from getSelectedFiles, so a match
		// exists.
		for(Playlist playlist:selectedPlaylists){
			for(Song song:playlist.getPlaylist())
				if(song.getTrackID()==id)
					return song.getPath();
			
		}
		return null;
	}
	
	private long getSizeById_1(int id){
		for(Playlist playlist:selectedPlaylists){
			for(Song song:playlist.getPlaylist())
				if(song.getTrackID()==id)
					return song.getSize();
			
		}
		return 0;
	}
	
	/**
	 * Set process bar
	 * @param workDone		current sent bytes
	 */
	public void setProcess(long workDone){
		// Percentage of all selected bytes: with sendFileSize 10,000,000, sentFileSize 4,000,000
		// and workDone 1,000,000 the bar is set to 50.
		sitd.worked((int)(((float)(workDone+sentFileSize)/sendFileSize)*100));
	}
	
	private void endTask(){
		ShellHelper.safeAsyncCall(TAG, shell, new Runnable() {
			public void run() {
				sitd.finish();
			}
		});
		// finish disconnects and unregisters the listener before any result message is shown.
		obexClient.finish();
		OdsLog.d(TAG, "end task of iTunes sync, status code = " + syncStatus);
		if (syncStatus == INTERRUPT || syncStatus == NONE) {
			return;
		} else{
			String msg = "";
			if (syncStatus == SUCCESS) {
				msg = LanguageManager.ITUNE_SYNC_FINISH;
			} else if (syncStatus == CANCEL) {
				msg = LanguageManager.ITUNE_SYNC_CANCEL;
			}
			ODSMessageDialog omd = new ODSMessageDialog(shell,
					LanguageManager.ITUNE_SYNC_TITLE, null, msg,
					2,
					new String[] { LanguageManager.LABEL_OK }, 0);
			omd.open();
		}
	}
	
	public void setSubtaskName(String song){
		sitd.setTaskName(LanguageManager.ITUNE_SONG_SENDING+song);
	}

	public void setCancel(){
		syncStatus=CANCEL;
		obexClient.cancelSynciTune();
	}
	
	/**
	 *  This method is called when the device disconnects
	 */
	public void forceDismiss() {
		// While sending, the status becomes INTERRUPT so endTask shows no message; otherwise only
		// the selection dialog, if it was opened, is closed.
		if(isGoing){
			syncStatus=INTERRUPT;
			obexClient.cancelSynciTune();
		}else if(ituneDialog!=null)
			ShellHelper.safeAsyncCall(TAG, shell, new Runnable() {
				public void run() {
					ituneDialog.close();
				}
			});
	}
}
