/*
 * Draws the column header above the contacts table. It starts with an image-only check column 40
 * px wide, followed by name and phone titles whose width is read from MainFrameLayout, and then an
 * email title stretched to the right edge. The three title labels share one paint listener that
 * draws a top line, a bottom line and a left divider in theme colours. The check label has its own
 * listener that draws only the horizontal lines. Each title label gets white text and a font it
 * owns and disposes.
 */
package oms.ods.ui.contacts;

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

public class ContactsTableHeader extends Composite  {

	private CLabel nameLabel;
	private CLabel phoneLabel;
	private CLabel emailLabel;
	public CLabel checkLabel;


	public ContactsTableHeader(Composite parent,int style, MainFrameLayout layout) {
		super(parent,style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
        setBackgroundMode(1073741824);
        
		PaintListener paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Only the width and height of the painted label's bounds are used, so the lines
				// are drawn in the label's own coordinates.
				Rectangle rect = ((Composite)e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				// The top line is drawn at y = 1 and the bottom line at height - 1, both spanning
				// the label's width. For a 24 px tall label they land on rows 1 and 23.
				gc.drawLine(0, 1, rect.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0,rect.height - 1,rect.width , rect.height-1);				
				
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				// The vertical line at x = 0 gives each title its left divider. The check column
				// has no divider of its own.
				gc.drawLine(0, 0, 0, rect.height);				
			}
		};
		int columnWidth = layout.getColumnWidth(4);
		// The build order follows the chain of left attachments (check, name, phone, email),
		// because each label attaches to the one before it.
		initCheckLabel();
		initTitleLabel(paintListener, columnWidth);
		initphoneLabel(paintListener, columnWidth);
		initemailLabel(paintListener);
	}
	
	private void initCheckLabel() {
		Image ckImage = Res.image("column_check_none.png");
		
		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.left = new FormAttachment(0, 0);
		fd_nameLabel.top = new FormAttachment(0, 0);
		fd_nameLabel.bottom = new FormAttachment(100, 0);
		fd_nameLabel.width = 40;
		checkLabel.setLayoutData(fd_nameLabel);
		checkLabel.setImage(ckImage);
		
		checkLabel.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {

                GC gc = e.gc;
                Rectangle rect = ((Composite)e.getSource()).getBounds();

                gc.setLineWidth(1);
                gc.setForeground(Res.getColor("tableHeaderTop"));
                gc.drawLine(0, 1, rect.width, 1);
                gc.setForeground(Res.getColor("tableHeaderBottom"));
                gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);               
            }
        });
	}
	private void initTitleLabel(PaintListener listener, int columnWidth) {
		
		nameLabel = new CLabel(this, SWT.NONE);
		nameLabel.setAlignment(SWT.LEFT);
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.left = new FormAttachment(checkLabel, 0);
		fd_nameLabel.top = new FormAttachment(0, 0);
		fd_nameLabel.bottom = new FormAttachment(100, 0);
		// With a column width of 150, name spans x = 40 to 190 and phone spans 190 to 340, leaving
		// email from 340 to the right edge.
		fd_nameLabel.width = columnWidth;
		nameLabel.setLayoutData(fd_nameLabel);
		nameLabel.setText(LanguageManager.CONTACT_EDITOR_NAME);
		
		setCLabelStyle(nameLabel, listener);
		
	}
	
	private void initphoneLabel(PaintListener listener, int columnWidth) {
		phoneLabel = new CLabel(this, SWT.NONE);
		phoneLabel.setAlignment(SWT.LEFT);
		FormData fd_phoneLabel = new FormData();
		fd_phoneLabel.left = new FormAttachment(nameLabel, 0);
		fd_phoneLabel.top = new FormAttachment(0, 0);
		fd_phoneLabel.bottom = new FormAttachment(100, 0);
		fd_phoneLabel.width = columnWidth;
		phoneLabel.setLayoutData(fd_phoneLabel);
		phoneLabel.setText(LanguageManager.CONTACT_EDITOR_PHONE);
		
		setCLabelStyle(phoneLabel, listener);
	}
	
	private void initemailLabel(PaintListener listener) {
		emailLabel = new CLabel(this, SWT.NONE);
		emailLabel.setAlignment(SWT.LEFT);
		FormData fd_emailLabel = new FormData();
		fd_emailLabel.left = new FormAttachment(phoneLabel, 0);
		fd_emailLabel.top = new FormAttachment(0, 0);
		fd_emailLabel.bottom = new FormAttachment(100, 0);
		fd_emailLabel.right = new FormAttachment(100, 0);
		emailLabel.setLayoutData(fd_emailLabel);
		emailLabel.setText(LanguageManager.CONTACT_EDITOR_EMAIL);
		
		setCLabelStyle(emailLabel, listener);
	}
	
	private void setCLabelStyle(CLabel label, PaintListener listener){
		label.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A new Font is made for each label. Because SWT fonts hold native resources, the dispose
		// listener frees each one along with its label. Display.getCurrent() requires this to run
		// on the UI thread.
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
