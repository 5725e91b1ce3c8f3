/*
 * Builds the address section of the contact editor: a vertical stack holding a header row (label
 * plus add button) followed by one or more AddressLine editors. Every line is kept in
 * addressLineList in display order. Adding a line through the header button or addAddressDataList,
 * or removing one through remove, tells the container that the size changed and then re-lays out
 * the parent. addAddressDataList writes stored addresses into the lines, and isNullAddress reports
 * whether every line still alive is blank.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AddressArea extends Composite implements IEditArea {
	
	/**
	 * Told after each line is added or removed, so the surrounding editor can resize.
	 */
	private IEditContainer mContainer;
	
	/**
	 * Lines in creation order; index 0 is the line built by initialize, which addAddressDataList
	 * fills first.
	 */
	private List<AddressLine> addressLineList;

	public AddressArea(IEditContainer container, Composite parent, int style) {
		super(parent, style);
		mContainer = container;
		setLayout(new RowLayout(SWT.VERTICAL));
		initialize();
	}

	private void initialize() {
		addressLineList = new LinkedList<AddressLine>();
		// SWT orders children by creation, so the header is created before the first line to keep
		// it at the top of the vertical RowLayout.
		new AddressTag(this, SWT.NONE);
		AddressLine editRow = new AddressLine(this, this, SWT.NONE);
		addressLineList.add(editRow);
	}

	public AddressLine addLine() {
		AddressLine editRow = new AddressLine(this, this, SWT.NONE);
		addressLineList.add(editRow);
		// The container is notified before the parent lays out again, so the new line is measured
		// in the new size.
		mContainer.areaSizeChanged();
		getParent().layout();
		return editRow;
	}
	
	
	/**
	 * Returns the field itself, so changes made by the caller show up in this area's list.
	 */
	public List<AddressLine> getAddressList() {
		return addressLineList;
	}

	/*
	 * The first address fills the existing line, every further one gets a new line.
	 */
	public void addAddressDataList(List<ContactStruct.ContactMethod> addressList) {
		AddressLine firstLine = addressLineList.get(0);
		boolean isFirst = true;
		
		if (addressList == null || addressList.size() == 0) {
			return;
		}
		
		for (ContactStruct.ContactMethod addr : addressList) {
			switch (addr.getType()) {
			case 0:
				if (isFirst) {
					firstLine.setAddressType(0);
					firstLine.setContent(addr.getData());
					isFirst = false;
				} else {
					AddressLine workLine = addLine();
					workLine.setAddressType(0);
					workLine.setContent(addr.getData());
				} 
				break;
			case 1:
				if (isFirst) {
					firstLine.setAddressType(1);
					firstLine.setContent(addr.getData());
					isFirst = false;
				} else {
					AddressLine homeLine = addLine();
					homeLine.setAddressType(1);
					homeLine.setContent(addr.getData());
				}
				break;
			case 2:
				if (isFirst) {
					firstLine.setAddressType(2);
					firstLine.setContent(addr.getData());
					isFirst = false;
				} else {
					AddressLine otherLine = addLine();
					otherLine.setAddressType(2);
					otherLine.setContent(addr.getData());
				}
				break;
			case 3:
				if (isFirst) {
					firstLine.setAddressType(3);
					firstLine.setContent(addr.getData());
					isFirst = false;
				} else {
					AddressLine customLine = addLine();
					customLine.setAddressType(3);
					customLine.setContent(addr.getData());
				}
				break;
			default :
				break;
			}
		}
	}
	
	/**
	 * Header row with the section label and a push button that appends an empty address line.
	 */
	class AddressTag extends Composite {

		private Label addressLabel;
		private Button moreButton;

		public AddressTag(Composite parent, int style) {
			super(parent, style);
			initialize();
		}

		private void initialize() {
			GridLayout layout = new GridLayout();
			layout.marginLeft = 22;
			layout.horizontalSpacing = 4;
			layout.numColumns = 2;
			layout.makeColumnsEqualWidth = false;
			setLayout(layout);

			addressLabel = new Label(this, SWT.NONE);
			addressLabel.setText(LanguageManager.CONTACT_EDITOR_ADDRESS);

			moreButton = new Button(this, SWT.PUSH);
			moreButton.setImage(Res.image("contact_add_line.png"));
			moreButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					addLine();
				}
			});
		}
	}

	@Override
	public void remove(Composite item) {
		// The widget is disposed first and then taken out of the list, so isNullAddress and later
		// calls no longer see it.
		item.dispose();
		addressLineList.remove(item);
		mContainer.areaSizeChanged();
		getParent().layout();
	}
	
	
	public boolean isNullAddress() {
		for(AddressLine address : addressLineList) {
			// Disposed lines are skipped because their text widgets can no longer be read.
			if(address.isDisposed()) continue;
			if(!address.isNullAddress()) {
				return false;
			}
		}
		return true;
	}
}
