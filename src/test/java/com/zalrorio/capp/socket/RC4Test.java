/*
 * Checks RC4.crypt against a fixed ciphertext. It changes only the given slice, two consecutive
 * calls continue one keystream, and a fresh instance with the same key reverses nine bytes in one
 * call.
 */
package com.zalrorio.capp.socket;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;

import cn.fennoren.hehe.AppHarness;

import java.nio.ByteBuffer;
import java.util.HexFormat;

import org.junit.Test;

public class RC4Test extends AppHarness {

	@Test
	public void enciphersOnlyItsSliceAsOneStreamAndAFreshOneDeciphers() {
		byte[] data = "<<Plaintext>>".getBytes(US_ASCII);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		RC4 rc4 = new RC4("Key");
		rc4.crypt(buffer, 2, 4);
		rc4.crypt(buffer, 6, 5);
		// The nine enciphered bytes are shown as hex between the untouched text ends, so any
		// change outside the slice is visible.
		String seen = new String(data, 0, 2, US_ASCII) + HexFormat.of().withUpperCase().formatHex(data, 2, 11)
				+ new String(data, 11, 2, US_ASCII);
		assertEquals("<<BBF316E8D940AF0AD3>>", seen);
		new RC4("Key").crypt(buffer, 2, 9);
		assertEquals("<<Plaintext>>", new String(data, US_ASCII));
	}
}
