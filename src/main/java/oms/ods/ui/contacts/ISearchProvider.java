package oms.ods.ui.contacts;

/**
 * Filters the contacts list for the search bar.
 */
public interface ISearchProvider {

	/**
	 * Shows the contacts matching searchStr.
	 */
	public void search(String searchStr);

	/**
	 * Ends the search and shows every contact.
	 */
	public void showAll();
}
