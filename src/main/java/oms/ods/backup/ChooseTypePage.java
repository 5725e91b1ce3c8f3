/*
 * Lets the user pick backup or restore with radio buttons and choose a .zip file through a file
 * dialog, whose path fills a read-only field. Each change to that field validates the path and,
 * when it is valid, passes the mode and path to BackupWizard.setupType. The page is complete only
 * while the path is valid. Switching modes clears the field, which triggers validation again and
 * marks the page incomplete.
 */
package oms.ods.backup;

import java.io.File;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ChooseTypePage extends WizardPage {
	private Text text;
	
	public ChooseTypePage() {
		super("wizardPage");
		setTitle(LanguageManager.ChooseTypePage_SelectoperationType);
		setDescription(LanguageManager.ChooseTypePage_SelbackFolder);
	}

	public void createControl(Composite parent) {
		// Starts incomplete, so Next stays disabled until a valid file is chosen.
		setPageComplete(false);
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		
		Group group = new Group(container, SWT.NONE);
		group.setBounds(10, 10, 462, 114);
		
		final Button btnBackup = new Button(group, SWT.RADIO);
		btnBackup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDescription(LanguageManager.ChooseTypePage_SelbackFolder);
				// Clearing the text fires the modify listener, and an empty path fails validation
				// because it has no parent directory.
				text.setText("");
			}
		});
		btnBackup.setSelection(true);
		btnBackup.setBounds(10, 32, 93, 16);
		btnBackup.setText(LanguageManager.ChooseTypePage_Backup);
		
		final Button btnRestore = new Button(group, SWT.RADIO);
		btnRestore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDescription(LanguageManager.ChooseTypePage_selFile);
				text.setText("");
			}
		});
		btnRestore.setBounds(10, 68, 93, 16);
		btnRestore.setText(LanguageManager.ChooseTypePage_Restore);
		
		final Label lblFile = new Label(container, SWT.CENTER | SWT.HORIZONTAL);
		lblFile.setBounds(12, 142, 31, 27);
		lblFile.setText(LanguageManager.ChooseTypePage_File);
		
		// Read-only, so only the file dialog can change the path.
		text = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String fn = text.getText().trim();
				boolean valid = isValidFileName(fn);
				if(valid)
					((BackupWizard)getWizard()).setupType(btnBackup.getSelection(), text.getText().trim());
				setPageComplete(valid);
			}
		});
		text.setBounds(49, 139, 423, 23);

		
		Button btnOpen = new Button(container, SWT.NONE);
		btnOpen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				String FName = null;
				if(btnBackup.getSelection()){
					FileDialog dlg = new FileDialog(getShell(),SWT.SAVE);
					dlg.setText(LanguageManager.ChooseTypePage_SavebackFile);
					
					String[] filterNames = new String[]{"backup file(*.zip)"};
					String[] filterExtensions = new String[]{"*.zip"};
					dlg.setFilterNames(filterNames);
					dlg.setFilterExtensions(filterExtensions);
					
					FName = dlg.open();
				}
				else{
					FileDialog dlg = new FileDialog(getShell(),SWT.OPEN);
					dlg.setText(LanguageManager.ChooseTypePage_SelbackFile);
					
					String[] filterNames = new String[]{"backup file(*.zip)"};
					String[] filterExtensions = new String[]{"*.zip"};
					dlg.setFilterNames(filterNames);
					dlg.setFilterExtensions(filterExtensions);
					
					FName = dlg.open();
				}
				// The dialog returns null when cancelled, and the field then keeps its previous
				// path.
				if(FName!=null)
					text.setText(FName);
			}
		});
		btnOpen.setBounds(478, 140, 72, 22);
		btnOpen.setText(LanguageManager.ChooseTypePage_open);		
	}
	/**
	 * A name is accepted only if it is at most 255 characters, its parent directory exists, and
	 * its last component passes rx1. The lookahead rejects reserved device names (con, prn, aux,
	 * nul, com1–9, lpt1–9), alone or with an extension, and names with leading or trailing
	 * whitespace. The main part allows 1–255 characters excluding \ / : * ? " < > |. For example,
	 * "con.zip" is rejected and "data.zip" is accepted.
	 */
	public boolean isValidFileName(String fileName){
		String rx1 = "(?!((^(con)$)|^(con)\\..*|(^(prn)$)|^(prn)\\..*|" + 
                    "(^(aux)$)|^(aux)\\..*|(^(nul)$)|^(nul)\\..*|" +
                    "(^(com)[1-9]$)|^(com)[1-9]\\..*|" +
                    "(^(lpt)[1-9]$)|^(lpt)[1-9]\\..*)|^\\s+|.*\\s$)" +  // 排除保留字符和空白 
                    "(^[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]{1,255}$)";		  // 排除特殊字符 \ / : * ? " < > | 
		
		if(fileName == null || fileName.length() > 255)
			return false;
		
		File f = new File (fileName);
		
		File p = f.getParentFile();
		// A bare name without a directory has a null parent, so it is rejected.
		if(p == null || !p.isDirectory() || !p.exists())
			return false;
		
		String fn = f.getName();
		boolean ret = fn.matches(rx1);
		return ret;
	}
}
