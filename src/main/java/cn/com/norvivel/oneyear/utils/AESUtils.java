package cn.com.norvivel.oneyear.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 本地保存的 userId 的 AES 加密、解密
 */
public class AESUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = "cn.norvivel.1yr!".getBytes(UTF8);
	private static final byte[] IV = "0102030405060708".getBytes(UTF8);

	public static String encrypt(String content) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(UTF8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * @param content encrypt 的结果；为 null 时抛出异常
	 */
	public static String decrypt(String content) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
		return new String(decrypted, UTF8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
