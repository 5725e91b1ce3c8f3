/*
 * Stacks phone rows vertically for the contact editor: a PhoneTag header with an add button,
 * followed by PhoneLine rows that are tracked in phoneLineList. Rows are added by the header
 * button or by addLine, and removed when a row's remove button calls remove. Both paths notify the
 * IEditContainer and lay out the parent again. checkContent and isNullPhone walk the list and skip
 * disposed rows. addPhoneDataList puts the first recognized entry into the initial row and appends
 * a new row for each later entry.
 */
package oms.ods.ui.contacts.editor;

import java.util.Iterator;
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

/**
 * Implements IEditArea so that each PhoneLine can hand itself back through remove.
 */
public class PhoneArea extends Composite implements IEditArea{
	
	//保存PhoneLine列表的数组
	private List<PhoneLine> phoneLineList;

	/**
	 * Notified after every add or remove, because the area's height changes with the number of
	 * rows.
	 */
	private IEditContainer mContainer;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public PhoneArea(IEditContainer container, Composite parent, int style) {
		super(parent, style);
		this.mContainer = container;
		this.setLayout(new RowLayout(SWT.VERTICAL));
		
		initialize();		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		phoneLineList = new LinkedList<PhoneLine>();					//添加行链表对象
		
		// RowLayout places children in creation order, so the header is created first to sit above
		// every row.
		new PhoneTag(this, SWT.NONE);					//tag composite对象
		
		// The area starts with one row; addPhoneDataList reads it with get(0) and fills it before
		// adding more.
		PhoneLine editRow = new PhoneLine(this, this ,SWT.NONE);		//添加一行
		phoneLineList.add(editRow);
		
	}

	/**
	 * 添加一个行对象
	 * @return
	 */
	public PhoneLine addLine() {
		
		// The new row becomes the last child, so it appears below the existing rows.
		PhoneLine editRow = new PhoneLine(this, this ,SWT.NONE);		//添加一行
		phoneLineList.add(editRow);
		
		// The container is told about the size change first, and then the parent is laid out so
		// the new row gets space.
		mContainer.areaSizeChanged();
		this.getParent().layout();
		
		return editRow;
	}
	
	//check电话号码的格式是否合法
	public boolean checkContent() {
		
		Iterator<PhoneLine> iterator = phoneLineList.iterator();
		while(iterator.hasNext()) {
			
			PhoneLine phone = iterator.next();
			
			// Touching a disposed SWT widget throws, so any disposed row still in the list is
			// skipped.
			if(phone.isDisposed())
				continue;
			
			// Stops at the first invalid row; that row's checkContent has already focused and
			// selected the bad text.
			if(!phone.checkContent())
				return false;
		}
		
		return true;
	}
	
	//判断电话号码是否全部为空
	public boolean isNullPhone(){
		
		Iterator<PhoneLine> iterator = phoneLineList.iterator();
		while(iterator.hasNext()){
			
			PhoneLine phone = iterator.next();
			
			if(phone.isDisposed()){
				
				continue;
			}
			
			// Returns false as soon as any live row holds a number; an area with no live rows
			// counts as empty.
			if(!phone.isNullPhone()){
				
				return false;
			}
			
		}
		
		return true;
	}

	//返回PhoneLine列表
	public List<PhoneLine> getPhoneList() {
		
		// Returns the list itself, not a copy, so callers see later additions and removals.
		return phoneLineList;		
	}
	
	/**  
	 * <p>Title: addPhoneDataList</p>  
	 * <p>Description: 将联系人的电话列表置入电话区域</p>  
	 * @param phonesList
	 */
	public void addPhoneDataList(List<ContactStruct.PhoneData> phonesList) {
		
		// Makes the first recognized entry reuse the initial blank row instead of leaving it empty
		// above new rows.
		boolean isFirst = true;
		
		// This is read before the null check, so the list must still hold at least one row even
		// when phonesList is empty.
		PhoneLine firstLine = phoneLineList.get(0);
		
		//填入电话号码
		if(phonesList == null || phonesList.size() <= 0)
			return;
		
		Iterator<ContactStruct.PhoneData> iterator = phonesList.iterator();
		while (iterator.hasNext()) {
			
			ContactStruct.PhoneData data = iterator.next();
			
			// Only types 0 to 7 are handled; other types are skipped without using up the first
			// row. For example, types [9, 2, 0] give 2 in the first row and 0 in a new row.
			switch(data.getType()) {
			
			case 0:
				if(isFirst) {
					
					// setPhoneType maps the code to a combo position through PHONE_TYPE_INDEXS.
					firstLine.setPhoneType(0);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(0);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 1:
				if(isFirst) {
					
					firstLine.setPhoneType(1);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(1);
					newLine.setPhoneNumber(data.getData());
				}
				break;
					
			case 2:
				if(isFirst) {
					
					firstLine.setPhoneType(2);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(2);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 3:
				if(isFirst) {
					
					firstLine.setPhoneType(3);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(3);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 4:
				if(isFirst) {
					
					firstLine.setPhoneType(4);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(4);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 5:
				if(isFirst) {
					
					firstLine.setPhoneType(5);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(5);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 6:
				if(isFirst) {
					
					firstLine.setPhoneType(6);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(6);
					newLine.setPhoneNumber(data.getData());
				}
				break;
				
			case 7:
				if(isFirst) {
					
					firstLine.setPhoneType(7);
					firstLine.setPhoneNumber(data.getData());
					isFirst = false;
				
				} else {
					
					PhoneLine newLine = addLine();
					newLine.setPhoneType(7);
					newLine.setPhoneNumber(data.getData());
				}
				break;
			}
		}
		
	}

	//Phone Area的标题对象
	class PhoneTag extends Composite {
		
		private Label phoneLabel;
		private Button moreButton;
		
		/**
		 * Create the composite
		 * @param parent
		 * @param style
		 */
		public PhoneTag(Composite parent, int style) {
			super(parent, style);
			
			initialize();
		}

		/**
		 * This method initializes this
		 * 
		 * @return void
		 */
		private void initialize() {
			// Two-column grid holding the label and the add button; the left margin of 22 matches
			// the margin of PhoneLine rows.
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginLeft = 22;
			gridLayout.horizontalSpacing = 17;
			gridLayout.numColumns = 2;	
			gridLayout.makeColumnsEqualWidth = false;
			
			this.setLayout(gridLayout);
			
			phoneLabel = new Label(this, SWT.NONE);
			phoneLabel.setText(LanguageManager.CONTACT_EDITOR_PHONE);
			
			moreButton = new Button(this, SWT.PUSH);
			moreButton.setImage(Res.image("contact_add_line.png"));
			moreButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					
					// Calls the enclosing PhoneArea's addLine, which also resizes and lays out the
					// area.
					addLine();					
				}
			});
		}

	}

	@Override
	public void remove(Composite item) {
		// The widget is disposed first and then dropped from the list; an item not in the list is
		// only disposed.
		item.dispose();
		
		phoneLineList.remove(item);
		
		mContainer.areaSizeChanged();
		this.getParent().layout();	
	}
	

}
