/*
 * Contract for a main-frame content section: toolbar actions, item view, content view, display
 * name and disposal.
 */
package oms.ods.ui;

import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;

public interface IContentDisplay {
	
    public void createToolbar (ToolBarManager toolBarMan);
    
    public Composite createItemsView (Composite parent);
    
    public Composite createContentView (Composite parent, MainFrameLayout mainframe);
    
    public void dispose();
    
    public String getName();

}
