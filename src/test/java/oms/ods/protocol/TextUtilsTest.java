/*
 * Checks that formatting a millisecond time and parsing it back gives the same value, and that
 * unparseable text gives 0. Also checks how the limit helpers cut text and treat null as empty
 * text.
 */
package oms.ods.protocol;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextUtilsTest {

	@Test
	public void formatDateAndParseDateAreInverses() {
		long t = 1293839999123L;
		assertEquals(t, TextUtils.parseDate(TextUtils.formatDate(t)));
		assertEquals(0, TextUtils.parseDate("garbage"));
	}

	@Test
	public void limitsCutTextAndTreatNullAsEmpty() {
		// A null body gives "", and only the first n characters count when bodies are compared
		// with a limit.
		assertEquals("", TextUtils.getLimitedBody(null, 3));
		assertEquals("abc", TextUtils.getLimitedBody("abcdef", 3));
		assertEquals("ab", TextUtils.getLimitedBody("ab", 3));
		assertTrue(TextUtils.equalsWithLimit("abcX", "abcY", 3));
		assertFalse(TextUtils.equalsWithLimit("abcX", "abcY", 4));
		assertTrue(TextUtils.equalsWithLimit(null, "", 10));
		assertTrue(TextUtils.equals(null, null));
		assertFalse(TextUtils.equals(null, ""));
	}
}
