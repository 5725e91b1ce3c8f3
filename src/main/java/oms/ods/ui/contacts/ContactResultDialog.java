/*
 * JFace dialog that shows a multi-line message, one label per line, inside a scrollable area. It
 * has a caller-supplied title, a fixed initial size and a button bar holding only an OK button.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ContactResultDialog extends Dialog {

	private String shellTitle;
	private String message;

	public ContactResultDialog(Shell parentShell, String message,
			String shellTitle) {
		super(parentShell);
		this.message = message;
		this.shellTitle = shellTitle;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(shellTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		container.setLayout(fillLayout);
		ScrolledComposite scrolledComposite = new ScrolledComposite(container,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		comp.setLayout(layout);

		if (message != null) {
			// Each "\n"-separated line becomes its own label. A null message leaves the area
			// empty.
			String[] messages = message.split("\n");
			for (String s : messages) {
				showOneSource(comp, s);
			}
		}
		scrolledComposite.setContent(comp);
		// Setting the minimum size to the labels' preferred size makes scroll bars appear once the
		// text outgrows the 420×300 dialog.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// SWT.NONE is 0, the same as JFace's OK button id, so Dialog's default button handling
		// treats a click as OK and closes the dialog.
		createButton(parent, SWT.NONE, LanguageManager.CONTACT_LABEL_OK, false);
	}

	private void showOneSource(Composite comp, String source) {
		CLabel label = new CLabel(comp, SWT.NONE);
		label.setAlignment(SWT.LEFT);
		label.setText(source);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
	}

	protected Point getInitialSize() {
		return new Point(420, 300);
	}

	/**
	 * Replaces the default button bar with a one-column composite holding just the button from
	 * createButtonsForButtonBar.
	 */
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		GridData data = new GridData();
		// 2 is GridData.CENTER, which centres the bar horizontally.
		data.horizontalAlignment = 2;
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		createButtonsForButtonBar(composite);

		return composite;
	}

}
