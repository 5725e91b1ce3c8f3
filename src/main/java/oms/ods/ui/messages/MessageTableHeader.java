/*
 * Draws a header row above the message table. It has a fixed check column, contact and summary
 * columns whose width comes from MainFrameLayout, and a date column that fills the rest. Each
 * column is a CLabel chained left-to-right with FormAttachments, so the columns must be created in
 * that order. The three text labels share one paint listener that draws their borders, get white
 * text, and each own a font that is released when the label is disposed.
 */
package oms.ods.ui.messages;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessageTableHeader extends Composite {

	public CLabel checkLabel;
	private CLabel contactLabel;
	private CLabel summaryLabel;
	private CLabel dateLabel;

	public MessageTableHeader(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
		// Draws a top line at y=1, a bottom line one pixel above the bottom edge and a left line
		// at x=0, using the bounds only for width and height. This listener is added to the text
		// labels, not to the header itself.
		final PaintListener listener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, bounds.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				gc.drawLine(0, 0, 0, bounds.height);
			}
		};

		// One width serves both the contact and summary columns. For example, a width of 150 puts
		// contact at 40–190 and summary at 190–340, with the date column running from 340 to the
		// right edge.
		int width = layout.getMessageOrEmailColumnWidth();

		initCheckLabel();
		initcontactLabel(listener, width);
		initsummaryLabel(listener, width);
		initdateLabel(listener);
	}


	private void initCheckLabel() {
		Image checkNone = Res.image("column_check_none.png");

		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// Fixed at 40px; contactLabel attaches to its right edge.
		data.width = 40;

		checkLabel.setLayoutData(data);
		checkLabel.setImage(checkNone);

		// Draws the same top and bottom lines as the shared listener, but without the left
		// vertical line.
		checkLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, bounds.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
			}
		});
	}

	/**
	 * This method creates contactLabel
	 *
	 */
	private void initcontactLabel(final PaintListener listener, int width) {
		contactLabel = new CLabel(this, SWT.NONE);
		contactLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(checkLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = width;

		contactLabel.setLayoutData(data);
		contactLabel.setText(LanguageManager.MESSAGING_CONTACT);
		setCLabelStyle(contactLabel, listener);
	}

	/**
	 * This method creates summaryLabel
	 *
	 */
	private void initsummaryLabel(final PaintListener listener, int width) {
		summaryLabel = new CLabel(this, SWT.NONE);
		summaryLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(contactLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = width;

		summaryLabel.setLayoutData(data);
		summaryLabel.setText(LanguageManager.MESSAGING_SUMMARY);
		setCLabelStyle(summaryLabel, listener);
	}

	/**
	 * This method creates dateLabel
	 *
	 */
	private void initdateLabel(final PaintListener listener) {
		dateLabel = new CLabel(this, SWT.NONE);
		dateLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(summaryLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// Only this column attaches to the right edge, so it takes whatever width the fixed
		// columns leave and shrinks if the header is narrower.
		data.right = new FormAttachment(100, 0);

		dateLabel.setLayoutData(data);
		dateLabel.setText(LanguageManager.MESSAGING_DATE);
		setCLabelStyle(dateLabel, listener);
	}

	private void setCLabelStyle(CLabel label, final PaintListener listener) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Display.getCurrent returns null off the UI thread, so this must run on it. Each label
		// gets its own Font, which the dispose listener below frees.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		label.addPaintListener(listener);
	}
}
