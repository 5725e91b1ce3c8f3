package oms.ods.ui;

import android.util.Log;

import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.language.LanguageManager;
import oms.ods.odsupdate.OdsUpdate;
import oms.ods.res.Res;
import oms.ods.supkupdate.IUpdateListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog implements IUpdateListener {
	/**
	 * Kept so the listener callbacks can toggle it. JFace sets it in createButtonsForButtonBar
	 * while building the dialog, before the button can be pressed.
	 */
	private Button updateButton;

	protected AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(LanguageManager.MAINFRAME_ABOUT_TITLE);
		shell.setImage(Res.image("ods.ico"));
	}

	protected void createButtonsForButtonBar(Composite parent) {

		updateButton = createButton(parent, IDialogConstants.CLIENT_ID,
				LanguageManager.LABEL_CHECK_UPDATE, true);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					OdsUpdate odsupdater = new OdsUpdate(getParentShell(), null);
					// Passing this dialog as the listener makes the updater drive onStart and
					// onFinish below.
					odsupdater.CheckUpdate("Borqs", "OPhone",
							OdsUtil.getCurOdsVersion(), "ODS", true,AboutDialog. this);
				} catch (Exception ex) {
					// Any exception while starting the check is only logged, and the dialog stays
					// open.
					Log.e("AboutDialog", ex);
				}
			}
		});

		// Passing true again makes OK, created last, the shell's default button in place of the
		// update button.
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK,
				true);

	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FormLayout());

		// 设置头标文本框（程序名称）的字体
		Label label = new Label(composite, SWT.NONE);
		Font initialFont = getShell().getFont();
		// Copies the shell font's data and sets every entry to height 18, so the title keeps the
		// same face at a larger size.
		FontData[] fontData = initialFont.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(18);
		}
		// This Font holds a system resource that SWT does not free by itself, so it is disposed
		// together with the label below.
		final Font newFont = new Font(getShell().getDisplay(), fontData);
		label.setFont(newFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});

		FormData fd = new FormData();
		// The title spans the width with 44-pixel insets on both sides, sits 20 pixels from the
		// top and is fixed at 50 pixels high.
		fd.left = new FormAttachment(0, 44);
		fd.right = new FormAttachment(100, -44);
		fd.top = new FormAttachment(0, 20);
		fd.height = 50;

		label.setLayoutData(fd);

		// 据适配器farStyle来设置程序名称
		String product_name = "";
		// A font style other than 0 or 1 matches no case, so the title stays an empty string.
		switch (GlobalSettings.getFontStyle()) {
		case 0: { // 戴尔
			product_name = LanguageManager.DELL_PC_SUITE;
		}
			break;
		case 1: { // OPHONE
			product_name = LanguageManager.OPHONE_DESKTOP_SUITE;
		}
			break;
		}

		label.setText(product_name);
		label.setAlignment(SWT.CENTER);

		// 设置图片
		Label labImg = new Label(composite, SWT.NONE);
		FormData formData = new FormData();
		// The image column starts 10 pixels below the title, ends 40 pixels above the bottom edge
		// and is 100 pixels wide.
		formData.top = new FormAttachment(label, 10);
		formData.bottom = new FormAttachment(100, -40);
		formData.left = new FormAttachment(0, 10);
		formData.width = 100;
		labImg.setLayoutData(formData);
		labImg.setImage(Res.image("about.png"));
		labImg.setAlignment(SWT.CENTER);

		// 显示软件版本、版权信息以及作者信息
		Label labDetail = new Label(composite, SWT.NONE);
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(label, 10);
		formData1.bottom = new FormAttachment(100, -40);
		// The text fills the space 15 pixels right of the image, up to 10 pixels from the right
		// edge.
		formData1.left = new FormAttachment(labImg, 15);
		formData1.right = new FormAttachment(100, -10);
		labDetail.setLayoutData(formData1);
		StringBuilder strbld = new StringBuilder();
		strbld.append(LanguageManager.MAINFRAME_ABOUT_VERSION);
		strbld.append(OdsUtil.getCurOdsVersion());
		strbld.append("\n");
		// Only the version is followed by a newline. The next three strings are joined directly,
		// so any further line breaks must come from the strings themselves.
		strbld.append(LanguageManager.MAINFRAME_ABOUT_COPYRIGHT);
		strbld.append(LanguageManager.MAINFRAME_ABOUT_DEVELOP);
		strbld.append(LanguageManager.MAINFRAME_ABOUT_URL);
		labDetail.setText(strbld.toString());
		labDetail.setAlignment(SWT.LEFT);

		return composite;
	}

	@Override
	public void onFinish() {
		final Display display = Display.getDefault();
		if (display != null) {
			// asyncExec runs the change on the UI thread whichever thread calls this.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					updateButton.setEnabled(true);

				}

			});
		}
	}

	@Override
	public void onStart() {
		final Display display = Display.getDefault();
		if (display != null) {
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					updateButton.setEnabled(false);

				}

			});
		}

	}
}
