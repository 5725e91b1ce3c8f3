/*
 * Shows the items available for backup as a three-level checkbox tree (an all root, then items,
 * then entries) and turns the user's checks into a trimmed BackupList. BuildList fills the tree
 * from a fetched list. The selection listener keeps the check and gray states of parents and
 * children consistent, and marks the page complete when the root is checked. GetSelectedList
 * prunes unchecked items and entries from the list stored on the root.
 */
package oms.ods.backup;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupListItemEntry;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SelectItemPage extends WizardPage {
	private Tree tree;
	private TreeItem root;
	private Composite mParent;

	public SelectItemPage() {
		super("wizardPage");
		setTitle(LanguageManager.SelectItemPage_Select);
		setDescription(LanguageManager.WorkingPage_SelectAtleast1);
	}

	/**
	 * Create contents of the wizard.
	 */

	public void createControl(Composite parent) {
		mParent = parent;
		// The page starts incomplete; only a check that leaves the root checked completes it.
		setPageComplete(false);
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);

		// SWT.CHECK gives each row a checkbox, and toggling one fires a selection event whose
		// detail is SWT.CHECK.
		tree = new Tree(container, SWT.CHECK);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		TreeColumn c = new TreeColumn(tree, SWT.LEFT);
		c.setText(LanguageManager.SelectItemPage_ID);
		c.setWidth(100);
		c = new TreeColumn(tree, SWT.LEFT);
		c.setText(LanguageManager.SelectItemPage_Name);
		c.setWidth(200);
		c = new TreeColumn(tree, SWT.LEFT);
		c.setText(LanguageManager.SelectItemPage_Description);
		c.setWidth(200);

		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles are handled; a plain row selection does nothing.
				if (e.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) e.item;
					item.setGrayed(false);
					// The new state is pushed down two levels, which reaches the deepest rows when
					// a click lands on the root.
					for (TreeItem it : item.getItems()) {
						it.setChecked(item.getChecked());
						it.setGrayed(false);
						for (TreeItem i : it.getItems()) {
							i.setChecked(it.getChecked());
							i.setGrayed(false);
						}
					}
					// The state is then recomputed upward: a parent is checked if any child is
					// checked, and grayed if not all are. With 2 of 3 entries checked, the parent
					// is checked and grayed.
					TreeItem parent = item.getParentItem();
					if (parent != null) {
						int pcheck = 0;
						for (TreeItem it : parent.getItems()) {
							if (it.getChecked())
								pcheck++;
						}
						parent.setChecked(pcheck > 0);
						parent.setGrayed(pcheck < parent.getItems().length);
						TreeItem pparent = parent.getParentItem();
						if (pparent != null) {
							int ppcheck = 0;
							for (TreeItem it : pparent.getItems()) {
								if (it.getChecked())
									ppcheck++;
							}
							pparent.setChecked(ppcheck > 0);
							pparent.setGrayed(ppcheck < pparent.getItems().length);
						}
					}
					// Because checks propagate up, the root is checked whenever any row below it
					// is checked.
					setPageComplete(root.getChecked());
					return;
				}
			}
		});
		tree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent arg0) {
			}

			public void treeExpanded(TreeEvent arg0) {
			}

		});
		tree.setBounds(10, 10, 562, 283);
	}
	public void BuildList(BackupList list) {
		// A null list means the fetch failed; only the description changes, and the tree keeps its
		// old contents.
		if (list == null) {
			// 211: service busy
			if (211 == ((BackupWizard) getWizard()).Backuper.getLastError()) {
				setDescription(LanguageManager.WorkingPage_SERVICE_BUSY);
			} else {
				setDescription(LanguageManager.SelectItemPage_getbackupListfailed);
			}
			return;
		}
		// Old rows are removed so a repeated call rebuilds the tree instead of adding a second
		// one.
		tree.removeAll();
		tree.clearAll(true);

		root = new TreeItem(tree, SWT.NONE, 0);
		root.setText(LanguageManager.SelectItemPage_ALL);
		// Each row stores its list, item or entry as data so GetSelectedList can map checks back
		// to model objects.
		root.setData(list);

		for (BackupListItem item : list.listItem) {
			TreeItem ti = new TreeItem(root, SWT.NONE);
			ti.setText(new String[] { item.id, item.name, item.description });
			ti.setData(item);
			for (BackupListItemEntry entry : item.listItemEntry) {
				TreeItem subti = new TreeItem(ti, SWT.NONE);
				subti.setText(new String[] { entry.id, entry.name, entry.description });
				subti.setData(entry);
			}
		}

		root.setExpanded(true);

	}

	public BackupList GetSelectedList() {
		// An unchecked root yields null. Otherwise the list passed to BuildList is pruned in
		// place, so removed items and entries stay removed from that object.
		if (root.getChecked()) {
			BackupList list = (BackupList) root.getData();
			for (TreeItem item : root.getItems()) {
				BackupListItem li = (BackupListItem) item.getData();
				if (item.getChecked()) {
					for (TreeItem subitem : item.getItems()) {
						BackupListItemEntry entry = (BackupListItemEntry) subitem.getData();
						if (!subitem.getChecked()) {
							// Removal is safe inside these loops because they iterate over tree
							// items, not over the list being changed.
							li.listItemEntry.remove(entry);
						}
					}
				} else {
					list.listItem.remove(li);
				}
			}

			return list;
		}
		return null;
	}

	public IWizardPage getPreviousPage() {
		return getWizard().getPreviousPage(this);
	}
}
