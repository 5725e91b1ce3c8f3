/*
 * Runs a sync of one or more sources: it asks the user for a target and mode, then syncs each
 * source path in turn on a background thread. sync opens SyncDeviceSelectDialog and passes the
 * chosen type and mode to syncSpecific. syncSpecific builds one SyncProgressListener, which serves
 * as the shared progress window, cancel flag and operator holder for every path. For each path it
 * creates a fresh ISyncOperator and runs it. At the end it reports the collected SyncEndResult
 * list to the caller's ISyncOperatorListener and closes the progress window.
 */
package oms.ods.ui;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.plugin.outlook.OutlookSync;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.ObexClientSyncMLServer;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.TagStatus;

import org.eclipse.swt.widgets.Shell;
import org.xmlpull.v1.XmlPullParserException;

public class SyncOperationUI {
    protected static final String TAG = "SyncOperationUI";

    public static final int SYNC_TYPE_DEVICE = 1;

    public static final int SYNC_TYPE_OUTLOOK = 2;

    public static final int SYNC_TYPE_DEVICE_WITH_OUTLOOK = 4;

    private int mSyncType;

    public SyncOperationUI(int syncType) {
        this.mSyncType = syncType;
    }

    /**
     * Enterance of sync, this method drive the whole ui process of syncing
     * including select device/source widow, doing the sync, and show the sync process window.
     * 
     * @param shell
     * @param sources
     *            selected sync sources
     * @param listener
     */
    public void sync(Shell shell, final String[] sources, final ISyncOperatorListener listener) {
        SyncDeviceSelectDialog deviceDlg = new SyncDeviceSelectDialog(shell, mSyncType);
        int clickedId = deviceDlg.open();

        // Dialog button index 1, or the dialog's isSelectModeCancel flag, ends the call without
        // syncing and without calling the listener.
        if (clickedId == 1 || deviceDlg.isSelectModeCancel) {
            return; // canceled
        }
        int selectedType = deviceDlg.syncDevice;
        int selectMode = deviceDlg.syncMode;
        syncSpecific(shell, sources, listener, selectedType, selectMode);
    }

    /**
     * Skips the selection dialog. selectedType must be one of the three SYNC_TYPE codes, and
     * selectMode is passed unchanged to every operator's sync call.
     */
    public void syncSpecific(Shell shell, final String[] sources, final ISyncOperatorListener listener, final int selectedType, final int selectMode) {
        // Built on the calling thread because its constructor creates and opens SWT widgets. The
        // constructor throws IllegalArgumentException for any other type before the worker starts,
        // so the worker's default branch is not reached for a type that got this far.
        final SyncProgressListener syncListener = new SyncProgressListener(selectedType, shell, sources);

        // create a thread to sync
        new Thread(new Runnable() {

            public void run() {
                // Holds one result per path that finished without an exception, including the
                // result that stopped the loop. With an empty sources array it stays empty, and
                // the listener is still told the sync ended.
                List<SyncEndResult> results = new ArrayList<SyncEndResult>();
                for (String path : sources) {
                    ISyncOperator mSyncOperator = null;
                    switch (selectedType) {
                    case SYNC_TYPE_DEVICE:
                        mSyncOperator = new ObexClientSyncMLServer(1, syncListener);
                        break;
                    case SYNC_TYPE_OUTLOOK:
                        mSyncOperator = new OutlookSync(syncListener);
                        break;
                    case SYNC_TYPE_DEVICE_WITH_OUTLOOK:
                        mSyncOperator = new ObexClientSyncMLServer(2, syncListener);
                        break;
                    default:
                        throw new RuntimeException("Wrong sync type");
                    }
                    syncListener.setSyncType(selectedType, path);
                    try {
                        // The operator is registered before sync starts so the dialog's Cancel
                        // button calls cancel on the operator that is currently running.
                        syncListener.setSyncOperator(mSyncOperator);
                        SyncEndResult result = mSyncOperator.sync(path, selectMode);
                        results.add(result);
                        // A nonzero result or a user cancel skips the remaining paths. For
                        // example, three paths where the second returns 2 give a two-entry list,
                        // and the third path is never synced.
                        if (result.result != 0 || syncListener.canceledSync()) {
                            break;
                        }
                    } catch (IOException | RuntimeException e) {
                        // A runtime fault, such as a path with no data store, also ends the loop.
                        e.printStackTrace();
                        break;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        break;
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        break;
                    } catch (SyncServerStatusException e) {
                        e.printStackTrace();
                        // May show a phone-busy message before the loop stops.
                        handleStatusException(shell, e.getStatus(), selectMode, path);
                        break;
                    }
                    // the next sync source. Let's reset it
                    try {
                        // The one-second pause lets the end-of-source text stay visible before
                        // reset clears the labels and bar for the next path.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    OdsLog.d(TAG, "start to reset the progress dialog : " + System.currentTimeMillis());
                    syncListener.reset();
                }
                // The caller is notified first, then the window is closed through the UI thread.
                listener.syncEnd(syncListener.canceledSync(), selectedType, results);
                OdsLog.d(TAG, "start to close the progress dialog" + System.currentTimeMillis());
                syncListener.syncEnd();
            }
        }).start();
    }
    
    /**
     * Only a status of 417 on an Alert or Sync command produces a dialog, and any other status is
     * ignored. The dialog is posted with asyncExec because this runs on the sync worker thread,
     * not the SWT UI thread.
     */
    private static void handleStatusException(Shell shell, TagStatus status, int syncType, String syncPath) {
        if (("Alert".equals(status.getCmd()) || "Sync".equals(status.getCmd())) && status.getStatus() == 417) {
            shell.getDisplay().asyncExec(new Runnable() {

                public void run() {
                    ODSMessageDialog dlg = new ODSMessageDialog(shell, LanguageManager.ERROR, null, LanguageManager.PHONE_BUSY, 1, new String[]{LanguageManager.LABEL_OK}, 0);
                    dlg.open();
                }
                
            });
        }
    }

}
