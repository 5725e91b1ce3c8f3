package oms.ods.itune;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.swt.widgets.Shell;

public class ObexClientITune extends BaseObexClientImp implements
		IDeviceInfListener {
	private static final String TAG = "ObexClientITune";
	private static final byte[] MIME = "application/zip".getBytes();
	private static final byte[] TARGET = "Music-UUID".getBytes();
	private static final String TYPE = "iTune";

	// main shell
	private Shell mShell = null;

	// the iTune manager
	private ITuneSyncManager ituneManager = null;

	// constructor
	public ObexClientITune(Shell shell) {
		super(TARGET, MIME);
		mShell = shell;
		// The manager keeps a reference back to this client, which it uses for sending, cancelling
		// and finishing.
		ituneManager = new ITuneSyncManager(mShell, this);
	}

	/**
	 * start to sync the music(playlist) of iTune to mobile phone
	 */
	public void startSynciTune() {
		if (!connect("127.0.0.1", 3650)) {
			OdsLog.d(TAG, "Can not connect the phone");
			return;
		}
		
		DeviceInfOperator.instance().registerListener(this);
		// iTuneExisted also parses the playlists the dialog will show, so it must run before
		// openiTuneDialog.
		if (!ituneManager.iTuneExisted()) {
			OdsLog.d(TAG, "Can not find the iTune, parser the iTune Playlist Error");
			ODSMessageDialog omd = new ODSMessageDialog(mShell,
					LanguageManager.SYNC_ITUNE, null,
					LanguageManager.NO_ITUNE_IN_PC, 1,
					new String[] { LanguageManager.LABEL_OK }, 0);
			omd.open();
			// Unregistered as finish() would do, since no sync follows on this path.
			DeviceInfOperator.instance().unregisterListener(this);
			disconnect();
			return;
		}
		OdsLog.d(TAG, "open the iTune dialog");
		ituneManager.openiTuneDialog();
	}

	public void cancelSynciTune() {
		setInterupt();
	}

	public boolean sendPlayList_1(String path, Vector<String> playlistName) {
		FileInputStream fis = null;
		boolean ret = false;

		StringBuilder buffer = new StringBuilder();
		// Every name is followed by ':', so ["Rock", "Pop"] becomes "Rock:Pop:" and an empty
		// vector gives an empty string.
		for (String name : playlistName) {
			buffer.append(name).append(":");
		}

		// The song name is the text after the last '/', shown as the progress subtask before the
		// upload starts.
		int index = path.lastIndexOf("/");
		String songName = path.substring(index + 1);
		String listNames = buffer.toString();
		String encode_path = null;
		String encode_name = null;
		ituneManager.setSubtaskName(songName);
		try {
			// Both the path and the joined names are URL-encoded as UTF-8 before being handed to
			// sendPut.
			encode_path = URLEncoder.encode(path, "UTF-8");
			encode_name = URLEncoder.encode(listNames, "UTF-8");

			fis = new FileInputStream(path);
			ret = sendPut(encode_path, encode_name, fis,
					new WorkListener() {
						public void onWork(long current, long total,
								long advanced) {
							// Only the bytes sent for this file are passed on; the manager adds
							// the total of the earlier files.
							ituneManager.setProcess(current);
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			// On a missing file or encoding error ret stays false; the stream is closed whether or
			// not the upload worked.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}
		return ret;
	}

	/**
	 * do some end task: disconnect with the device, write a log and
	 * unregister the itune listener
	 */
	public void finish() {
		disconnect();
		OdsLog.d(TAG, "unregister the itune listener");
		DeviceInfOperator.instance().unregisterListener(ObexClientITune.this);
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnect() {
		if (ituneManager != null) {
			ituneManager.forceDismiss();
		}
	}

	@Override
	public void onGetDevInf(DevInfData devInfData) {

	}

	@Override
	public void onMessage(List<PhoneMessage> msg) {

	}
}
