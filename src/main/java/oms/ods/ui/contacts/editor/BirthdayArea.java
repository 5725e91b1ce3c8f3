/*
 * Shows a contact's birthday as the text of a push button, and that text is the stored value that
 * getTextBirthday and setTextBirthday read and write. Clicking the button opens a modal dialog
 * with a calendar, preset from the button text when it holds a date. OK writes the chosen date
 * back as year-month-day with two-digit month and day, Clear puts the tip text back, and Cancel
 * only closes the dialog. The calendar field is shared between the click handler that creates it
 * and the OK handler that reads it.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BirthdayArea extends Composite {

	private Label birthdayLabel;
	private Button birthdayButton;
	/**
	 * Replaced each time the dialog opens; the OK handler reads whichever calendar was created
	 * last.
	 */
	private DateTime calendar;
	/**
	 * The tip text also marks "no date chosen", both on the button and in the click handler.
	 */
	static final String BIRTHDAY_TIP = LanguageManager.CONTACT_EDITOR_BIRTHDAY_TIP;
	
	public BirthdayArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 25;
		layout.horizontalSpacing = 60;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		setLayout(layout);

		birthdayLabel = new Label(this, SWT.RIGHT);
		birthdayLabel.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_LABEL);

		birthdayButton = new Button(this, SWT.PUSH);
		GridData gd_birthdayButton = new GridData(SWT.LEFT, SWT.CENTER, false,false, 1, 1);
		gd_birthdayButton.widthHint = 150;
		birthdayButton.setLayoutData(gd_birthdayButton);
		birthdayButton.setText(BIRTHDAY_TIP);
		birthdayButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Shell dialog = new Shell(getShell(), SWT.TITLE | SWT.CLOSE
						| SWT.BORDER | SWT.APPLICATION_MODAL);
				dialog.setText(BIRTHDAY_TIP);
				dialog.setLayout(new GridLayout(1, false));
				Point parentPoint = getShell().getLocation();
				Point point = birthdayButton.getLocation();
				// The horizontal position follows the button's offset inside the shell, and the
				// vertical position is half the display's client-area height.
				dialog.setLocation(parentPoint.x + point.x, Display.getCurrent()
						.getClientArea().height / 2);
				calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
				// Any text other than the tip is parsed as three '-'-separated integers. Text in
				// another shape is skipped and the calendar keeps its default date. The month is
				// reduced by 1 because DateTime months run 0 to 11.
				if (birthdayButton.getText() != null
						&& !BIRTHDAY_TIP.equals(birthdayButton.getText())) {
					String[] birthday = birthdayButton.getText().split("-");
					try {
						calendar.setDate(Integer.parseInt(birthday[0]),
								Integer.parseInt(birthday[1]) - 1,
								Integer.parseInt(birthday[2]));
					} catch (NumberFormatException ex) {
						// keep the calendar's default date
					} catch (ArrayIndexOutOfBoundsException ex) {
						// keep the calendar's default date
					}
				}
				ButtonsComposite buttons = new ButtonsComposite(dialog, SWT.NONE,
						dialog);
				buttons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				dialog.setDefaultButton(buttons.getDefaultButton());
				dialog.pack();
				// Shell.open returns at once; the dialog stays up until one of its three buttons
				// closes it.
				dialog.open();
			};
		});
	}

	class ButtonsComposite extends Composite {
		private Button ok;
		private Button cancel;
		private Button clear;
		private Shell mDialog;

		public ButtonsComposite(Composite parent, int style, Shell dialog) {
			super(parent, style);
			mDialog = dialog;
			initialize();
		}

		private void initialize() {
			GridLayout layout = new GridLayout();
			layout.numColumns = 3;
			layout.makeColumnsEqualWidth = true;
			setLayout(layout);

			ok = new Button(this, SWT.PUSH);
			ok.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_OK);
			ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			ok.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int year = calendar.getYear();
					// DateTime months run from 0 to 11, so 1 is added. For example, year 1990,
					// month index 2 and day 7 become "1990-03-07", the format the click handler
					// parses back.
					int month = calendar.getMonth() + 1;
					int day = calendar.getDay();
					birthdayButton.setText(year + "-"
							+ (month < 10 ? ("0" + month) : month) + "-"
							+ (day < 10 ? ("0" + day) : day));
					mDialog.close();
				}
			});

			cancel = new Button(this, SWT.PUSH);
			cancel.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_CANCEL);
			cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			cancel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					mDialog.close();
				}
			});

			clear = new Button(this, SWT.PUSH);
			clear.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_CLEAR);
			clear.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			clear.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Putting the tip back makes the next dialog open on the calendar's default
					// date.
					birthdayButton.setText(BIRTHDAY_TIP);
					mDialog.close();
				}
			});
		}

		public Button getDefaultButton() {
			return ok;
		}
	}
	public String getTextBirthday() {
		return birthdayButton.getText();
	}
	
	public void setTextBirthday(String b) {
		birthdayButton.setText(b);
	}
	
	/**
	 * Compares the button text, ignoring case, with the literal "set birthday".
	 */
	public boolean isNullBirthday() {
		String BIRTHDAY = "set birthday";
		if(BIRTHDAY.equalsIgnoreCase((birthdayButton.getText()))) {
			return true;
		}
		return false;
	}
}
