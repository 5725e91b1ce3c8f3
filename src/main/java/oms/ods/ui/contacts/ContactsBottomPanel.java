/*
 * Lower part of the contacts page, laid out with FormLayout. A 44-pixel ContactsMiddlePanel spans
 * the top. Below it, a fixed 153-pixel ID panel on the left draws a centred icon. To its right sit
 * a "basic info" header label and a read-only, scrolling details text that fills the rest. The
 * getters expose these parts to callers.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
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

public class ContactsBottomPanel extends Composite {

	private ContactsMiddlePanel middlePanel;
	private Composite idPanel;	
	private CLabel lblDetails;
	private StyledText details;
	
	public ContactsMiddlePanel getMiddlePanel() {
		return middlePanel;
	}

	public Composite getIdPanel() {
		return idPanel;
	}

	public CLabel getLblDetails() {
		return lblDetails;
	}

	public StyledText getDetails() {
		return details;
	}

	public ContactsBottomPanel(Composite parent, int style) {
		super(parent, style);
		init();
	}

	private void init() {

		// Each init call attaches its control to a control created by an earlier call, so this
		// order has to be kept.
		setLayout(new FormLayout());
		
		initMiddlePanel();	
		initIdPanel();	
		initLabel();	
		initText();		
		
	}

	private void initMiddlePanel() {
		
		middlePanel = new ContactsMiddlePanel(this, SWT.NONE);
	  	FormData data = new FormData();
    	data.left = new FormAttachment(0, 0);
    	data.right = new FormAttachment(100, 0);
      	data.top = new FormAttachment(0, 0);      	
      	data.height = 44;
      	middlePanel.setLayoutData(data);
      	
	}


	private void initIdPanel() {		
		
        idPanel = new Composite(this, SWT.NONE);        
       
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        // The ID panel starts at middlePanel's bottom edge and runs to the bottom of this panel.
        data.top = new FormAttachment(middlePanel, 0);         
        data.bottom = new FormAttachment(100, 0);
        data.width = 153;

        idPanel.setBackgroundImage(Res.image("id_panel_bg.png"));
        // The icon is fetched from Res and centred on every repaint. For example, with a panel 153
        // wide and a 64-wide image, x = (153-64)/2 = 44 by integer division.
        idPanel.addPaintListener(new PaintListener() { 
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Image image = Res.image("icon_id.png");
				
				//Draw the image in the middle of idPanel
				Rectangle parentBounds = idPanel.getBounds();				
				Rectangle imageBounds = image.getBounds();
				
				int x = (parentBounds.width - imageBounds.width) /2;
				int y = (parentBounds.height - imageBounds.height) /2;
				e.gc.drawImage(image, x, y);   
            
		    }
		});             
              
        idPanel.setLayoutData(data);
        
	}

	private void initLabel() {

		lblDetails = new CLabel(this, SWT.NONE);
		lblDetails.setText("   "+LanguageManager.CONTACT_BASIC_INFO);
		lblDetails.setBackground(Res.image("detail_label_bg.png"));        
        lblDetails.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));         
        // SWT fonts are operating-system resources that garbage collection does not free, so the
        // listener disposes this one together with the label.
        final Font detailsFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NONE);
        lblDetails.setFont(detailsFont);
        lblDetails.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				detailsFont.dispose();
			}
		});
    	
        FormData data = new FormData();
        // An offset of -1 attaches to idPanel's right side and overlaps it by one pixel.
        data.left = new FormAttachment(idPanel, -1);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(middlePanel, 0);         
        lblDetails.setLayoutData(data);
              
	}

	private void initText() {			
					
		details = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		
	  	FormData data = new FormData();
    	data.left = new FormAttachment(idPanel, -1);
    	data.right = new FormAttachment(100, 0);
      	// Alignment -1 (SWT.DEFAULT) places the text directly under lblDetails, and it then
      	// stretches to the bottom.
      	data.top = new FormAttachment(lblDetails, 0, -1);
      	data.bottom = new FormAttachment(100, 0);
      	
      	details.setLayoutData(data);
      	details.setLeftMargin(10);
      	details.setTopMargin(10);
      	details.setLineSpacing(2);
		
	}
}
