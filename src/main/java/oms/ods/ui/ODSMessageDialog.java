/*
 * A JFace MessageDialog that sizes itself from its own image and message and lays its buttons out
 * in one centered row. The constructor keeps the message and the button count. getInitialSize
 * combines getImageSize and getMessageSize with fixed allowances, and createButtonBar builds the
 * row with one grid column per button.
 */
package oms.ods.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ODSMessageDialog extends MessageDialog {

	/**
	 * These values match MessageDialog's ERROR, INFORMATION, QUESTION and WARNING kinds and are
	 * meant to be passed as dialogImageType.
	 */
	public final static int IMAGE_TYPE_ERROR = 1;
	
	public final static int IMAGE_TYPE_INFO = 2;
	
	public final static int IMAGE_TYPE_QUESTION = 3;
	
	public final static int IMAGE_TYPE_WARNING = 4;

	private String dialogMessage;
	private int buttonCount;
	
	
	public ODSMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		this.dialogMessage = dialogMessage;
		// dialogButtonLabels must not be null; its length sets both the width allowance and the
		// column count of the button row.
		buttonCount = dialogButtonLabels.length;
	}

	@Override
	protected Point getInitialSize() {
		Point imageSize = getImageSize();
		Point messageSize = getMessageSize();

		int imageWidth = imageSize.x;
		int imageHeight = imageSize.y;

		int messageWidth = messageSize.x;
		int messageHeight = messageSize.y;

		// Example: 2 buttons, a 32x32 image and three 15-pixel lines whose widest is 200 pixels
		// give a width of 160 + 32 + 200 = 392 and a height of 110 + max(32, 45) = 155.
		int width = 80 * buttonCount + imageWidth + messageWidth;

		int height = 110 + (imageHeight > messageHeight ? imageHeight : messageHeight);

		return new Point(width, height);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(buttonCount, false);
        
		composite.setLayout(layout);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		// Spans two columns of the parent's grid layout and centers the button row within them.
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		createButtonsForButtonBar(composite);

		return composite;
	}

	private Point getMessageSize() {
		int width = 0;
		int height = 0;

		if (dialogMessage != null && !dialogMessage.isEmpty()) {
			GC gc = new GC(Display.getCurrent());

			String[] messages = dialogMessage.split("\n");
			for (int i = 0; i < messages.length; i++) {
				// Each line is measured with a GC created on the display, and the widest line sets
				// the width.
				width = (width > gc.stringExtent(messages[i]).x ? width : gc.stringExtent(messages[i]).x);
			}
			// stringExtent does not break at newlines, so the whole message yields one line's
			// height, which is multiplied by the line count. split drops trailing empty strings,
			// so a final newline adds no height.
			height = gc.stringExtent(dialogMessage).y * messages.length;
			// The GC holds a native resource, so it is disposed as soon as measuring is done.
			gc.dispose();
		}

		return new Point(width, height);
	}

	private Point getImageSize() {
		Image image = getImage();
		int width = 0;
		int height = 0;

		if (image != null) {
			final Rectangle imageBounds = image.getBounds();
			width = imageBounds.width;
			height = imageBounds.height;
		}
		return new Point(width, height);
	}
}
