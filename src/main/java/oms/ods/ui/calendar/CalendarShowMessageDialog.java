/*
 * Shows a JFace dialog with an image and a text message side by side and a single centred OK
 * button. showMessageDialog copies the title, message and image name from a MessageDialogStruct
 * before calling open. open is what builds the shell and runs configureShell and createDialogArea,
 * which read those fields.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CalendarShowMessageDialog extends Dialog {

	private String mMessage;
	private String mTitle;
	private String mImageName;

	protected CalendarShowMessageDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(mTitle);
		shell.setImage(Res.image("about.png"));
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns put the image label and the message label on one row.
		GridLayout glContainer = new GridLayout(2, false);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		container.setLayout(glContainer);

		Label lableImg = new Label(container, 0);
		lableImg.setImage(Res.image(mImageName));

		Label lableInfo = new Label(container, 0);
		lableInfo.setText(mMessage);

		return container;
	}

	/**
	 * The fields must be set before open, because the widgets read them only while open builds
	 * them.
	 */
	public static void showMessageDialog(MessageDialogStruct info, Shell shell) {
		CalendarShowMessageDialog dialog = new CalendarShowMessageDialog(shell);

		dialog.mMessage = info.message;
		dialog.mTitle = info.title;
		dialog.mImageName = info.imageName;

		dialog.open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is made the default button, so pressing Enter activates it.
		createButton(parent, OK, LanguageManager.TASK_OK, true);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		composite.setLayoutData(data);

		composite.setFont(parent.getFont());
		createButtonsForButtonBar(composite);

		return composite;
	}
}
