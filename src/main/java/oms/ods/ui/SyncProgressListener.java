/*
 * Provides the modal progress window for a sync and receives the sync engine's IServerSyncListener
 * callbacks. The constructor builds and opens the window on the UI thread and picks the phase-name
 * table for the target type. After that, SyncOperationUI's worker thread drives it: setSyncType
 * and setSyncOperator before each source, engine callbacks during the sync, reset between sources,
 * and syncEnd to close the window. Every widget update is wrapped in asyncExec, so callbacks may
 * arrive from any thread. Counters and the cancel flag live in fields shared between the worker
 * and the Cancel button. The static name helpers turn a source path into a display label, using
 * database lookups for message and email folders.
 */
package oms.ods.ui;

import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.syncml.db.MessageTables;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SyncProgressListener implements IServerSyncListener {
    
  // message
    private int mLocalNumberOfChange;

    /**
     * Number of sendToClient calls since the last reset.
     */
    private int mLocalCount;

    /**
     * The delete-all fields follow the same pattern: the total comes from setDeleteAllCount and
     * the counter from deletedOneItemOfAll.
     */
    private int mTotalDeleteAllCount;

    private int mDeleteAllCount;

    /**
     * The four received counters are raised by handlePhone, one per operation kind, and all are
     * cleared by reset.
     */
    private int mReceivedAdded;

    private int mReceivedModified;

    private int mReceivedDeleted;

    private int mReceivedMerged;

    // progress 
    private int mPhaseValue[] = new int[] { 0,

    10,

    20,

    40,

    70,

    90,

    90

    };
    /**
     * Points to one of the three static tables below, chosen by the constructor. Each table has
     * six entries, matching phases 1 to 6.
     */
    private final String[] mPhaseTextId;

    private static final String[] mPhonePhaseTextId = { LanguageManager.SYNC_PHASE_DATA_CONNECTION,

            LanguageManager.SYNC_PHASE_INITIALIZATION,

            LanguageManager.SYNC_PHASE_DEVICE_PREPARE,

            LanguageManager.SYNC_PHASE_SYNC_PHONE_TO_SERVER,

            LanguageManager.SYNC_PHASE_SYNC_SERVER_TO_PHONE,

            LanguageManager.SYNC_PHASE_MAP_TO_SERVER

    };

    private static final String[] mOutlookPhaseTextId = {

    LanguageManager.SYNC_PHASE_DATA_CONNECTION,

    LanguageManager.SYNC_PHASE_INITIALIZATION,

    LanguageManager.SYNC_PHASE_OUTLOOK_PREPARE,

    LanguageManager.SYNC_PHASE_OUTLOOK_TO_SERVER,

    LanguageManager.SYNC_PHASE_SERVER_TO_OUTLOOK,

    LanguageManager.SYNC_PHASE_MAP_TO_SERVER

    };

    private static final String[] mOutlookServerPhaseTextId = {

    LanguageManager.SYNC_PHASE_DATA_CONNECTION,

    LanguageManager.SYNC_PHASE_INITIALIZATION,

    LanguageManager.SYNC_PHASE_PHONE_PREPARE,

    LanguageManager.SYNC_PHASE_PHONE_TO_OUTLOOK,

    LanguageManager.SYNC_PHASE_OUTLOOK_TO_PHONE,

    LanguageManager.SYNC_PHASE_MAP

    };

    protected static final String TAG = "SyncProgressListener";


    private ISyncOperator mSyncOperator;

    /**
     * Set only by the Cancel button. It is never cleared, so once set it stays true for every
     * later source in the same run.
     */
    private boolean mCancelSync;

    private ProgressBar mSyncProgressBar;

    private Label mMssageLable;

    private Label mTasksLable;

    private Button mCancelButton;

    private Shell shell;
    
    private Shell mainShell;
    
    private String[] syncSources;
    
    /**
     * create the window
     * 
     * @param parent
     */
    private void createWidgets(Shell parent) {
        // shell
        shell = new Shell(parent, SWT.TITLE | SWT.BORDER
                | SWT.APPLICATION_MODAL);

        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 3;
        formLayout.marginHeight = 3;
        formLayout.spacing = 7;
        
        shell.setLayout(formLayout);

        shell.setLayout(formLayout);
        // progress bar
        mSyncProgressBar = new ProgressBar(shell, SWT.NONE);
        
        // Form layout stacks the bar, task label and message label from the top, each spanning the
        // full width. The Cancel button is pinned to the bottom-right corner.
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        mSyncProgressBar.setLayoutData(data);
        
        // tasks label
        mTasksLable = new Label(shell, SWT.NONE);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(mSyncProgressBar, 0, SWT.DEFAULT);
        mTasksLable.setLayoutData(data);
        
        // message label
        mMssageLable = new Label(shell, SWT.NONE);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(mTasksLable, 0, SWT.DEFAULT);
        mMssageLable.setLayoutData(data);
        
        // cancel button
        mCancelButton = new Button(shell, SWT.PUSH);
        mCancelButton.setText(LanguageManager.SyncProgressListener_CANCEL);
        data = new FormData(); 
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        mCancelButton.setLayoutData(data);
        
        // Both plain and default selection of the button cancel the sync.
        mCancelButton.addSelectionListener(new SelectionListener() {
            
            public void widgetSelected(SelectionEvent e) {
                cancelSync();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                cancelSync();
            }
        });
        shell.setSize(350, 142);
        Rectangle bounds = shell.getDisplay().getBounds();
        Rectangle rect = shell.getBounds();
        // Centres the 350 by 142 window on the display. On a 1920 by 1080 display at 0,0 this
        // gives x = (1920 - 350) / 2 = 785 and y = (1080 - 142) / 2 = 469.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);
        
        shell.open();
    }
    
    private void cancelSync() {
        // The flag is set before the operator is asked to stop. The worker checks canceledSync
        // after each source, and endSync reads the flag to relabel an error result.
        mCancelSync = true;
        mSyncOperator.cancel();
    }
    
    public boolean canceledSync() {
        return mCancelSync;
    }
    
    /**
     * @param clientType
     * @param parent
     * @param paths
     */
    public SyncProgressListener(int clientType, Shell parent, String[] paths) {
        // Widgets are created before the type switch, so the window is already open even when an
        // unknown type makes the constructor throw.
        mainShell = parent;
        syncSources = paths;
        createWidgets(parent);
        switch (clientType) {
        case SyncOperationUI.SYNC_TYPE_DEVICE:
            mPhaseTextId = mPhonePhaseTextId;
            break;
        case SyncOperationUI.SYNC_TYPE_OUTLOOK:
            mPhaseTextId = mOutlookPhaseTextId;
            break;
        case SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK:
            mPhaseTextId = mOutlookServerPhaseTextId;
            break;
        default:
            throw new IllegalArgumentException("wrong sync type!");
        }
    }

    /**
     * reset to the default progress
     */
    public void reset() {
        mLocalNumberOfChange = 0;
        mLocalCount = 0;
        mTotalDeleteAllCount = 0;
        mDeleteAllCount = 0;
        mReceivedAdded = 0;
        mReceivedModified = 0;
        mReceivedDeleted = 0;
        mReceivedMerged = 0;
        setTaskName("");
        sendSyncMsg("");
        worked(0);
        OdsLog.d(TAG, "the progress dialog has been reset");
    }
    
    /**
     * The three setters post their update to the UI thread and return at once. Updates queued from
     * one thread run in the order they were posted.
     */
    private void setTaskName(final String text) {
        shell.getDisplay().asyncExec(new Runnable() {
            
            public void run() {
                mTasksLable.setText(text);
            }
        });
    }
    
    private void sendSyncMsg(final String text) {
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                mMssageLable.setText(text);
            }
        });
    }
    
    private void worked(final int progress) {
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                mSyncProgressBar.setSelection(progress);
            }
        });
    }


    /**
     * Maps result 0 to success, 1 to user interrupt and 2 to error. A 2 after the user pressed
     * Cancel is reported as interrupted. Other values leave the message unchanged, but every value
     * fills the bar to 100.
     */
    public void endSync(int result) {
        switch (result) {
        case 0:
            sendSyncMsg(LanguageManager.SYNC_RESULT_SUCCESSFULLY);
            break;
        case 1:
            sendSyncMsg(LanguageManager.SYNC_RESULT_USER_INTERRUT);
            break;
        case 2:
            if (mCancelSync) { // a manual cancel is reported as interrupted
                sendSyncMsg(LanguageManager.SYNC_RESULT_USER_INTERRUT);
                break;
            }
            sendSyncMsg(LanguageManager.SYNC_RESULT_ERROR);
            break;
        default:
            break;
        }
        worked(100);
    }
    
    public void pleaseWaiting() {
    }


    public void checkingLocalData() {
        sendSyncMsg(LanguageManager.SYNC_CHECKING_LOCAL_DATA);
    }

    public void sendToClient(int cmd) {
        // The counter goes up before it is shown, so the first item sent displays as 1.
        mLocalCount++;
        showTatalProgressMsg(LanguageManager.SyncProgressListener_SEND, mLocalNumberOfChange, mLocalCount);
    }

    public void handlePhone(int opt) {
        // opt 0 to 3 counts an add, modify, delete or merge received and shows that kind's running
        // count, for example "modify 2" on the second modify. Any other opt clears the message
        // line, because msg stays empty.
        StringBuilder msg = new StringBuilder();
        switch (opt) {
        case 0:
            mReceivedAdded++;
            msg.append(LanguageManager.SyncProgressListener_ADD).append(" ").append(mReceivedAdded);
            break;
        case 1:
            mReceivedModified++;
            msg.append(LanguageManager.SyncProgressListener_MODIFY).append(" ").append(mReceivedModified);
            break;
        case 2:
            mReceivedDeleted++;
            msg.append(LanguageManager.SyncProgressListener_DELETE).append(" ").append(mReceivedDeleted);
            break;
        case 3:
            mReceivedMerged++;
            msg.append(LanguageManager.SyncProgressListener_MERGE).append(" ").append(mReceivedMerged);
        }
        sendSyncMsg(msg.toString());
    }

    public void setLocalNoc(int n) {
        mLocalNumberOfChange = n;
    }

    public void setPhoneNoc(int n) {
    }

    public void setPhase(int phase) {
        // phase == 0 we ignore it now
        if (phase == 0) return;
        
        // get the progress value
        setTaskName(mPhaseTextId[phase - 1]);
        worked(mPhaseValue[phase - 1]);
    }

    public void deletedOneItemOfAll() {
        mDeleteAllCount++;
        showTatalProgressMsg(LanguageManager.SyncProgressListener_DELETE, mTotalDeleteAllCount, mDeleteAllCount);
    }

    public void setDeleteAllCount(int count) {
        mTotalDeleteAllCount = count;
    }

    public void setCurrentServerSize(int size) {
    }
    
    /**
     * Shows the label and the running count, for example "delete 3". It does not show the total
     * passed in.
     */
    private void showTatalProgressMsg(String string, int total, int progress) {
        StringBuilder msg = new StringBuilder();
        msg.append(string).append(" ").append(progress);
        sendSyncMsg(msg.toString());
    }

    public void setSyncOperator(ISyncOperator syncOperator) {
        mSyncOperator = syncOperator;
    }

    /**
     * Closes the window on the UI thread. It is the last call the worker makes in a run.
     */
    public void syncEnd() {
        shell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                OdsLog.d(TAG, "prepare to close this precess dialog " + System.currentTimeMillis());
                shell.close();
                OdsLog.d(TAG, "the precess dialog has been closed. " + System.currentTimeMillis());
            }
        });
    }
    
    /**
     * get the name of sync source by the sync path
     * @param path
     * @return
     */
    public static String getSyncSourceName(String path) {
        if ("./contacts".equals(path)) {
            return LanguageManager.SyncProgressListener_CONTACTS;
        } else if ("./tasks".equals(path)) {
            return LanguageManager.SyncProgressListener_TASKS;
        } else if (path.startsWith("./sms")) {
            return getSyncSourceNameByPath(LanguageManager.SyncProgressListener_SMS, path);
        } else if ("./event".equals(path)) {
            return LanguageManager.SyncProgressListener_CALENDAR;
        } else if (path.startsWith("./mms")) {
            return getSyncSourceNameByPath(LanguageManager.SyncProgressListener_MMS, path);
        } else if ("./msg_folders".equals(path)) {
            return LanguageManager.SyncProgressListener_MESSAGING_FOLDERS;
        } else if (path.startsWith("./email_account")) {
            return LanguageManager.SyncProgressListener_EMAIL_ACCOUNTS;
        } else if (path.startsWith("./email_folder")) {
            return LanguageManager.SyncProgressListener_EMAIL_FOLDERS;
        } else if (path.startsWith("./email")) {
          return getEMailSyncSourceNameByPath(LanguageManager.SyncProgressListener_EMAIL, path);
        } else if ("./bookmark".equals(path)) {
            return LanguageManager.SyncProgressListener_BOOKMARK;
        } else if ("./notes".equals(path)) {
            return LanguageManager.SyncProgressListener_NOTES;
        } else {
            return LanguageManager.SyncProgressListener_UNKNOWN;
        }
    }
    
    /**
     * for email
     * 
     * @param string
     * @param path
     * @return
     */
    private static String getEMailSyncSourceNameByPath(String string, String path) {
      int account = 0;
      int folder = 0;
      String ret = null;
      if (!StringUtil.isNullOrEmpty(path)) {
          // The last two path segments are taken as account and folder ids: "./email/5/12" gives
          // aid "5" and fid "12". The account's server id is looked up first because the folder
          // lookup needs it.
          String[] strs = path.split("/");
          String aid = strs[strs.length - 2];
          String fid = strs[strs.length - 1];
          
          if (StringUtil.isNullOrEmpty(aid)) {
              // An empty account or folder segment returns the raw path as the name.
              return path;
          } else {
            try {
              account = EmailTables.Folder.getAccountServerId(aid, DatabaseOperator.instance().getConn(), DeviceInfOperator.instance().getDevInfData().getSN());
            } catch (SQLException e) {
              e.printStackTrace();
              return string;
            }
          }
          
          if (StringUtil.isNullOrEmpty(fid)) {
              return path;
          } else {
              try {
                folder = EmailTables.Folder.getFolderServerId(Integer.toString(account), fid, DatabaseOperator.instance().getConn(), DeviceInfOperator.instance().getDevInfData().getSN());
            } catch (SQLException e) {
                e.printStackTrace();
                return string;
            }
          }
      }
      // When the path is null or empty, account and folder stay 0 and these lookups run with 0, 0.
      String folderName = null;
      try {
        int type = EmailTables.Folder.getTypeById(account, folder, DatabaseOperator.instance().getConn());
        // Types 1 to 5 use fixed localized names for inbox, sent, draft, outbox and trash. Any
        // other type reads the folder's own name from the database.
        switch (type) {
        case 1:
          folderName = LanguageManager.EMAIL_FOLDER_INBOX;
          break;
        case 2:
          folderName = LanguageManager.EMAIL_FOLDER_SENT;
          break;
        case 3:
          folderName = LanguageManager.EMAIL_FOLDER_DRAFT;
          break;
        case 4:
          folderName = LanguageManager.EMAIL_FOLDER_OUTBOX;
          break;
        case 5:
          folderName = LanguageManager.EMAIL_FOLDER_TRASH;
          break;
        default:
          folderName = EmailTables.Folder.getFolderNameById(account, folder, DatabaseOperator.instance().getConn());
          break;
        }
        // The result is the label, a space, then the account name and folder name joined by "/"
        // inside the bracket constants, and a trailing space.
        ret = string
            + " " + LanguageManager.LEFT_BRACKET + EmailTables.Account.getAccountNameById(account, DatabaseOperator.instance().getConn()) + "/" + folderName + LanguageManager.RIGHT_BRACKET + " ";
      } catch (SQLException e) {
        e.printStackTrace();
        ret = string;
      }
      // The plain source label if any lookup in the naming block threw SQLException.
      return ret;
    }
    
    /**
     * omit the root folder because when this method was invoked, the root folder maybe has been deleted
     */
    private static String getSyncSourceNameByPath(String string, String path) {
        String folderName = null;
        if (path != null && !path.isEmpty()) {
            
            // The last segment must parse as an integer client folder id: "./sms/7" looks up
            // folder 7. A non-numeric id or a failed query leaves folderName null and returns the
            // bare label.
            String[] strs = path.split("/");
            String id = strs[strs.length - 1];
            if (id != null && !id.isEmpty()) {
                try {
                    folderName = MessageTables.Folder.getFolderNameByClientId(DeviceInfOperator.instance().getDevInfData().getSN(), Integer.parseInt(id), DatabaseOperator.instance().getConn());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(folderName)) {
            return string;
        }
        // Unlike the email form, there is no space before the bracket.
        return string + LanguageManager.LEFT_BRACKET + folderName + LanguageManager.RIGHT_BRACKET;
    }

    public void setSyncType(int deviceType, String path) {
        StringBuilder title = new StringBuilder();
        // The title is "sync", the source name, then a type-specific "between X and Y" phrase. An
        // unknown type gets no phrase. The source name may query the database, so it is built here
        // on the caller's thread, and only the finished string is posted.
        title.append(LanguageManager.SyncProgressListener_SYNC).append(" ").append(getSyncSourceName(path));
        switch (deviceType) {
        case SyncOperationUI.SYNC_TYPE_DEVICE:
            title.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_ODS_AND_PHONE);
            break;
        case SyncOperationUI.SYNC_TYPE_OUTLOOK:
            title.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_ODS_AND_OUTLOOK);
            break;
        case SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK:
            title.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_OUTLOOK_AND_PHONE);
            break;
        }
        final String show = title.toString();

        shell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                shell.setText(show);
            }
        });
    }

}
