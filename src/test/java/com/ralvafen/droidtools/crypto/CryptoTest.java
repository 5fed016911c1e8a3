package com.ralvafen.droidtools.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvafen.droidtools.lang.EKBase64;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	@Test
	public void aesRoundTripsShortAndLongTexts() {
		final EKAes aes = new EKAes("element key", "na-cl salt").prepare();
		String longText = "Copper(II) sulfate pentahydrate, CuSO4(H2O)5, weighs 249.69 g/mol; "
			+ "its anhydrous form is white and turns blue with water: ΔH < 0.";
		assertTrue(longText.length() > 100);

		for (String text : new String[] {"H2O", longText}) {
			String sealed = aes.encrypt(text);
			assertEquals(text, aes.decrypt(sealed));
			// another object with the same key and salt reads it too
			assertEquals(text, new EKAes("element key", "na-cl salt").prepare().decrypt(sealed));
		}
		// the long text's cipher text is wrapped by EKBase64.encode and still comes back
		assertTrue(aes.encrypt(longText).contains("\n"));
		// a fresh IV each time
		assertFalse(aes.encrypt("H2O").equals(aes.encrypt("H2O")));
		assertThrows(IllegalStateException.class, () -> aes.prepare());
	}

	@Test
	public void base64EncodesAsTheStandardAndDecodesEveryLength() {
		for (int n = 0; n < 160; n++) {
			byte[] data = new byte[n];
			for (int i = 0; i < n; i++)
				data[i] = (byte) (i * 37 + n);
			String encoded = EKBase64.encode(data);
			// a line break after every 72 bytes of input
			assertEquals(n / 72, encoded.length() - encoded.replace("\n", "").length());
			assertEquals(Base64.getEncoder().encodeToString(data), encoded.replace("\n", ""));
			assertArrayEquals("length " + n, data, EKBase64.decode(encoded));
		}
	}

	@Test
	public void sha256GivesTheFullHexDigest() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EKSha256.encrypt("abc"));
		// leading zero digits are kept
		assertEquals("009d9e88ce13770ca5fc05097eb32a9576e1b989c0584f9174f31fe70aadc342", EKSha256.encrypt("x84"));
	}
}
