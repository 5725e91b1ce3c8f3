/*
 * Builds the header strip above the task table: a 40-pixel check column showing an unchecked
 * image, then title, start-time and deadline caption labels placed left to right with a
 * FormLayout. The constructor reads one width from MainFrameLayout and uses it for both the title
 * and start columns, while the end column stretches to the right edge. One PaintListener made in
 * the constructor is shared by the three caption labels to draw their borders. The check label has
 * its own listener.
 */
package oms.ods.ui.tasks;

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

public class TaskTableHeader extends Composite {

	/**
	 * Public so code outside the header can reach the check-column label; it is created first
	 * because the title label's left edge is attached to it.
	 */
	public CLabel checkLabel;
	private CLabel titleLabel;
	private CLabel startLabel;
	private CLabel endLabel;

	public TaskTableHeader(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);

		setLayout(new FormLayout());

		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1 << 30);

		// This single width is applied to both the title and start-time columns; only the end
		// column has no fixed width.
		int titleWidth = layout.getColumnWidth(4);
		// Draws a top line at y=1 and a bottom line at height-1 across the full width, plus a
		// vertical line at x=0 that separates each caption column from the one on its left. Only
		// the width and height of the bounds are used, so their position in the parent does not
		// matter.
		PaintListener listener = new PaintListener() {
			@Override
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

		// Order matters: each init method attaches its label's left edge to the label made by the
		// previous call, so that field must already be set.
		initCheckLabel();
		initTitleLabel(listener, titleWidth);
		initStartLabel(listener, titleWidth);
		initEndLabel(listener);
	}

	/** 完成选择列标签 */
	private void initCheckLabel() {
		Image checkNone = Res.image("column_check_none.png");

		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = 40;
		checkLabel.setLayoutData(fd);

		// 设置未选中图标
		checkLabel.setImage(checkNone);
		// Draws the same top and bottom lines as the shared listener but no left vertical line,
		// because this label is the leftmost column.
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

	/** 完成标题列标签 */
	private void initTitleLabel(PaintListener listener, int titleWidth) {

		titleLabel = new CLabel(this, SWT.NONE);
		titleLabel.setAlignment(SWT.LEFT);

		FormData fd = new FormData();
		fd.left = new FormAttachment(checkLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = titleWidth;
		titleLabel.setLayoutData(fd);

		titleLabel.setText(LanguageManager.TASK_TITLE);

		setCLabelStyle(titleLabel, listener);
	}

	/** 完成开始时间列标签 */
	private void initStartLabel(PaintListener listener, int titleWidth) {
		
		startLabel = new CLabel(this, SWT.NONE);
		startLabel.setAlignment(SWT.LEFT);
		FormData fd = new FormData();
		fd.left = new FormAttachment(titleLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = titleWidth;
		startLabel.setLayoutData(fd);

		startLabel.setText(LanguageManager.TASK_START_TIME);

		setCLabelStyle(startLabel, listener);
	}

	/** 完成期限列标签 */
	private void initEndLabel(PaintListener listener) {
		
		endLabel = new CLabel(this, SWT.NONE);
		endLabel.setAlignment(SWT.LEFT);
		FormData fd = new FormData();
		fd.left = new FormAttachment(startLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// Attached on both sides with no width, so this column takes the space left after 40 + 2 ×
		// titleWidth pixels.
		fd.right = new FormAttachment(100, 0);
		endLabel.setLayoutData(fd);

		endLabel.setText(LanguageManager.TASK_END_TIME);

		setCLabelStyle(endLabel, listener);
	}

	/***
	 * 设置列标题的样式.
	 * 
	 * @param label
	 * @param listener
	 */
	private void setCLabelStyle(CLabel label, PaintListener listener) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A separate Font is made for each caption label and freed by the dispose listener when
		// that label is disposed.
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
