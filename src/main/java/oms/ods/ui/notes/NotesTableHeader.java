/*
 * Draws the header row above the notes table as four CLabels chained left to right: a 40-pixel
 * check column, the title or body column, the created-time column and a last-modified column that
 * stretches to the right edge. The middle two take their width from the layout's column 4, and
 * every label gets white text, its own disposable font and custom-painted border lines.
 */
package oms.ods.ui.notes;

import oms.ods.GlobalSettings;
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

public class NotesTableHeader extends Composite {
	public CLabel checkLabel;
	private CLabel titleLabel;
	private CLabel createLabel;
	private CLabel lastModifyLabel;
		
	public NotesTableHeader(Composite parent, int style, MainFrameLayout layout){
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
        // One listener instance is shared by the three text columns; it paints in each label's own
        // coordinates using the label's size from getBounds.
        final PaintListener listener = new PaintListener() {

            public void paintControl(PaintEvent e) {
                GC gc = e.gc;

                Rectangle bounds = ((Composite) e.getSource()).getBounds();

                gc.setLineWidth(1);

                gc.setForeground(Res.getColor("tableHeaderTop"));
                // For a label 24 pixels high this draws lines at y = 1 and y = 23, framing the row
                // top and bottom.
                gc.drawLine(0, 1, bounds.width, 1);
                gc.setForeground(Res.getColor("tableHeaderBottom"));
                gc.drawLine(0, bounds.height-1, bounds.width, bounds.height-1); 
                gc.setForeground(Res.getColor("tableHeaderVertical"));
                // The line at x = 0 acts as a separator on each text column's left side.
                gc.drawLine(0, 0, 0, bounds.height); 
            }
        };
        // Uses index 4, the same index NotesPanel passes to setTableLayout for the table, so both
        // read their widths from the same layout object.
        int width = layout.getColumnWidth(4);
		initCheckLabel();
		initTitleLabel(listener,width);
		initStartLabel(listener,width);
		initEndLabel(listener);
	}
	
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
		checkLabel.setImage(checkNone);
		// The check column gets its own painter with only the top and bottom lines, so nothing is
		// drawn at its left edge, the header's outer edge.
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
	
	private void initTitleLabel(PaintListener listener,int width) {
		titleLabel = new CLabel(this, SWT.NONE);
		titleLabel.setAlignment(SWT.LEFT);
		FormData fd = new FormData();
		// Each column's left side attaches to the previous label, so the columns must be created
		// in this order.
		fd.left = new FormAttachment(checkLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = width;
		titleLabel.setLayoutData(fd);
		// When titles are not supported, the column shows the note body label; otherwise it shows
		// the summary label.
		if(!GlobalSettings.isNoteSupportTitle()){
			titleLabel.setText(LanguageManager.NOTE_BODY);
		}else{
			titleLabel.setText(LanguageManager.NOTE_SUMMARY);
		}
        setCLabelStyle(titleLabel,listener);
	}

	private void initStartLabel(PaintListener listener,int width) {
		createLabel = new CLabel(this, SWT.NONE);
		createLabel.setAlignment(SWT.LEFT);
		FormData fd = new FormData();
		fd.left = new FormAttachment(titleLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = width;
		createLabel.setLayoutData(fd);
		createLabel.setText(LanguageManager.NOTE_CREATED_TIME);
		setCLabelStyle(createLabel,listener);
	}

	private void initEndLabel(PaintListener listener) {
		lastModifyLabel = new CLabel(this, SWT.NONE);
		lastModifyLabel.setAlignment(SWT.LEFT);
		FormData fd = new FormData();
		fd.left = new FormAttachment(createLabel, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// The only column with a right attachment, so it absorbs whatever width remains after 40
		// plus twice the column width.
		fd.right = new FormAttachment(100, 0);
		lastModifyLabel.setLayoutData(fd);
		lastModifyLabel.setText(LanguageManager.NOTE_LAST_MODIFIED_TIME);
		setCLabelStyle(lastModifyLabel,listener);
	}
	
	private void setCLabelStyle(CLabel label,PaintListener paintListener){
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Each call creates its own Font instance, disposed together with the label.
		final Font font = new Font(Display.getCurrent(), "Segoe UI",9, SWT.NORMAL);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
        // Added last so the border lines are painted onto a label that already carries its text,
        // colour and font.
        label.addPaintListener(paintListener);
	}
}
