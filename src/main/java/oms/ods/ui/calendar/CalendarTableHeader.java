/*
 * Draws the column header row for the calendar list. A check column comes first, followed by
 * title, start, end and description labels chained left to right with FormLayout. The constructor
 * builds one paint listener shared by the four text labels. It draws a top rule, a bottom rule and
 * a left edge line on each, so adjacent left edges form the column separators. The check label
 * gets its own listener without the left line. Title, start and end all take the width
 * MainFrameLayout reports for column 5, and description stretches to the right edge.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CalendarTableHeader extends Composite {

    public CLabel checkLabel;

    private CLabel titleLabel;
    private CLabel startLabel;
    private CLabel endLabel;
    private CLabel descLabel;

    public CalendarTableHeader(Composite parent, int style,
            MainFrameLayout layout) {
        super(parent, style);

        this.setLayout(new FormLayout());
        this.setBackgroundImage(Res.image("table_header_bg.png"));
        this.setBackgroundMode(1073741824);

        PaintListener listener = new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                // The cast holds because the listener is only added to CLabels, which are
                // Composites. Only the width and height of the bounds are used, so drawing stays
                // in the label's own coordinates.
                Composite composite = (Composite) e.getSource();
                Rectangle rect = composite.getBounds();

                gc.setLineWidth(1);
                gc.setForeground(Res.getColor("tableHeaderTop"));
                // The top rule sits at y=1 and the bottom at height-1, so on a 24-pixel-tall label
                // they land on rows 1 and 23.
                gc.drawLine(0, 1, rect.width, 1);
                gc.setForeground(Res.getColor("tableHeaderBottom"));
                gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
                gc.setForeground(Res.getColor("tableHeaderVertical"));
                // This x=0 line on each text label is what separates it from the column to its
                // left.
                gc.drawLine(0, 0, 0, rect.height);
            }
        };

        // One width W serves the three fixed text columns. Title starts at x=40, start at 40+W and
        // end at 40+2W, and description fills from 40+3W to the right edge.
        int width = layout.getColumnWidth(5);
        // The check label must exist before initTitleLabel, since the title attaches to it. The
        // same chaining fixes the order of the remaining init calls, each attaching to the label
        // made before it.
        initCheckLabel();

        initTitleLabel(listener, width);
        initStartLabel(listener, width);
        initEndLabel(listener, width);
        initDescLabel(listener);
    }

    /**
     * Set check label, its paintlistener and layoutdata
     */
    private void initCheckLabel() {
        Image checkNone = Res.image("column_check_none.png");
        // Init check label
        checkLabel = new CLabel(this, SWT.NONE);
        checkLabel.setAlignment(SWT.CENTER);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        // A fixed 40-pixel column; the title's left attachment starts at this label's right edge.
        data.width = 40;
        checkLabel.setLayoutData(data);
        checkLabel.setImage(checkNone);

        // Same rules as the text labels' listener but without the x=0 vertical line, as the check
        // column is leftmost.
        PaintListener listener = new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite composite = (Composite) e.getSource();
                Rectangle rect = composite.getBounds();

                gc.setLineWidth(1);
                gc.setForeground(Res.getColor("tableHeaderTop"));
                gc.drawLine(0, 1, rect.width, 1);
                gc.setForeground(Res.getColor("tableHeaderBottom"));
                gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
            }
        };

        checkLabel.addPaintListener(listener);
    }

    /**
     * Set title label, its paintlistener and layoutdata
     * 
     * @param listener
     *            Paint Listener
     * @param width
     *            Width of label
     */
    private void initTitleLabel(PaintListener listener, int width) {
        // Init title label
        titleLabel = new CLabel(this, SWT.NONE);
        titleLabel.setAlignment(SWT.LEFT);
        FormData data = new FormData();
        // Attaching to a control with offset 0 places this label flush against that control's
        // right side.
        data.left = new FormAttachment(checkLabel, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = width;
        titleLabel.setLayoutData(data);
        titleLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_TITLE);
        setCLabelStyle(titleLabel, listener);
    }

    /**
     * Set start label, its paintlistener and layoutdata
     * 
     * @param listener
     *            Paint Listener
     * @param width
     *            Width of label
     */
    private void initStartLabel(PaintListener listener, int width) {
        // Init start label
        startLabel = new CLabel(this, SWT.NONE);
        startLabel.setAlignment(SWT.LEFT);
        FormData data = new FormData();
        data.left = new FormAttachment(titleLabel, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = width;
        startLabel.setLayoutData(data);
        startLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_START);
        setCLabelStyle(startLabel, listener);
    }

    /**
     * Set end label, its paintlistener and layoutdata
     * 
     * @param listener
     *            Paint Listener
     * @param width
     *            Width of label
     */
    private void initEndLabel(PaintListener listener, int width) {
        // Init end label
        endLabel = new CLabel(this, SWT.NONE);
        endLabel.setAlignment(SWT.LEFT);
        FormData data = new FormData();
        data.left = new FormAttachment(startLabel, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = width;
        endLabel.setLayoutData(data);
        endLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_END);
        setCLabelStyle(endLabel, listener);
    }

    /**
     * Set description label, its paintlistener and layoutdata
     * 
     * @param listener
     *            Paint Listener
     */
    private void initDescLabel(PaintListener listener) {
        // Init description label
        descLabel = new CLabel(this, SWT.NONE);
        descLabel.setAlignment(SWT.LEFT);
        FormData data = new FormData();
        data.left = new FormAttachment(endLabel, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        // Only the description has both left and right attachments, so it takes whatever width is
        // left after the fixed columns.
        data.right = new FormAttachment(100, 0);
        descLabel.setLayoutData(data);
        descLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_DESCRIPTION);
        setCLabelStyle(descLabel, listener);
    }

    /**
     * Set foreground color, font and paint listener of a label
     * 
     * @param label
     * @param listener
     */
    private void setCLabelStyle(CLabel label, PaintListener listener) {
        label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Each label gets its own Font, an operating-system resource that garbage collection does
        // not free. The dispose listener below releases it together with the label.
        final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);
        label.setFont(font);
        label.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }
        });
        label.addPaintListener(listener);
    }
}
