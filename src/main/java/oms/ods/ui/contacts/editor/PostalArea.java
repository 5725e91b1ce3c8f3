/*
 * Stacks postal rows vertically: a PostalTag header with an add button, followed by PostalLine
 * rows tracked in postalLineList. addLine and remove keep the list and widgets in step, then
 * notify the IEditContainer and lay out the parent again. addPostalDataList puts the first
 * recognized address into the initial row and appends a row for each later one.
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

public class PostalArea extends Composite implements IEditArea  {
	
	//保存PostalLine列表的数组
	private List<PostalLine> postalLineList;
	/**
	 * Notified after rows are added or removed, because the area's height changes.
	 */
	private IEditContainer mContainer;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public PostalArea(IEditContainer container, Composite parent, int style) {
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
		
		postalLineList = new LinkedList<PostalLine>();
		
		// Created before any row, so under RowLayout the header sits on top.
		new PostalTag(this, SWT.NONE);
		
		PostalLine editRow = new PostalLine(this, this ,SWT.NONE);		//添加一行
		// addPostalDataList relies on this initial row being at index 0.
		postalLineList.add(editRow);
	}
	
	/**
	 * 添加一个行对象，并返回
	 * @return
	 */
	public PostalLine addLine() {
		
		PostalLine editRow = new PostalLine(this, this ,SWT.NONE);		//添加一行
		postalLineList.add(editRow);
		
		// The container resizes first, and then the parent lays out the new row.
		mContainer.areaSizeChanged();
		this.getParent().layout();
		
		return editRow;
	}
	
	public List<PostalLine> getPostalList() {
		
		return postalLineList;
	}
	
	public void addPostalDataList(List<ContactStruct.ContactMethod> postalList) {
		
		boolean isFirst = true;
		
		// This is read before the null check, so the list must hold at least one row.
		PostalLine firstLine = postalLineList.get(0);
		
		//填入通讯地址
		if(postalList == null || postalList.size() <= 0)
			return;
			
		Iterator<ContactStruct.ContactMethod> iterator = postalList.iterator();
		while (iterator.hasNext()) {
			
			ContactStruct.ContactMethod data = iterator.next();
			
			// Only types 0 to 3 are handled, and others are skipped without using the first row.
			// For example, types [5, 1, 3] give 1 in the first row and 3 in a new row.
			switch(data.getType()) {
			
			case 0:
				if(isFirst) {
					
					firstLine.setPostalType(0);
					firstLine.setContent(data.getData());
					isFirst = false;
				
				} else {
					
					PostalLine newLine = this.addLine();
					newLine.setPostalType(0);
					newLine.setContent(data.getData());
				}
				break;
					
			case 1:
				if(isFirst) {
					
					firstLine.setPostalType(1);
					firstLine.setContent(data.getData());
					isFirst = false;
				
				} else {
					
					PostalLine newLine = this.addLine();
					newLine.setPostalType(1);
					newLine.setContent(data.getData());
				}
				break;
				
			case 2:
				if(isFirst) {
					
					firstLine.setPostalType(2);
					firstLine.setContent(data.getData());
					isFirst = false;
				
				} else {
					
					PostalLine newLine = this.addLine();
					newLine.setPostalType(2);
					newLine.setContent(data.getData());
				}
				break;
				
			case 3:
				if(isFirst) {
					
					firstLine.setPostalType(3);
					firstLine.setContent(data.getData());
					isFirst = false;
				
				} else {
					
					PostalLine newLine = this.addLine();
					newLine.setPostalType(3);
					newLine.setContent(data.getData());
				}
				break;
				
			}
		}
	}

	//Postal Area的标题对象
	class PostalTag extends Composite {
		
		private Label postalLabel;
		private Button moreButton;
		
		/**
		 * Create the composite
		 * @param parent
		 * @param style
		 */
		public PostalTag(Composite parent, int style) {
			super(parent, style);
			
			initialize();
		}

		/**
		 * This method initializes this
		 * 
		 * @return void
		 */
		private void initialize() {
			// Two columns holding label and add button, with no extra left margin, unlike
			// PhoneTag.
			GridLayout gridLayout = new GridLayout(2, false);
			
			this.setLayout(gridLayout);
			
			postalLabel = new Label(this, SWT.NONE);
			postalLabel.setText(LanguageManager.CONTACT_EDITOR_POSTAL);
			
			moreButton = new Button(this, SWT.PUSH);
			moreButton.setImage(Res.image("contact_add_line.png"));
			moreButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					
					addLine();					
				}
			});
		}

	}
	
	@Override
	public void remove(Composite item) {
		// Disposes the row first, then drops it from the list and relays out the area.
		item.dispose();
		
		postalLineList.remove(item);
		
		mContainer.areaSizeChanged();
		this.getParent().layout();
		
	}

}
