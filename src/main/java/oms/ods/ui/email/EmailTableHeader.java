/*
 * Builds the column header row shown above the table. A 40-pixel check column shows an image,
 * followed by sender and subject labels whose widths both come from the MainFrameLayout, and a
 * date label that stretches to the right edge. Each text label gets white text, its own font and a
 * shared paint listener that draws top, bottom and left lines. The check column draws only the top
 * and bottom lines.
 */
package oms.ods.ui.email;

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

/**
 * 邮件选择列表的Header
 */
public class EmailTableHeader extends Composite {
	public CLabel checkLabel;
	private CLabel senderLabel;
	private CLabel subjectLabel;
	private CLabel dateLabel;

	/**
	 * The column width is read once here, so the labels keep it until a new header is built.
	 * Labels are created left to right because each one's left edge attaches to the one before it.
	 * With a width of 200, sender spans 40 to 240, subject 240 to 440, and date runs from 440 to
	 * the right edge.
	 */
	public EmailTableHeader(Composite parent, int style,MainFrameLayout layout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
		// One listener instance serves all three text labels. It uses only the source's width and
		// height, since GC coordinates are local to the label being painted. The line at x=0 gives
		// each column its left separator.
		PaintListener listener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, bounds.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, bounds.height - 1, bounds.width,
						bounds.height - 1);
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				gc.drawLine(0, 0, 0, bounds.height);
				
				
			}
		};
		int width = layout.getMessageOrEmailColumnWidth();
		initCheckLabel();
		initsenderLabel(listener, width);
		initsubjectLabel(listener, width);
		initdateLabel(listener);
	}

	private void initCheckLabel() {
		Image checkNone = Res
				.image("column_check_none.png");

		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 40;
		checkLabel.setLayoutData(data);
		checkLabel.setImage(checkNone);
		// Draws the same top and bottom lines as the text labels, but without the left separator
		// line.
		checkLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite)e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, bounds.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
			}
		});
	}

	private void initsenderLabel(PaintListener listener, int width) {
		senderLabel = new CLabel(this, SWT.NONE);
		senderLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(checkLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = width;
		senderLabel.setLayoutData(data);
		senderLabel.setText(LanguageManager.EMAIL_SENDER);
		setCLabelStyle(senderLabel, listener);
	}

	private void initsubjectLabel(PaintListener listener, int width) {
		subjectLabel = new CLabel(this, SWT.NONE);
		subjectLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(senderLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = width;
		subjectLabel.setLayoutData(data);
		subjectLabel.setText(LanguageManager.EMAIL_SUBJECT);
		setCLabelStyle(subjectLabel, listener);
	}

	private void initdateLabel(PaintListener listener) {
		dateLabel = new CLabel(this, SWT.NONE);
		dateLabel.setAlignment(SWT.LEFT);
		FormData data = new FormData();
		data.left = new FormAttachment(subjectLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.right = new FormAttachment(100, 0);
		dateLabel.setLayoutData(data);
		dateLabel.setText(LanguageManager.EMAIL_DATE);
		setCLabelStyle(dateLabel, listener);
	}

	/**
	 * Each call creates a separate 9-point Font owned by that label and disposes it together with
	 * the label, because SWT fonts hold native resources.
	 */
	private void setCLabelStyle(CLabel label, PaintListener listener) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NONE);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		label.addPaintListener(listener);
	}
}
