/*
 * Prints autoCapitalize results for several examples so they can be checked by eye; nothing is
 * asserted.
 */
package com.lorlelin.raxa.common.util;

import org.junit.Before;
import org.junit.Test;

public class StringUtilTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testAutoCapitalize() {
		System.out.println (StringUtil.autoCapitalize("This Is Me", "this is me"));
		System.out.println (StringUtil.autoCapitalize("This is me", "this is me"));
		System.out.println (StringUtil.autoCapitalize("This Is Me", "this is me"));
		// With one word, each tally only needs to exceed 0, so the output is This Is Me.
		System.out.println (StringUtil.autoCapitalize("This", "this is me"));
		System.out.println (StringUtil.autoCapitalize("THIS IS ME", "this is me"));
	}

}
