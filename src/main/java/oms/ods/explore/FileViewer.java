package oms.ods.explore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.res.Res;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.OperationProgress;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Window that browses the phone's folders through a FileViewListener: one folder at a time in a
 * table, with up, refresh, pull (copy to the PC), push (copy to the phone) and delete. Transfers
 * run off the UI thread under a progress window whose cancel button cancels them. A file opened
 * with a double click is pulled into the default folder and opened with its program; when it is
 * changed there, the viewer offers to send it back.
 */
public class FileViewer {

	/**
	 * What the viewer asks of the phone.
	 */
	public interface FileViewListener {
		/**
		 * The children of a phone folder, never null.
		 */
		public FileStruct[] getFiles(FileStruct parent);

		/**
		 * Stops the transfer under way.
		 */
		public void cancel();

		/**
		 * Copies file into the local folder defPath (ending in a separator; null for the default
		 * one). Returns the local path, "" when cancelled, null on failure.
		 */
		public String pullFile(FileStruct file, String defPath,
				BaseObexClientImp.WorkListener workListener);

		/**
		 * Copies the local file into the folder file is or lies in.
		 */
		public boolean pushFile(FileStruct file, String localFileName,
				BaseObexClientImp.WorkListener workListener);

		public boolean deleteFile(FileStruct file);
	}

	private final FileViewListener mListener;
	private Shell mShell;
	private Table mTable;
	private Label mPathLabel;
	private Label mStatusLabel;
	private FileStruct mFolder = new FileStruct(null, "", true);
	private FileStruct[] mFiles = new FileStruct[0];
	private FileMonitor mMonitor;

	public FileViewer(FileViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the window over parent and returns when it is closed.
	 */
	public void open(Shell parent) {
		mShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		mShell.setText(LanguageManager.ShellTitle);
		mShell.setImage(Res.image("ods.ico"));
		mShell.setLayout(new GridLayout(1, false));

		ToolBar toolBar = new ToolBar(mShell, SWT.FLAT);
		addTool(toolBar, LanguageManager.toolParenttiptext, LanguageManager.toolParenttiptext, 0);
		addTool(toolBar, LanguageManager.toolRefreshtiptext, LanguageManager.toolRefreshtiptext, 1);
		addTool(toolBar, LanguageManager.Download, LanguageManager.toolPulltiptext, 2);
		addTool(toolBar, LanguageManager.Upload, LanguageManager.toolPushtiptext, 3);
		addTool(toolBar, LanguageManager.Delete, LanguageManager.toolDeletetiptext, 4);

		mPathLabel = new Label(mShell, SWT.NONE);
		mPathLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		mTable = new Table(mShell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		mTable.setHeaderVisible(true);
		mTable.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 560;
		data.heightHint = 320;
		mTable.setLayoutData(data);
		String[] titles = { LanguageManager.tableNametitle, LanguageManager.tableSizetitle,
				LanguageManager.tableTypetitle, LanguageManager.tableModifiedtitle };
		int[] widths = { 220, 90, 90, 140 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(mTable, i == 1 ? SWT.RIGHT : SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		mTable.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// A double click opens a folder, or a file with its program.
				FileStruct file = (FileStruct) e.item.getData();
				if (file.isDirectory()) {
					mFolder = file;
					refresh();
				} else {
					openFile(file);
				}
			}
		});

		mStatusLabel = new Label(mShell, SWT.NONE);
		mStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		mShell.pack();
		mShell.open();
		refresh();
		mMonitor = new FileMonitor(new FileMonitor.FileMonitorListener() {
			public void OnFileChanged(final String fileName, final FileStruct fs) {
				mShell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!mShell.isDisposed()) {
							sendBack(fileName, fs);
						}
					}
				});
			}
		});
		mMonitor.start();
		Display display = mShell.getDisplay();
		while (!mShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		mMonitor.stop();
	}

	private void addTool(ToolBar toolBar, String text, String tip, int code) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tip);
		item.setData(code);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action((Integer) e.widget.getData());
			}
		});
	}

	private void action(int code) {
		switch (code) {
		case 0:
			if (mFolder.getParentFile() != null) {
				mFolder = mFolder.getParentFile();
				refresh();
			}
			break;
		case 1:
			refresh();
			break;
		case 2:
			pull();
			break;
		case 3:
			push();
			break;
		case 4:
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the current folder again.
	 */
	private void refresh() {
		mFiles = mListener.getFiles(mFolder);
		mPathLabel.setText(LanguageManager.detailsContentsOftext + " " + mFolder.getAbsolutePath());
		mTable.removeAll();
		for (FileStruct file : mFiles) {
			TableItem item = new TableItem(mTable, SWT.NONE);
			item.setData(file);
			item.setText(new String[] {
					file.getName(),
					file.isDirectory() ? "" : (file.length() + 1023) / 1024 + " "
							+ LanguageManager.filesizeKB,
					file.isDirectory() ? LanguageManager.filetypeFolder
							: LanguageManager.TableItemfile,
					file.lastModified() == null ? "" : file.lastModified() });
		}
		mStatusLabel.setText(mFiles.length + " " + LanguageManager.detailsDirNumberOfObjectstext);
	}

	private List<FileStruct> selectedFiles(boolean withFolders) {
		List<FileStruct> files = new ArrayList<FileStruct>();
		for (TableItem item : mTable.getSelection()) {
			FileStruct file = (FileStruct) item.getData();
			if (withFolders || !file.isDirectory()) {
				files.add(file);
			}
		}
		return files;
	}

	private void pull() {
		final List<FileStruct> files = selectedFiles(false);
		if (files.isEmpty()) {
			return;
		}
		DirectoryDialog dialog = new DirectoryDialog(mShell);
		dialog.setText(LanguageManager.SelectFolder);
		String folder = dialog.open();
		if (folder == null) {
			return;
		}
		final String path = folder.endsWith(File.separator) ? folder : folder + File.separator;
		transfer(LanguageManager.progressDialog1, LanguageManager.errorDownloadFilemessage,
				new Transfer() {
					public boolean run(BaseObexClientImp.WorkListener workListener) {
						for (FileStruct file : files) {
							String localFile = mListener.pullFile(file, path, workListener);
							if (localFile == null || localFile.length() == 0) {
								return localFile != null;
							}
						}
						return true;
					}
				});
	}

	private void push() {
		FileDialog dialog = new FileDialog(mShell, SWT.OPEN);
		dialog.setText(LanguageManager.SelectFile);
		final String localFile = dialog.open();
		if (localFile == null) {
			return;
		}
		final FileStruct folder = mFolder;
		transfer(LanguageManager.progressDialog1, LanguageManager.SaveFileFailed, new Transfer() {
			public boolean run(BaseObexClientImp.WorkListener workListener) {
				return mListener.pushFile(folder, localFile, workListener);
			}
		});
	}

	private void delete() {
		final List<FileStruct> files = selectedFiles(true);
		if (files.isEmpty()) {
			return;
		}
		ODSMessageDialog confirm = new ODSMessageDialog(mShell, LanguageManager.ConfirmInfo, null,
				LanguageManager.DeteleConfirmInfo, MessageDialog.QUESTION, new String[] {
						LanguageManager.LABEL_OK, LanguageManager.progressDialogcancelButton }, 0);
		if (confirm.open() != 0) {
			return;
		}
		transfer(LanguageManager.progressDialog3, LanguageManager.DeleteFailInfo, new Transfer() {
			public boolean run(BaseObexClientImp.WorkListener workListener) {
				for (FileStruct file : files) {
					if (!mListener.deleteFile(file)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Pulls the file into the default folder, opens it with its program and watches it.
	 */
	private void openFile(final FileStruct file) {
		transfer(LanguageManager.progressDialog1, LanguageManager.errorDownloadFilemessage,
				new Transfer() {
					public boolean run(BaseObexClientImp.WorkListener workListener) {
						final String localFile = mListener.pullFile(file, null, workListener);
						if (localFile == null || localFile.length() == 0) {
							return localFile != null;
						}
						mShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (Program.launch(localFile)) {
									mMonitor.addToMonitor(file, localFile);
								} else if (!mShell.isDisposed()) {
									error(LanguageManager.errorFailedLaunchmessage);
								}
							}
						});
						return true;
					}
				});
	}

	/**
	 * Asks whether to send the changed local copy back over the phone's file; after sending it
	 * is watched from its new content, otherwise no longer.
	 */
	private void sendBack(final String localFile, final FileStruct file) {
		ODSMessageDialog ask = new ODSMessageDialog(mShell, LanguageManager.ConfirmInfo, null,
				LanguageManager.FileModifyQuery, MessageDialog.QUESTION, new String[] {
						LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
		if (ask.open() != 0) {
			mMonitor.fileChangeComplete(localFile);
			return;
		}
		transfer(LanguageManager.progressDialog1, LanguageManager.SaveFileFailed, new Transfer() {
			public boolean run(BaseObexClientImp.WorkListener workListener) {
				boolean done = mListener.pushFile(file, localFile, workListener);
				mMonitor.addToMonitor(file, localFile);
				return done;
			}
		});
	}

	private void error(String message) {
		new ODSMessageDialog(mShell, LanguageManager.ERROR, null, message, MessageDialog.ERROR,
				new String[] { LanguageManager.LABEL_OK }, 0).open();
	}

	private interface Transfer {
		/**
		 * Runs off the UI thread; false on failure.
		 */
		boolean run(BaseObexClientImp.WorkListener workListener);
	}

	/**
	 * Runs job on a worker thread under a progress window, then lists the folder again and shows
	 * failMessage if the job failed and was not cancelled.
	 */
	private void transfer(String title, final String failMessage, final Transfer job) {
		final OperationProgress progress = new OperationProgress(title);
		progress.createWidgets(mShell);
		progress.open();
		final BaseObexClientImp.WorkListener workListener = new BaseObexClientImp.WorkListener() {
			public void onWork(long position, long length, long readLength) {
				if (progress.isCancel()) {
					mListener.cancel();
				}
				progress.worked(length > 0 ? (int) (position * 100 / length) : 0);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				final boolean done = job.run(workListener);
				progress.opEnd();
				mShell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (mShell.isDisposed()) {
							return;
						}
						refresh();
						if (!done && !progress.isCancel()) {
							error(failMessage);
						}
					}
				});
			}
		}, "FileViewer").start();
	}
}
