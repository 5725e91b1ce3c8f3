/*
 * A custom-drawn SWT push button that paints its own background, icon and label, and tracks hover,
 * press and checked states from raw mouse events. The constructors store the visuals and call
 * init, which registers paint, resize, dispose and mouse listeners. The mouse handlers flip the
 * state flags and request a redraw, and repaint then paints background, icon and text in that
 * order. Two flags pick the background mode: gradient fills, swapped background images and icons,
 * or text color only. A left-button release inside the control fires SWT.Selection, and
 * computeSize measures the label through Win32 calls.
 */
package oms.ods.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.internal.win32.LOGFONTA;
import org.eclipse.swt.internal.win32.LOGFONTW;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.internal.win32.TEXTMETRIC;
import org.eclipse.swt.internal.win32.TEXTMETRICA;
import org.eclipse.swt.internal.win32.TEXTMETRICW;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class ODSButton extends ShapeButton {

	/**
	 * Together with backgroundIsText, this picks the paintBackground mode. Both false gives
	 * gradient fills, only this one true gives image and icon swapping, and only backgroundIsText
	 * true gives text-color changes. Both true matches no branch, so the background is left
	 * untouched.
	 */
	private boolean backgroundIsImage = false;
	private boolean backgroundIsText = false;
	private Color mBackgroundTextDefaultColor;
	private Color mBackgroundTextHoveredColor;
	private Color mBackgroundSelectedColor;

	private Image mDefaultBackground;
	private Image mHoveredBackground;
	private Image mSelectedBackground;

	private Image mIcon;
	private String mText;

	/**
	 * isFocused is set by pointer entry and by a left press, and cleared by exit and by every left
	 * release. isSelected is true only between a left press and its release. isChecked stays until
	 * updateChecked changes it. paintBackground tests them in the order hover, pressed, checked,
	 * default.
	 */
	private boolean isFocused;
	private boolean isChecked;
	private boolean isSelected;

	private Color mDefaultTop;
	private Color mDefaultBottom;
	private Color mSelectedTop;
	private Color mSelectedBottom;
	private Color mHoveredTop;
	private Color mHoveredBottom;

	/**
	 * Created with Display.getCurrent(), so the instance must be built on the UI thread. It is the
	 * text color until setTextColor replaces it, and the dispose listener in init frees it.
	 */
	private Color mDefaultTextColor = new Color(Display.getCurrent(), 0x3F, 0x3F, 0x3F);
	private Color mTextColor = mDefaultTextColor;

	/**
	 * The icon starts imageLeftSpace pixels from the left edge when there is a label, and the text
	 * starts imageTextSpace pixels after the icon.
	 */
	private int imageLeftSpace = 15;
	private int imageTextSpace = 8;

	private int textHight = 10;

	private String fontName = "Tahoma";

	private Image defaultIcon;
	private Image hoveredIcon;
	private Image selectedIcon;

	/**
	 * computeSize adds three MARGINs, 12 pixels in all, to the width.
	 */
	static final int MARGIN = 4;

	public void setDefaultIcon(Image defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public void setHoveredIcon(Image hoveredIcon) {
		this.hoveredIcon = hoveredIcon;
	}

	public void setSelectedIcon(Image selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public void setFontName(String name) {
		this.fontName = name;
	}

	public String getFontName() {
		return this.fontName;
	}

	public void setBackgroundTextHoveredColor(
			Color backgroundTextHoveredColor) {
		this.mBackgroundTextHoveredColor = backgroundTextHoveredColor;
	}

	public void setBackgroundTextDefaultColor(
			Color backgroundTextDefaultColor) {
		this.mBackgroundTextDefaultColor = backgroundTextDefaultColor;
	}

	public void setBackgroundTextSelectedColor(Color backgroundSelectedColor) {
		this.mBackgroundSelectedColor = backgroundSelectedColor;
	}

	public void setBackgroundIsText(boolean backgroundIsText) {
		this.backgroundIsText = backgroundIsText;
	}

	public void setBackgroundIsImage(boolean backgroundIsImage) {
		this.backgroundIsImage = backgroundIsImage;
	}

	public void setDefaultBackgroundImage(Image defaultBackground) {
		this.mDefaultBackground = defaultBackground;
	}

	public void setHoveredBackgroundImage(Image hoveredBackground) {
		this.mHoveredBackground = hoveredBackground;
	}

	public void setSelectedBackgroundImage(Image selectedBackground) {
		this.mSelectedBackground = selectedBackground;
	}

	public void setTextHight(int textHight) {
		this.textHight = textHight;
	}

	public void setTextColor(Color textColor) {
		this.mTextColor = textColor;
	}

	public void setImageTextSpace(int imageTextSpace) {
		this.imageTextSpace = imageTextSpace;
	}

	public void setImageLeftSpace(int imageLeftSpace) {
		this.imageLeftSpace = imageLeftSpace;
	}

	public void setIcon(Image _mIcon) {
		this.mIcon = _mIcon;
	}

	public void setText(String _mText) {
		this.mText = _mText;
	}

	public void setDefaultTop(Color _mDefaultTop) {
		this.mDefaultTop = _mDefaultTop;
	}

	public void setDefaultBottom(Color _mDefaultBottom) {
		this.mDefaultBottom = _mDefaultBottom;
	}

	public void setSelectedTop(Color _mSelectedTop) {
		this.mSelectedTop = _mSelectedTop;
	}

	public void setSelectedBottom(Color _mSelectedBottom) {
		this.mSelectedBottom = _mSelectedBottom;
	}

	public void setHoveredTop(Color _mHoveredTop) {
		this.mHoveredTop = _mHoveredTop;
	}

	public void setHoveredBottom(Color _mHoveredBottom) {
		this.mHoveredBottom = _mHoveredBottom;
	}

	/**
	 * Gradient-mode constructor: each state uses a top and bottom color pair, and a state whose
	 * pair contains a null stays unpainted.
	 */
	public ODSButton(Composite parent, int style, Image icon, String text,
			Color defaultTop, Color defaultBottom, Color selectedTop,
			Color selectedBottom, Color hoveredTop, Color hoveredBottom) {
		super(parent, style);
		mIcon = icon;
		mText = text;
		mDefaultTop = defaultTop;
		mDefaultBottom = defaultBottom;
		mSelectedTop = selectedTop;
		mSelectedBottom = selectedBottom;
		mHoveredTop = hoveredTop;
		mHoveredBottom = hoveredBottom;

		init();
	}

	/**
	 * Image-mode constructor. The default image is applied at once, so the control shows it before
	 * the first paint.
	 */
	public ODSButton(Composite parent, int style, Image icon, String text,
			Image defaultBackground, Image hoveredBackground,
			Image selectedBackground) {
		super(parent, style);
		mIcon = icon;
		mText = text;
		mDefaultBackground = defaultBackground;
		mHoveredBackground = hoveredBackground;
		mSelectedBackground = selectedBackground;
		backgroundIsImage = true;
		setBackgroundImage(mDefaultBackground);

		init();
	}   
	
	
	/**
	 * Passes null for all six gradient colors, so the background stays unpainted until colors are
	 * set or another mode is chosen.
	 */
	public ODSButton(Composite parent, int style, Image icon, String text) {
		this(parent, style, icon, text, null, null, null, null, null, null);
	}

	public ODSButton(Composite parent, int style) {
		this(parent, style, null, null);
	}

	/**
	 * Each constructor that does not delegate calls this exactly once; a second call would
	 * register every listener twice.
	 */
	private void init() {
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent pe) {
				repaint(pe.gc);
			}

		});
		
		
		// A resize changes the bounds that repaint fills and centers against, so the whole control
		// is redrawn.
		addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				redraw();
			}
		});

		addListener(SWT.Dispose, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Only mDefaultTextColor is disposed here, because it is the one color this class
				// creates. Colors and images passed in are not disposed by this listener.
				mDefaultTextColor.dispose();
			}
		});

		// A single listener serves all four mouse event types and dispatches on event.type.
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					mouseDown(event);
					break;
				case SWT.MouseUp:
					mouseUp(event);
					break;
				case SWT.MouseEnter:
					mouseEnter(event);
					break;
				case SWT.MouseExit:
					mouseExit(event);
					break;
				default:
					break;
				}
			}
		};
		int[] events = new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter,
				SWT.MouseExit };
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
	}

	private void mouseDown(Event e) {
		// Only the left button (button 1) presses the control; other buttons are ignored.
		if (e.button != 1) {
			return;
		}
		this.isFocused = true;
		this.isSelected = true;
		redraw();
	}

	private void mouseUp(Event e) {
		if (e.button == 1) {
			// Selection fires only if isFocused is still set and the release point is inside the
			// client area. mouseExit clears isFocused, so pressing, dragging out and releasing
			// outside fires nothing.
			if (this.isFocused && getClientArea().contains(e.x, e.y)) {
				Event event = new Event();
				if ((getStyle() & 4) != 0) {
					event.detail = 4;
				}
				// Listeners may dispose the control, which is why setSelectedBgColor and the
				// redraw below check isDisposed first.
				notifyListeners(SWT.Selection, event);
				setSelectedBgColor();
			}
			// Both flags are cleared even while the pointer is still over the control. After a
			// click, the hover look returns only when the pointer leaves and re-enters.
			this.isFocused = false;
			this.isSelected = false;
			if (!isDisposed()) {
				redraw();
			}
		}

	}

	private void mouseEnter(Event e) {
		this.isFocused = true;
		redraw();
	}

	private void mouseExit(Event e) {
		this.isFocused = false;
		redraw();
	}


	private void repaint(GC gc) {
		// Bounds are rebuilt at origin 0,0 because painting uses control-relative coordinates,
		// while getBounds reports the position in the parent.
		Rectangle bounds = new Rectangle(0, 0, super.getBounds().width,
				super.getBounds().height);
		paintBackground(gc, bounds);
		// paintBackground runs first because it may replace mIcon through setIcon (image mode) or
		// mTextColor (text mode). The arguments read here and in paintText then see the new values
		// in the same pass.
		paintIcon(gc, bounds, mIcon, mText);
		paintText(gc, bounds, mIcon == null ? null : mIcon.getBounds(), mText);
	}

	private void fillRectangle(GC gc, Rectangle bounds) {
		// With the vertical flag, SWT fades from the foreground color at the top to the background
		// color at the bottom. That is why callers set the Top color as foreground and the Bottom
		// color as background.
		gc.fillGradientRectangle(bounds.x, 0, bounds.width, bounds.height, true /* vertical */);
	}

	private void paintBackground(GC gc, Rectangle bounds) {
		if (backgroundIsImage == false && backgroundIsText == false) {
			// Hover means focused but not pressed; pressed takes priority over checked, and
			// checked over default. A null in the chosen pair skips painting instead of falling
			// back to another state.
			if (isFocused && !isSelected) {
				if (mHoveredBottom == null || mHoveredTop == null) {
					return;
				}
				gc.setBackground(mHoveredBottom);
				gc.setForeground(mHoveredTop);
				fillRectangle(gc, bounds);
			} else if (isFocused && isSelected) {
				if (mSelectedBottom == null || mSelectedTop == null) {
					return;
				}
				gc.setBackground(mSelectedBottom);
				gc.setForeground(mSelectedTop);
				fillRectangle(gc, bounds);
			} else if (isChecked) {
				if (mSelectedBottom == null || mSelectedTop == null) {
					return;
				}
				gc.setBackground(mSelectedBottom);
				gc.setForeground(mSelectedTop);
				fillRectangle(gc, bounds);
			} else {
				if (mDefaultBottom == null || mDefaultTop == null) {
					return;
				}
				gc.setBackground(mDefaultBottom);
				gc.setForeground(mDefaultTop);
				fillRectangle(gc, bounds);
			}
		} else if (backgroundIsImage == true && backgroundIsText == false) {
			// Image mode draws nothing with gc. It swaps the control's background image and the
			// icon for the current state. A missing image or icon leaves the previous one in
			// place, so the last state's look persists for that part.
			if (isFocused && !isSelected) {
				if (mHoveredBackground == null && hoveredIcon == null) {
					return;
				}
				if (mHoveredBackground != null) {
					setBackgroundImage(mHoveredBackground);
				}
				if (hoveredIcon != null) {
					setIcon(hoveredIcon);
				}

			} else if (isFocused && isSelected) {
				if (mSelectedBackground == null && selectedIcon == null) {
					return;
				}
				if (mSelectedBackground != null) {
					setBackgroundImage(mSelectedBackground);
				}
				if (selectedIcon != null) {
					setIcon(selectedIcon);
				}
			} else if (isChecked) {
				if (mSelectedBackground == null && selectedIcon == null) {
					return;
				}
				if (mSelectedBackground != null) {
					setBackgroundImage(mSelectedBackground);
				}
				if (selectedIcon != null) {
					setIcon(selectedIcon);
				}
			} else {
				if (mDefaultBackground == null && defaultIcon == null) {
					return;
				}
				if (mDefaultBackground != null) {
					setBackgroundImage(mDefaultBackground);
				}
				if (defaultIcon != null) {
					setIcon(defaultIcon);
				}
			}
		} else if (backgroundIsImage == false && backgroundIsText == true) {
			// Text mode only changes the label color; no background is drawn.
			if (isFocused && !isSelected) {
				if (mBackgroundTextHoveredColor == null) {
					return;
				}
				setTextColor(mBackgroundTextHoveredColor);
			} else if (isFocused && isSelected) {
				if (mBackgroundSelectedColor == null) {
					return;
				}
				setTextColor(mBackgroundSelectedColor);
			} else if (isChecked) {
				if (mBackgroundSelectedColor == null) {
					return;
				}
				setTextColor(mBackgroundSelectedColor);
			} else {
				if (mBackgroundTextDefaultColor == null) {
					return;
				}
				setTextColor(mBackgroundTextDefaultColor);
			}
		}
	}

	private void paintIcon(GC gc, Rectangle bounds, Image image, String text) {
		if (image == null) {
			return;
		}
		int imgHeight = image.getBounds().height;
		// Centers the icon vertically: a 30-pixel-high control and a 16-pixel icon give (30 - 16)
		// / 2 = 7.
		int topSpacer = (bounds.height - imgHeight) / 2;

		// With a label the icon is inset by imageLeftSpace; without one it sits at the left edge.
		if (text != null && text.length() != 0) {
			gc.drawImage(image, imageLeftSpace, topSpacer);
		} else {
			gc.drawImage(image, 0, topSpacer);
		}
	}

	private void paintText(GC gc, Rectangle bounds, Rectangle imageBounds,
			String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		int imgWidth = 0;
		if (imageBounds != null) {
			imgWidth = imageBounds.width;
		}

		// The extent uses the GC's current font, which in a paint event is the control's font as
		// set by setFont.
		org.eclipse.swt.graphics.Point se = gc.textExtent(text);
		int textTop = (bounds.height - se.y) / 2;

		String textToUse = text;
		gc.setForeground(mTextColor);

		// With the defaults and a 16-pixel icon, the text starts at 15 + 16 + 8 = 39.
		if (imgWidth > 0) {
			// 左余白・画像幅・画像とテキストの間隔の後にテキストを描画
			int x = imageLeftSpace + imgWidth + imageTextSpace;
			int y = textTop - 1;
			// The true flag draws the string transparently, so the background painted earlier
			// shows through.
			gc.drawString(textToUse, x, y, true);
		} else {
			// Centered and then shifted 3 pixels left: a width of 100 and a text width of 40 give
			// (100 - 40) / 2 - 3 = 27.
			int x = (bounds.width - se.x) / 2 - 3;
			int y = textTop - 1;
			gc.drawString(textToUse, x, y, true);
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// One TypedListener wraps the SelectionListener and is registered for both Selection and
		// DefaultSelection. The mouse handlers here send only Selection.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be
	 * notifed when the user changes the receiver's selection.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	@Override
	protected void checkSubclass() {
		super.checkSubclass();
	}

	private void setSelectedBgColor() {
		if (!isDisposed()) {

			redraw();

		}
	}

	/**
	 * Returns early for a disposed control or an unchanged state, so repeated calls cause no
	 * redraw.
	 */
	public void updateChecked(boolean checked) {
		if (isDisposed())
			return;
		if (checked && isChecked)
			return;
		if (!checked && !isChecked)
			return;
		this.isChecked = checked;
		redraw();
	}

	/**
	 * Width is the icon width, plus 8 when the text is non-empty, plus the measured text width,
	 * plus 12. Height is the taller of icon and text, plus 10. Example: a 16x16 icon and text
	 * measuring 50x13 with no border give 16 + 8 + 50 + 12 = 86 by max(16, 13) + 10 = 26.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();

		int width = 0, height = 0, border = getBorderWidth();
		int extra = 0;

		boolean hasImage = mIcon != null;
		boolean hasText = mText != null;

		if (hasImage) {
			if (mIcon != null) {
				Rectangle rect = mIcon.getBounds();
				width += rect.width;
				if (hasText && mText.length() != 0) {
					width += 8;
				}
				height += rect.height;
				extra += 8;
			}
		}
		if (hasText) {
			// The control's font is selected into the DC so that measurement matches the font set
			// with setFont. The old font is restored, and the DC released, once measuring is done.
			long hDC = OS.GetDC(handle);

			long oldFont = 0;
			long newFont = OS.SendMessage(handle, OS.WM_GETFONT, 0, 0);
			if (newFont != 0) {
				oldFont = OS.SelectObject(hDC, newFont);
			}

			Object o = OS.IsUnicode ? (Object) new TEXTMETRICW()
					: (Object) new TEXTMETRICA();
			OS.GetTextMetrics(hDC, (TEXTMETRIC) o);
			int length = mText.length();
			if (length == 0) {
				// Empty text still contributes the font's line height.
				height = Math.max(height, ((TEXTMETRIC) o).tmHeight);
			} else {
				extra = Math.max(8, ((TEXTMETRIC) o).tmAveCharWidth);
				// TCHAR converts the label using getCodePage2's code page and appends a
				// terminating null, which lets DrawText take -1 as the length.
				TCHAR buffer = new TCHAR(getCodePage2(), this.mText, true);
				RECT rect = new RECT();
				// 1行テキストとして描画サイズだけを計測する
				int flags = OS.DT_CALCRECT | OS.DT_SINGLELINE;
				OS.DrawText(hDC, buffer, -1, rect, flags);
				// rect starts at all zeros, so right - left and bottom - top are the measured
				// width and height.
				width += rect.right - rect.left;
				height = Math.max(height, rect.bottom - rect.top);
			}

			if (newFont != 0) {
				OS.SelectObject(hDC, oldFont);
			}
			OS.ReleaseDC(handle, hDC);
		}

		width += 3 * MARGIN;
		height += 10;

		// A hint replaces the computed content size, but the border is still added on top of it.
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;

		width += border * 2;
		height += border * 2;

		return new Point(width, height);
	}

	/**
	 * Returns 0 on Unicode builds. Otherwise it returns the code page of the control font's
	 * character set, which TranslateCharsetInfo places at index 1 of its result array. If that
	 * lookup fails, it falls back to the system ANSI code page.
	 */
	int getCodePage2() {
		if (OS.IsUnicode)
			return 0;

		// Find the codepage and the character set of the font
		long hFont = OS.SendMessage(handle, OS.WM_GETFONT, 0, 0);

		Object o = OS.IsUnicode ? (Object) new LOGFONTW()
				: (Object) new LOGFONTA();

		OS.GetObject(hFont, LOGFONT.sizeof, (LOGFONT) o);
		int cs = ((LOGFONT) o).lfCharSet;
		// Keeps only the low 8 bits of lfCharSet.
		cs = cs & 0xFF;

		int[] lpCs = new int[8];
		if (OS.TranslateCharsetInfo(cs, lpCs, OS.TCI_SRCCHARSET)) {
			return lpCs[1];
		}

		return OS.GetACP();
	}
}
