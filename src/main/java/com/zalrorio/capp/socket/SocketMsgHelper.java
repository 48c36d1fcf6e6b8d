/*
 * Static helpers that build an RSA public key, encrypt with it, and generate a random RC4 key
 * string.
 */
package com.zalrorio.capp.socket;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class SocketMsgHelper {

    /**
     * Both arguments are parsed as hexadecimal, and a non-hex string throws NumberFormatException.
     */
    public static PublicKey getPublicKey(String modulus, String publicExponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
        BigInteger bigIntModulus = new BigInteger(modulus, 16);
        BigInteger bigIntPublicExponent = new BigInteger(publicExponent, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Returns null, after printing the stack trace, when any step fails. With PKCS#1 v1.5 padding
     * the input may be at most the key length in bytes minus 11, e.g. 117 bytes for a 1024-bit
     * key.
     */
    public static byte[] encryptDataByRSA(byte[] data, PublicKey publicKey) {
        byte[] bs = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bs = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    public static String createRC4Key() {
        String chars = "abcdefghijklmnopqrstuvwxyz1234567890";
        String randomstr = "";//保存生成的RC4密钥
        SecureRandom ran = new SecureRandom();
        int charsLength = chars.length(); //字符串长度
        // 16 characters from 36 choices give about 82.7 bits of randomness.
        for (int i = 0; i < 16; i++) {
            randomstr = randomstr + chars.charAt(ran.nextInt(charsLength));
        }
        return randomstr;
    }

}
