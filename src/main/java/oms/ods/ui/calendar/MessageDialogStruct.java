package oms.ods.ui.calendar;

/**
 * Contents of a CalendarShowMessageDialog: title, message and the skin image shown beside it.
 */
public class MessageDialogStruct {
	public String title;
	public String message;
	public String imageName;
}
