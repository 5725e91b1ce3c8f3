/*
 * Starts the desktop application. A switch on Res.themeStyle picks the layout, resource folder and
 * all GlobalSettings values, and then the data path, the main shell, Res and MainFrame are set up
 * in that order. A splash window runs device, language, logging and OdsStatus setup, then
 * initializes the UI on the display thread and closes. Closing the main shell runs device teardown
 * behind a progress dialog, and the SWT event loop runs until the shell is disposed, after which
 * the process exits.
 */
package oms.ods;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.StorePath;
import oms.ods.ui.CstmProgressDlg;
import oms.ods.ui.DevicesManager;
import oms.ods.ui.MainFrame;
import oms.ods.ui.MyShell;
import oms.ods.ui.SplashWindow;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.layout.cmcc.CmccMainFrameLayout;
import oms.ods.ui.layout.dell.DellMainFrameLayout;
import oms.ods.ui.preferences.PreferenceOperator;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Main{
	
	public static void main(final String[] args) {

		MainFrameLayout layout;
		String resPath;
		// Only theme 1 gets DellMainFrameLayout, the res_dell folder and the wider flag set; every
		// other value falls to default, with CmccMainFrameLayout and res/drawable/.
		switch(Res.themeStyle){
		case 1:
			layout = new DellMainFrameLayout();
			resPath = "res_dell/drawable/";

			GlobalSettings.setNameOrder(GlobalSettings.NAME_ORDER_FIRST_NAME_FIRST);
			GlobalSettings.setHasBlockName(false);
			GlobalSettings.setFontStyle(GlobalSettings.FONT_DELL);
			GlobalSettings.setImportOldData(false);
			GlobalSettings.setStorePath("Dell PC Suite 2.0");
			GlobalSettings.setCHSupport(true);
			GlobalSettings.setENSupport(true);
			GlobalSettings.setFRSupport(true);
			GlobalSettings.setSPSupport(true);
			GlobalSettings.setPTSupport(true);
			GlobalSettings.setSupportiTune(true);
			GlobalSettings.setSupportFileExplore(true);
			GlobalSettings.setSupport_oneway_from_client(false);
			GlobalSettings.setSupport_oneway_from_server(false);
			GlobalSettings.setvTodoEncoding(true);
	                GlobalSettings.setNoteSupportTitle(true);

			break;
			default:
		    layout = new CmccMainFrameLayout();
		    resPath = "res/drawable/";
		    
		    GlobalSettings.setNameOrder(GlobalSettings.NAME_ORDER_LAST_NAME_FIRST);
		    GlobalSettings.setHasBlockName(true);
		    GlobalSettings.setFontStyle(GlobalSettings.FONT_CMCC);
		    GlobalSettings.setImportOldData(false);
		    GlobalSettings.setStorePath("ODS 2.0");
		    GlobalSettings.setCHSupport(true);
		    GlobalSettings.setENSupport(true);
		    GlobalSettings.setFRSupport(false);
		    GlobalSettings.setSPSupport(false);
		    GlobalSettings.setPTSupport(false);
		    GlobalSettings.setSupportiTune(false);
		    GlobalSettings.setSupportFileExplore(false);
		    GlobalSettings.setSupport_oneway_from_client(true);
		    GlobalSettings.setSupport_oneway_from_server(true);
		    GlobalSettings.setvTodoEncoding(true);
		    GlobalSettings.setNoteSupportTitle(false);
		        break;
		}
    
    
		// The whole matching argument is kept with its prefix, e.g. "data_path=/tmp/d" is passed
		// on as is; with no match the path is null.
		String data_path = getDataPath(args);
		StorePath.setUserDataPath(data_path);
		Display display = Display.getDefault();
		Shell shell = new MyShell(display, 3312);

		// Res is initialized before MainFrame is built, from the install path plus the theme's
		// resource folder, e.g. OdsUtil.getOdsPath() + "res/drawable/".
		Res.initial(shell.getDisplay(), OdsUtil.getOdsPath()+resPath);
        
		final MainFrame ui = new MainFrame(layout, shell, args); 

		final SplashWindow sw = new SplashWindow(new Shell(), 0);
		
		// Widget updates in this task are posted with asyncExec, which queues them to run on the
		// display's UI thread.
		sw.open(new Runnable(){
			public void run() {

				DevicesManager.Init(true);
                
				sw.getParent().getDisplay().asyncExec(new Runnable(){
					public void run(){
                            sw.setProgress(60);
					}
				});
        	   
				PreferenceStore preferenceStore = PreferenceOperator.getInstance().getPreferenceStore();
				GlobalSettings.setLanguage(preferenceStore.getString("default.Language"));
				// OdsLog.init resets the logging setup and redirects System.out and System.err, so
				// output written before this call goes through the default logging configuration.
				OdsLog.init(OdsLog.Debug);
				OdsStatus.checkOutlook();

            	// ui.Init and the closing of the splash shell are queued only after devices,
            	// language and logging are set up above.
            	sw.getParent().getDisplay().asyncExec(new Runnable(){
                        public void run(){
							ui.Init();
                            sw.setProgress(100);
                            sw.getParent().close();
                        }
                });

            }
		});


		shell.open();
		shell.layout();

		// Closing the main shell runs device teardown and ui.close behind a progress dialog.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				final CstmProgressDlg progress = new CstmProgressDlg(new Shell(), 0);
				progress.setText(LanguageManager.ProgramExiting);
				progress.open(new Runnable() {
					public void run() {
						progress.setProgress(70);
						DevicesManager.Uninit();
						progress.setProgress(100);
						ui.close();

					}

				});

			}
		});

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		OdsLog.d("ods", "Bye");
		// System.exit ends the process even if other threads are still running.
		System.exit(0);
	}

	private static String getDataPath(String[] args){
		for (String arg : args) {
			if (arg.startsWith("data_path")) {
				return arg;
			}

		}
		return null;
	}
	
}
