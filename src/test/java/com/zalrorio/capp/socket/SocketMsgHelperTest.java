/*
 * Checks SocketMsgHelper's key handling. createRC4Key gives 16 lowercase letters or digits that
 * differ from call to call. A key sealed by encryptDataByRSA, under a public key rebuilt from a
 * hex modulus and exponent, opens with the matching private key under RSA/ECB/PKCS1Padding.
 */
package com.zalrorio.capp.socket;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.fennoren.hehe.AppHarness;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;

public class SocketMsgHelperTest extends AppHarness {

	@Test
	public void anRc4KeySealedWithTheServersRsaKeyOpensWithItsPrivateKey() throws Exception {
		String key = SocketMsgHelper.createRC4Key();
		assertTrue(key, key.matches("[a-z0-9]{16}"));
		assertNotEquals(key, SocketMsgHelper.createRC4Key());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key with PKCS#1 padding can seal up to 128 - 11 = 117 bytes, ample for a
		// 16-byte key.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		byte[] sealed = SocketMsgHelper.encryptDataByRSA(key.getBytes(US_ASCII),
				SocketMsgHelper.getPublicKey(pub.getModulus().toString(16), pub.getPublicExponent().toString(16)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals(key, new String(cipher.doFinal(sealed), US_ASCII));
	}
}
