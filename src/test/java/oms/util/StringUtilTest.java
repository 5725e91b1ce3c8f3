/*
 * Exercises StringUtil's comparisons with null arguments, its e-mail detection on vCard EMAIL
 * lines, and IniFile lookups by section from a temporary file.
 */
package oms.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void comparisonsAreNullSafe() {
		// These asserts expect null to equal the empty string, and a null Long or Integer to sort
		// before any value, zero included.
		assertEquals(0, StringUtil.compareString(null, ""));
		assertTrue(StringUtil.compareString("a", "b") < 0);
		assertTrue(StringUtil.compareString("b", null) > 0);
		assertEquals(0, StringUtil.compareLong(null, null));
		assertTrue(StringUtil.compareLong(null, 0L) < 0);
		assertTrue(StringUtil.compareLong(5L, 3L) > 0);
		assertEquals(0, StringUtil.compareInteger(7, 7));
		assertTrue(StringUtil.compareInteger(1, null) > 0);
	}

	@Test
	public void isEmailFindsTheAddressInAVCardLine() {
		assertTrue(StringUtil.isEmail("EMAIL;HOME:john.doe@example.com\r\n"));
		// The address must still be found when a label follows it after a semicolon.
		assertTrue(StringUtil.isEmail("EMAIL;X-CUSTOM:a_b@mail.example.org;My label\r\n"));
		assertFalse(StringUtil.isEmail("EMAIL;HOME:not an address\r\n"));
		assertFalse(StringUtil.isEmail(null));
	}

	@Test
	public void iniFileKeepsKeysPerSection() throws Exception {
		File f = File.createTempFile("ini", ".ini");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// The key theme is written in two sections, and the lookups show that their values stay
		// apart. A key from another section gives null, and so does an unknown section.
		w.write("; comment\n[theme]\ntheme = blue\n[blueShellImage]\ntheme=top.png\nclose=close.png\n");
		w.close();
		IniFile ini = new IniFile();
		ini.load(f.getPath());
		assertEquals("blue", ini.get("theme", "theme"));
		assertEquals("top.png", ini.get("blueShellImage", "theme"));
		assertNull(ini.get("theme", "close"));
		assertNull(ini.get("missing", "theme"));
	}
}
