/*
 * Drives a backup and restore session with a local service over an OBEX client. DoBackup()
 * connects, opens the backup wizard modally, and cleans up when it closes, while the wizard's
 * pages call the request methods below. Each list or status getter issues a named GET with an XML
 * type and returns the reply bytes, or null when the GET fails; the Do* and Cancel methods issue
 * PUTs. The DeviceInfOperator listener stays registered only while DoBackup runs, and onDisconnect
 * cancels any open wizard on the UI thread.
 */
package oms.ods.backup;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.obex.client.BaseObexClientImp;
import oms.util.ShellHelper;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * ObexClient备份包装类<br>
 * 增加Backup 和 Restore 功能<br>
 * 增加 向 DeviceInfOperator 注册的能力<br>
 */
public class ObexClientBackup extends BaseObexClientImp implements IDeviceInfListener {
	private static final String TAG = "ObexClientBackup";
	private static final byte[] MIME = "application/zip".getBytes();
	private static final byte[] TARGET = "21415b70-2437-4a72-96f0-15350325f4c0".getBytes();
	private static final String TYPE = "text/xml";
	private Shell mShell;
	private BackupWizard mWizard;

	public ObexClientBackup(Shell shell) {
		// The TARGET and MIME bytes go to the base client; the shell is kept as the dialog parent
		// and for async UI calls.
		super(TARGET, MIME);
		mShell = shell;
	}

	public void DoBackup() {
		// Registered before connecting so onDisconnect can reach the wizard; the finally block
		// unregisters it on every exit, including a failed connect.
		DeviceInfOperator.instance().registerListener(0, this);
		try {
			// On a failed connect no wizard is shown, but the finally block still runs.
			if (!connect("127.0.0.1", 3650))
				return;
			mWizard = new BackupWizard();
			WizardDialog dlg = new UpdateWizardDialog(mShell, mWizard);
			// Pages reach the client through Backuper and the dialog through curDlg, so both are
			// set before the dialog is created and opened.
			mWizard.Backuper = this;
			mWizard.curDlg = dlg;
			dlg.addPageChangedListener(mWizard);
			dlg.addPageChangingListener(mWizard);
			dlg.create();
			// A JFace dialog blocks on open by default, so the finally block runs only after the
			// wizard closes.
			dlg.open();
		} finally {
			DeviceInfOperator.instance().unregisterListener(this);
			// Disconnecting on its own thread keeps the UI thread from waiting on it after the
			// dialog closes.
			if (isConnected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ObexClientBackup.this.disconnect();
					}
				}).start();
			}
		}
	}

	public byte[] getBackupList() {
		byte[] ret = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The reply is buffered in memory and returned only if sendGet reports success; otherwise
		// null.
		if (sendGet("backup_list", TYPE, output)) {
			ret = output.toByteArray();
		}
		return ret;
	}

	public byte[] getRestoreList() {
		byte[] ret = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (sendGet("restore_list", TYPE, output)) {
			ret = output.toByteArray();
		}
		return ret;
	}

	public boolean DoBackup(byte[] xmlData, WorkListener listener) {
		ByteArrayInputStream input = new ByteArrayInputStream(xmlData);
		// The XML is sent as the PUT body, and the listener is passed along for progress
		// callbacks; the PUT's result is returned.
		return sendPut("do_backup", TYPE, input, listener);
	}

	public boolean DoRestore(byte[] xmlData, WorkListener listener) {
		ByteArrayInputStream input = new ByteArrayInputStream(xmlData);
		return sendPut("do_restore", TYPE, input, listener);
	}

	public byte[] GetBackupStatus() {

		try {
			// Each status poll waits 500 ms before its GET, which paces a caller polling in a
			// loop; an interrupt is only printed and the request still goes out.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] ret = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (sendGet("backup_status", TYPE, output)) {
			ret = output.toByteArray();
		}
		return ret;
	}

	public byte[] GetRestoreStatus() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] ret = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (sendGet("restore_status", TYPE, output)) {
			ret = output.toByteArray();
		}
		return ret;
	}

	public byte[] GetCancelStatus() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] ret = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (sendGet("cancel_status", TYPE, output)) {
			ret = output.toByteArray();
		}
		return ret;

	}

	public boolean CancelBackup() {
		// Sends a fixed text body under this request name, with no progress listener.
		return sendPut("cencel_backup", TYPE, "Cancel Now".getBytes());
	}

	public boolean GetBackupFile(String name, WorkListener workListener) {
		FileOutputStream output = null;
		// 获取备份文件
		try {
			File f = new File(name);
			// Creates the parent folders first so the stream can open inside a new directory; a
			// bare file name has no parent and skips this.
			File parent = f.getParentFile();
			if (parent != null)
				parent.mkdirs();
			output = new FileOutputStream(name);
			// The stream is closed in finally after the GET returns, and a close failure replaces
			// the GET's result with false.
			return sendGet("do_getfile", TYPE, output, workListener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Reached when the output file could not be opened.
		return false;
	}

	public boolean DoUploadFile(String fileName, WorkListener workListener) {
		// 上传备份文件
		FileInputStream input = null;
		try {
			input = new FileInputStream(fileName);
			// The content type here is "zip", not TYPE; the file stream is closed in finally
			// whatever the PUT returns.
			return sendPut("do_putfile", "zip", input, workListener);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, e);
				}
			}
		}
		return false;
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnect() {
		// Runs only when a wizard exists, and posts forceCancel through ShellHelper.safeAsyncCall
		// with the shell instead of calling it directly.
		if (mWizard != null) {
			ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {

				@Override
				public void run() {
					mWizard.forceCancel();
				}
			});
		}
	}

	@Override
	public void onGetDevInf(DevInfData devInfData) {
	}

	@Override
	public void onMessage(List<PhoneMessage> msg) {
	}
}
