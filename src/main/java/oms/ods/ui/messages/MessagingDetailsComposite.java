/*
 * Shows the details of the current message selection beneath a header strip. Plain SMS details,
 * the multi-selection count and the blank state are all written into one read-only StyledText. An
 * MMS instead hides that text and renders in a Browser that is created on demand and disposed
 * whenever the text view is shown again. MMS rendering reloads the stored PDU and picks a SMIL
 * part if one qualifies. SmilFileParser then writes an MMS.html file in the MMS store folder, and
 * the browser loads that file. Database and parse failures are printed and leave the panel partly
 * filled.
 */
package oms.ods.ui.messages;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.MmsDefine;
import oms.ods.pdu.parse.PduUtil;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.mms.SmilFileParser;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * MessagingDetailsComposite is a context area to display the detail information of the selection.
 */
public class MessagingDetailsComposite extends Composite {

	/**
	 * The header strip is also the top anchor for both the text view and the browser.
	 */
	private CLabel label_details;
	private StyledText smsDetails;
	/**
	 * Holds the enlarged font applied by setTextFont, so the previous one can be disposed when it
	 * is replaced.
	 */
	private Font detailsFont;
	/**
	 * Stays null until the first MMS is shown, and disposeBrowser disposes it without nulling it.
	 * Callers therefore check isDisposed before reusing it.
	 */
	private Browser browser;

	/**
	 * Construct a new MessagingDetailsComposite.
	 *
	 * @param parent
	 *            - the parent control
	 * @param style
	 *            - composite style
	 */
	public MessagingDetailsComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new FormLayout());

		label_details = new CLabel(this,SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		label_details.setText("   " + LanguageManager.MESSAGING_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The font is created here rather than owned by the label, so the dispose listener frees
		// it when the label goes away.
		final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NORMAL);
		label_details.setFont(labelFont);
		label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		label_details.setLayoutData(data);

		smsDetails = new StyledText(this, SWT.MULTI|SWT.READ_ONLY|SWT.WRAP|SWT.H_SCROLL|SWT.V_SCROLL);
		smsDetails.setVisible(true);
		smsDetails.setLeftMargin(10);
		smsDetails.setTopMargin(10);
		smsDetails.setLineSpacing(2);
		smsDetails.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The text view sits below the header strip. The browser uses the same attachments, so the
		// two controls overlap and only visibility decides which one shows.
		data.top = new FormAttachment(label_details, 0);
		data.bottom = new FormAttachment(100, 0);
		smsDetails.setLayoutData(data);
	}

	private void createBrowser() {
		browser = new Browser(this, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(label_details, 0);
		data.bottom = new FormAttachment(100, 0);
		browser.setLayoutData(data);
		// The browser is added after the composite was laid out, so layout() is needed to give the
		// new control bounds.
		layout();
	}

	private void disposeBrowser() {
		if (browser != null)
			browser.dispose();
	}

	/**
	 * Clean the display panel.
	 */
	protected void reloadDetailsPanel() {
		smsDetails.setVisible(true);
		smsDetails.setText("");
		// Dropping the browser returns the panel to text mode; showMmsDetails creates a new one
		// next time.
		disposeBrowser();
	}

	/**
	 * Shows the details of the given SMS.
	 *
	 * @param sms
	 */
	protected void showSmsDetails(SmsStruct sms) {
		smsDetails.setVisible(true);
		smsDetails.setText("");
		disposeBrowser();

		if (sms == null) {
			return;
		}

		smsDetails.setText("");
		String folderName = "";
        try {
            // The folder's numeric type picks a localized name, and any unlisted type falls back
            // to the name stored for that folder. Example: type 3 yields the Sent label without
            // the second query.
            int type = MessageTables.Folder.loadTypeById(sms.folderId, DatabaseOperator.instance().getConn());
            
            switch(type) {
            case 1:
            	folderName = LanguageManager.MESSAGING_FOLDER_INBOX;
            	break;
            case 2:
            	folderName = LanguageManager.MESSAGING_FOLDER_OUTBOX;
            	break;
            case 3:
            	folderName = LanguageManager.MESSAGING_FOLDER_SENT;
            	break;
            case 4:
            	folderName = LanguageManager.MESSAGING_FOLDER_DRAFT;
            	break;
            case 6:
            	folderName = LanguageManager.MESSAGING_FOLDER_BLACKLIST;
            	break;
            case 7:
            	folderName = LanguageManager.MESSAGING_FOLDER_SECURITY;
            	break;
            default:
            	folderName = MessageTables.Folder.loadNameById(sms.folderId, DatabaseOperator.instance().getConn()); 
            	break;
            }
            
            // When the folder name is empty, the folder line is left out.
            if (!StringUtil.isNullOrEmpty(folderName)) {
				smsDetails.append(LanguageManager.MESSAGING_FOLDER + ": " + folderName + "\n");
            }
        } catch (SQLException e) {
            // A query failure only skips the folder line; the address, time and body lines are
            // still appended.
            e.printStackTrace();
        }
		
        // Received messages show the sender and the receive date; all others show the recipient
        // and the send date.
        if (sms.isReceived()) {
        	smsDetails.append(LanguageManager.MESSAGING_FROM_NAME +":"+ sms.address + "\n");
			smsDetails.append(LanguageManager.MESSAGING_RECV_TIME +":" + TextUtils.formatDateTime(sms.revDate) + "\n");
        } else {
        	smsDetails.append(LanguageManager.MESSAGING_TO_NAME +":"+ sms.address + "\n");
			smsDetails.append(LanguageManager.MESSAGING_SEND_TIME +":" + TextUtils.formatDateTime(sms.sentDate) + "\n");
        }
        
        if (!StringUtil.isNullOrEmpty(sms.body)) {
			smsDetails.append(LanguageManager.MESSAGING_CONTENT+":  " + sms.body + "\n");
        }
		setTextFont();
	}

	private void setTextFont() {
		// set text font style
		FontData fontData = smsDetails.getFont().getFontData()[0];
		// The new height is a quarter larger, using integer arithmetic: a 9-point base font gives
		// 9*5/4 = 11.
		Font font = new Font(smsDetails.getDisplay(), fontData.getName(), fontData.getHeight() * 5 / 4, fontData.getStyle());
		StyleRange[] ranges = new StyleRange[1];
		ranges[0] = new StyleRange();
		ranges[0].font = font;
		ranges[0].fontStyle = SWT.NORMAL;
		// The array holds start and length pairs, so this single range covers the whole text
		// present at this moment.
		int[] indexs = { 0, smsDetails.getText().length()};
		smsDetails.setStyleRanges(indexs, ranges);		
		// The old font is disposed only after the new ranges are set, so the widget is never left
		// styled with a freed font.
		if (detailsFont != null)
			detailsFont.dispose();
		detailsFont = font;
	}

	protected void showMmsDetails(MmsStruct mmsStruct) {
		smsDetails.setVisible(false);
		// The browser may be missing or already disposed by an earlier text view; in either case a
		// fresh one is created.
		if (browser == null || browser.isDisposed()) {
			createBrowser();
		}
		browser.setVisible(true);

		List<String> partNameList = null;
		List<String> contentTypeList = null;
		List<Integer> partSeqList = null;
		List<Integer> isAttList = null;
		HashMap<String, String> partMap = null;
		MmsStruct mms = null;
		MmsDefine mmsDefine = null;
		try {
			// Only the id is taken from the given struct; the full record, including its PDU, is
			// reloaded from the database.
			mms = MessageTables.Mms.load(mmsStruct.id, DatabaseOperator.instance().getConn());
			PduUtil util = new PduUtil(mms.getPdu());
			mmsDefine = util.getMmsDefine();
			partNameList = mmsDefine.getPartNameList();
			partMap = mmsDefine.getPartMap();
			contentTypeList = mmsDefine.getContentTypeList();
			partSeqList = mmsDefine.getPartSeqList();
			isAttList = mmsDefine.getIsAttList();

			String smilName = null;
			// The SMIL part is searched for only when the three parallel lists agree in length.
			// Otherwise smilName stays null and the no-SMIL path runs.
			if (partNameList.size() == contentTypeList.size() && contentTypeList.size() == partSeqList.size()) {
				for (int i = 0; i < partNameList.size(); i++) {
					String partName = partNameList.get(i);
					// A part qualifies as the SMIL layout when its type is application/smil, its
					// sequence is -1 and its attachment flag is 0. The first match wins.
					if (contentTypeList.get(i).equalsIgnoreCase("application/smil") && partSeqList.get(i) == -1 && isAttList.get(i) == 0) {
						smilName = partName;
						break;
					}
				}
			}// end of determine which part is smil file

			String htmlTitle = util.getMmsDefine().getMmsSub();
			// A null or empty subject gets a fixed placeholder as the page title.
			if (htmlTitle == null || htmlTitle.isEmpty())
				htmlTitle = "UNTITILED";
			
			if (smilName != null && !smilName.isEmpty()) {		// case which smil file exists
				File smileFile = new File(StorePath.mmsFolderPath(), smilName);
				boolean isHtmlFormed = false;
				String htmlPath = "";
				SmilFileParser smiParser = new SmilFileParser(smileFile.getAbsolutePath(), htmlTitle, smileFile.getParent(), partNameList, partMap, smilName);
				// The page is written next to the SMIL file under the fixed name MMS.html, so each
				// MMS shown replaces the previous page.
				File htmlFile = new File(smileFile.getParent(), "MMS.html");
				htmlPath =  htmlFile.getAbsolutePath();
				isHtmlFormed = smiParser.SmilToHtml(htmlPath);
				if (isHtmlFormed)
					setBrowserUrl(htmlPath);
			} else {											// case which smil file doesn't exist
				String folder = StorePath.mmsFolderPath();
				
				boolean isHtmlFormed = false;
				String htmlPath = "";
				// Without a SMIL part, the parser builds the page directly from the part names and
				// the part map.
				SmilFileParser smiParser = new SmilFileParser(folder, partNameList, partMap);
				File htmlFile = new File(folder, "MMS.html");
				htmlPath = htmlFile.getAbsolutePath();
				isHtmlFormed = smiParser.formHtmlwithNoSmil(htmlPath);
				// If the page cannot be formed, the browser stays visible but is not pointed at a
				// new page.
				if (isHtmlFormed)
					setBrowserUrl(htmlPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setBrowserUrl(final String htmlPath) {
		// The URL is set later on the UI thread. By then a text view may have disposed the
		// browser, so a new one is created before loading.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				if (!browser.isDisposed())
					browser.setUrl(htmlPath);
				else {
					createBrowser();
					browser.setUrl(htmlPath);
				}
			}
		});
	}
	
	public void showMultiItems(int selectedCount) {
		smsDetails.setVisible(true);
		disposeBrowser();
		// Example: with 3 items selected, the text is "3 " followed by the localized description.
		smsDetails.setText(selectedCount + " " + LanguageManager.MESSAGING_MULTI_SELECTION_DESC);
		setTextFont();
	}

	// show blank
	public void clearText(){
		smsDetails.setVisible(true);
		disposeBrowser();
        smsDetails.setText("");
    }
}
