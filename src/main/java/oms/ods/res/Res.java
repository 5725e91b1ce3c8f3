/*
 * Supplies images and colours to the SWT user interface. Loading the class picks a theme style and
 * resource directory from the vendor string, then reads colour definitions from that directory's
 * color.properties. initial must be called with a device and base path before image or
 * imageDescriptor, since both use the path it sets and image also uses the resource manager.
 * release disposes the manager, which owns every image created through it. Colours are parsed on
 * first request and cached by key.
 */
package oms.ods.res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import oms.ods.OdsUtil;

import org.eclipse.jface.resource.DeviceResourceManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class Res {

	public static String DEFAULT_IMAGE_PATH = "res/drawable/";

	public static final int THEME_STYLE_CMCC = 0;
	public static final int THEME_STYLE_DELL = 1;
	public static int themeStyle = THEME_STYLE_CMCC;

	public static final String RES_PATH_CMCC = "res/drawable/";
	public static final String RES_PATH_DELL = "res_dell/drawable/";

	private static ResourceManager gResMgr;
	private static String sPath;
	private static String vendorResPath;
	private static Properties p;
	private static HashMap<String, Color> colorMap;
	static {
		// equalsIgnoreCase on the literal accepts a null vendor, which falls to the default
		// branch.
		if ("dell".equalsIgnoreCase(OdsUtil.GetVendor())) {
			themeStyle = THEME_STYLE_DELL;
			DEFAULT_IMAGE_PATH = Res.RES_PATH_DELL;
		} else {
			themeStyle = THEME_STYLE_CMCC;
			DEFAULT_IMAGE_PATH = Res.RES_PATH_CMCC;
		}
		// A relative path, resolved against the working directory; for the default theme it is
		// res/drawable/color.properties.
		File resource = new File(DEFAULT_IMAGE_PATH + "color.properties");
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(resource);
			p = new Properties();
			p.load(inStream);
			colorMap = new HashMap<String,Color>();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// constructor/destructor
	public static void initial(Device device, String path) {
		gResMgr = new DeviceResourceManager(device);
		sPath = path;
		// Vendor overrides sit three levels above the base path, under vendor/res/; path must end
		// with a separator since the parts are simply concatenated.
		vendorResPath = sPath + "../../../vendor/res/";
	}

	public static void release() {
		gResMgr.dispose();
	}

	/**
	 * Uses a file of the same name under the vendor directory when one exists, else the base path;
	 * returns null if loading throws. Callers should not dispose the result, since the manager
	 * owns it.
	 */
	public static Image image(String key) {
		Image image = null;
		String resFilePath = sPath;

		try {
			File f = new File(vendorResPath + key);
			if (f.exists()) {
				resFilePath = vendorResPath;
			}
			ImageDescriptor imgDesc = ImageDescriptor
					.createFromFile(null, resFilePath + key);
			image = gResMgr.createImage(imgDesc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Unlike image, this never looks in the vendor directory.
	 */
	public static ImageDescriptor imageDescriptor(String key) {
		return ImageDescriptor.createFromFile(null, sPath + key);
	}
	
	/**
	 * Entries are decimal "r,g,b" triples: a value of "255,128,0" splits into three parts and
	 * yields Color(255,128,0), cached so later calls return the same instance. Must run on the UI
	 * thread, because Display.getCurrent is null on other threads.
	 */
	public static Color getColor(String key){
		if(colorMap.get(key)!=null){
			return colorMap.get(key);
		}
		String rgb = p.getProperty(key);
		String[] source = rgb.split(",");
		int r = Integer.parseInt(source[0]);
		int g = Integer.parseInt(source[1]);
		int b = Integer.parseInt(source[2]);
		Color color = new Color(Display.getCurrent(),r,g,b);
		colorMap.put(key, color);
		return color;
	}
}
