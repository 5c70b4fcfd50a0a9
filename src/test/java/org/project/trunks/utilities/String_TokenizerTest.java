package org.project.trunks.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The framework's tokenizer: splits delimiter-led strings such as "/ZMRD/ZFRA/S/BEL". */
public class String_TokenizerTest {

	@Test
	public void parseSplitsOnTheLeadingDelimiter() throws Exception {
		assertArrayEquals(new String[] { "ZMRD", "ZFRA", "S", "BEL" }, String_Tokenizer.parse("/ZMRD/ZFRA/S/BEL", "/"));
	}

	@Test
	public void parseRefusesTextThatDoesNotStartWithTheDelimiter() {
		try {
			String_Tokenizer.parse("ZMRD/ZFRA", "/");
			fail("text not led by the delimiter must be refused");
		} catch (Exception expected) {
		}
	}
}
