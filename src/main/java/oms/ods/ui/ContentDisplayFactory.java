package oms.ods.ui;

import oms.ods.ui.bookmark.BookmarkContentDisplay;
import oms.ods.ui.calendar.CalendarContentDisplay;
import oms.ods.ui.contacts.ContactsContentDisplay;
import oms.ods.ui.email.EmailContentDisplay;
import oms.ods.ui.messages.MessagingContentDisplay;
import oms.ods.ui.notes.NotesContentDisplay;
import oms.ods.ui.tasks.TasksContentDisplay;

/**
 * Creates the content display for a content type.
 */
public class ContentDisplayFactory 
{
	/**
	 * Returns the content display for the given content type, or null for an unknown type.
	 */
	static final IContentDisplay createContent(MainFrame mainFrame, int contentTypeEnu, Object args) 
	{
		IContentDisplay content = null;
		
		// Valid codes are 1 to 7. Any other value, including 0, returns null, so callers must
		// check. Only the calendar view receives mainFrame and args.
		switch ( contentTypeEnu ) {

			case 1: // contacts
				content = new ContactsContentDisplay();
				break;

			case 2: // calendar
				content = new CalendarContentDisplay(mainFrame, args);
				break;

			case 3: // tasks
				content = new TasksContentDisplay();
				break;

			case 4: // email
				content = new EmailContentDisplay();
				break;

			case 5: // messages
				content = new MessagingContentDisplay();
				break;

			case 6: // notes
				content = new NotesContentDisplay();
				break;

			case 7: // bookmarks
				content = new BookmarkContentDisplay();
				break;
		}

		return content;
	}
}
