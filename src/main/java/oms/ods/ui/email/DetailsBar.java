/*
 * Shows one stored email in the lower part of the email view. The layout is a button strip on top,
 * a caption label below it, and under that a browser and a read-only text widget that share one
 * area, with only one of them visible at a time. showEmailDetails loads the message by id, has
 * EmailContentParser render it to an HTML file and points the browser at that file. showMultiText
 * and clearText switch to the text widget to show a selection count or nothing. The loaded message
 * is kept in a field so the Open button can hand its raw bytes to an external program.
 */
package oms.ods.ui.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.language.LanguageManager;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.res.Res;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.ui.ODSButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DetailsBar extends Composite {

	/**
	 * Sentinel id meaning no email is selected; showEmailDetails then shows the empty text view
	 * instead of querying the database.
	 */
	static final int EMAIL_NOT_EXIST = Integer.MAX_VALUE;
	private EmailMiddlePanel  middlePanel = null;
	private StyledText details = null;
	private Browser browser = null;
	private CLabel  label_details = null;
	private Font detailsFont = null;
	private ODSButton openButton = null;
	/**
	 * Last message loaded by showEmailDetails, read by the Open button and getCurrenctEmail; null
	 * until the first load.
	 */
	private EmailStruct email = null;

	public EmailMiddlePanel getMiddlePanel() {
		return middlePanel;
	}

	public DetailsBar(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
		
	private void initialize() {        
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 0;
		setLayout(formLayout);        
		
		middlePanel = new EmailMiddlePanel(this, SWT.NULL);		   	

        FormData data = new FormData();
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        data.top = new FormAttachment(0,0);
        data.height = 44;
        middlePanel.setLayoutData(data);

        label_details = new CLabel(this,SWT.NORMAL);
        label_details.setBackground(Res.image("detail_label_bg.png"));
        label_details.setText("   "+LanguageManager.EMAIL_DETAIL_INFO);
        label_details.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The font is owned here and disposed together with the label, because SWT fonts hold
        // system resources that garbage collection does not free.
        final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NORMAL);
        label_details.setFont(labelFont);
        label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});
        data = new FormData();
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(middlePanel,0);
        label_details.setLayoutData(data);        
		
        details = new StyledText(this,SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(label_details, 0);
        data.bottom = new FormAttachment(100, 0);
        details.setLayoutData(data);
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
		details.setVisible(false);

		browser = new Browser(this,SWT.NONE);
		// The browser reuses the text widget's FormData, so both fill exactly the same region
		// below the caption and visibility decides which one is seen.
		browser.setLayoutData(data);
		browser.setVisible(true);
		
		openButton = middlePanel.getOpenButton();
		// Disabled at start because the listener below reads the email field, which is still null
		// until a message is loaded.
		openButton.setEnabled(false);
		openButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				showEmailInOutlook(email);
			}
		});
	}
	
	private void showEmailInOutlook(EmailStruct em){
		byte[] bytes = em.emailBody;
		try {
			// The raw message bytes go to a temporary .eml file whose prefix joins account, folder
			// and message ids; for example, account 2, folder 7 and id 31 give "2-7-31", with a
			// suffix added by createTempFile.
			File tmpFile = File.createTempFile(em.accountId+"-"+em.folderId+"-"+em.id, ".eml");
			FileOutputStream os = new FileOutputStream(tmpFile);
			os.write(bytes);
			os.close();
			// Looks up the program the system associates with the eml extension; when none is
			// registered, the file is written but nothing opens.
			Program prog = Program.findProgram("eml");
			if (prog != null)
				prog.execute(tmpFile.toString());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void showEmailDetails(int id){
		if (id == EMAIL_NOT_EXIST){
			setDetailTextTop();
			openButton.setEnabled(false);	
			return;
		}
		try {
			email = EmailTables.Email.load(id,DatabaseOperator.instance().getConn());			
			// A new parser is created for each message because the parser accumulates addresses,
			// body and attachments in its own fields.
			EmailContentParser eParser = new EmailContentParser();
			// Gets the path of the rendered HTML file, or null when the bytes cannot be parsed;
			// showDetails shows empty text for null.
			String htmlPath = eParser.parseEmailContent(email.emailBody);
			showDetails(htmlPath);
			openButton.setEnabled(true);			
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
	
	private void showDetails(String htmlPath) {
		if (htmlPath != null) {
			setBrowserTop();
			browser.setUrl(htmlPath);
		}else{
			clearText();	
		}
	}
	
	public void showMultiText(int count) {
		setDetailTextTop();
		details.setText(count + " " + 
				LanguageManager.EMAIL_MULTI_SELECTION_DESC);
		setTextFont();			
	}
	
	private void setTextFont(){
		FontData data = details.getFont().getFontData()[0];
		// Enlarges the current font by a quarter with integer arithmetic, keeping its name and
		// style; for example, height 9 gives 9*5/4 = 11.
		Font font1 = new Font(details.getDisplay(), data.getName(), data.getHeight()*5/4, data.getStyle());
		StyleRange[] styles = new StyleRange[1];
		styles[0] = new StyleRange();
		styles[0].font = font1;
		styles[0].fontStyle = SWT.NORMAL;	
		// One range starting at 0 and spanning the whole text, so the enlarged font applies to
		// every character.
		int[] ranges = new int[]{0 ,details.getText().length()};		
		details.setStyleRanges(ranges, styles); 		
		// The previous enlarged font is disposed only after the new style ranges replace it, so
		// the widget never refers to a disposed font.
		if (detailsFont != null)
			detailsFont.dispose();
		detailsFont = font1;
	}
	
	public void clearText() {
		setDetailTextTop();
		details.setText("");
	}
	
	public EmailStruct getCurrenctEmail(){
		return email;
	}
	
	private void setBrowserTop(){
		// Clearing the hidden text keeps an earlier multi-selection message from reappearing when
		// the view switches back to text.
		details.setText("");
		browser.setVisible(true);
		details.setVisible(false);
	}
	
	private void setDetailTextTop(){
		browser.setVisible(false);
		details.setVisible(true);
		// The text shows no single mail, and Open acts on one shown mail only.
		openButton.setEnabled(false);
	}
}
