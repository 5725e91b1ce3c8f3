/*
 * Imports the .vcf files found in a fixed folder under the user's home directory into the contact
 * store and shows progress in a dialog. startImport opens an OperationProgress on the shell and
 * runs importData on a new thread. importData gets the files through getContactList, turns each
 * ContactItem into a ContactStruct with pareser and adds it through ContactsOperator, reporting
 * each item and calling opEnd at the end. InputFile reads one whole file and closes it, and
 * VcfFilter limits the folder listing to .vcf names.
 */
package oms.ods.importdata;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.ui.OperationProgress;

import org.eclipse.swt.widgets.Shell;

public class ParserTest {
	// uuid长度
	private static final int UUID_LENGTH = 36;
	private Shell shell;

	/**
	 * The progress bar's maximum is the number of files read, and op.worked(i+1) advances it once
	 * per item whether the add succeeds or not. A positive id from ContactsOperator.add counts as
	 * success.
	 */
	private void importData(OperationProgress op) {
		List<ContactItem> contactList = new ArrayList<ContactItem>();
		getContactList(contactList);
		int max = contactList.size();
		op.setMaxProgressBar(max);
		int retid = 0;
		// Each item has its own try, so one exception fails only that item and the loop goes on.
		// finally still calls opEnd.
		try {
			for (int i = 0; i < max; i++) {
				try {

				ContactStruct cs = pareser(contactList.get(i));
				retid = ContactsOperator.instance().add(cs);
				op.worked(i+1);
				if (retid > 0) {
					op.sendSyncMsg("Import " + (i+1) + "/" + max + " Successfully");
				} else {
					op.sendSyncMsg("Import " + (i+1) + "/" + max + " Failed");
				}
				} catch (Exception e) {
					e.printStackTrace();
					op.worked(i+1);
					op.sendSyncMsg("Import " + (i+1) + "/" + max + " Failed");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			op.opEnd();
		}
	}

	/**
	 * ParserTest constructor.
	 * 
	 * @param s
	 */
	public ParserTest(Shell s) {
		super();
		this.shell = s;
	}

	/**
	 * Copies names, notes and birthday, then each phone, organization, address and e-mail into the
	 * struct; a null item yields null.
	 */
	public ContactStruct pareser(ContactItem ci) {
		ContactStruct ret=null;
	    if(ci!=null){
	    	ret=new ContactStruct();
	    } else {
	    	return ret;
	    }
	    ret.setName(ci.mFullName);
	    ret.firstName=ci.mFirstName;
	    ret.lastName=ci.mLastName;
		ret.notes = ci.mNotes;
		ret.setBirthday(ci.mBirthday);

		List<Phone> phonelist = ci.getPhoneList();
		if (phonelist != null && !phonelist.isEmpty()) {
			for (Phone phone : phonelist) {
				ret.addPhone(phone.getValue(), phone.getType(), phone
						.getLabel());

			}
		}
		List<Organization> olist = ci.getOrganizationList();
		if (olist != null && !olist.isEmpty()) {
			for (Organization o : olist) {
				ret.addOrganizationList(o.getType(), o.getLabel(), o
						.getCompany(), o.getTitle());
			}
		}
		List<Address> alist = ci.getAddressList();
		if (alist != null && !alist.isEmpty()) {
			for (Address a : alist) {
				// 2: 邮政地址
				ret.addContactmethod(2, a.getValue(), a
						.getType(), a.getLabel());
			}
		}
		List<Email> elist = ci.getEmailList();
		if (elist != null && !elist.isEmpty()) {
			for (Email e : elist) {
				// 1: 电子邮箱
				ret.addContactmethod(1, e.getValue(), e
						.getType(), e.getLabel());
			}
			return ret;
		} else {
			return ret;
		}
	}

	public boolean getContactList(List<ContactItem> contactList) {
		String home = System.getProperty("user.home");
		System.out.println(home);
		// Resolves to <user.home>/Application Data/ODS/Default/Contact/ using the platform
		// separator.
		String directory = home + File.separator + "Application Data"
				+ File.separator + "ODS" + File.separator + "Default"
				+ File.separator + "Contact" + File.separator;
		if (directory == null) {
			return false;
		}
		String[] nameArray = getNameArrayOfContact(directory);
		contactList.clear();
		int count = nameArray.length;
		ContactItem[] ci = new ContactItem[count];
		// Files that cannot be opened or read, or whose names are too short, are skipped, so
		// contactList may hold fewer items than nameArray.
		for (int i = 0; i < count; i++) {
			try {
				InputFile ipf = new InputFile(directory + File.separator
						+ nameArray[i]);
				String vcardStr = ipf.getVcardStr();
				// The UUID is the 36 characters before the last 4. For a 45-character name the
				// substring runs from index 5 to 41; a name under 40 characters throws and is
				// skipped.
				int len = nameArray[i].length();
				// 文件名末尾为 uuid + ".vcf"
				ci[i] = new ContactItem(nameArray[i].substring(len
						- UUID_LENGTH - 4, len - 4));
				// getVcardStr returns null when reading fails, which makes getBytes throw, so the
				// file is skipped.
				ci[i].setContent(vcardStr.getBytes());
				contactList.add(ci[i]);
			} catch (Exception e) {
				continue;
			}
		}
		return true;
	}

	public String[] getNameArrayOfContact(String directory) {
		assert (directory != null);
		File contactFile = new File(directory);
		String[] contactName = contactFile.list(new VcfFilter());
		// File.list gives null when the directory does not exist or cannot be read; the empty
		// array then means nothing to import.
		if (contactName == null) {
			contactName = new String[0];
		}
		return contactName;
	}

	public class VcfFilter implements FilenameFilter {
		public boolean isVcf(String file) {
			if (file.toLowerCase().endsWith(".vcf")) {
				return true;
			}
			return false;
		}

		public boolean accept(File dir, String fname) {
			return isVcf(fname);
		}
	}

	/**
	 * Opens the file read-only when constructed. Either read method reads the whole file into one
	 * String with the platform charset and then closes it, so each instance serves a single read.
	 */
	class InputFile {
		private RandomAccessFile rf;

		public InputFile(String fname) throws Exception {
			rf = new RandomAccessFile(fname, "r");
		}

		public void dispose() {
			try {
				rf.close();
			} catch (IOException e) {
			}
		}

		public String getVcardStr() {
			String vcardStr = null;
			try {
				long len = rf.length();
				byte[] b = new byte[(int) len];
				rf.read(b);
				vcardStr = new String(b);
			} catch (Exception e) {
			}
			dispose();
			return vcardStr;
		}

		public String getVcalendarStr() {
			String vcalendarStr = null;
			try {
				long len = rf.length();
				byte[] b = new byte[(int) len];
				rf.read(b);
				vcalendarStr = new String(b);
			} catch (Exception e) {
			}
			dispose();
			return vcalendarStr;
		}
	}

	/*
	 * 实现启动
	 */
	public void startImport() {
		final OperationProgress op = new OperationProgress(
				LanguageManager.CONTACT_IMPORT);
		op.createWidgets(this.shell);
		op.open();
		op.sendSyncMsg("Initialize ......");

		// The import runs off the calling thread, so startImport returns as soon as the dialog is
		// open.
		new Thread(new Runnable() {
			public void run() {
				importData(op);

			}
		}).start();

	}
}
