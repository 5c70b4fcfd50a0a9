/*
 * Tests CryptoManager's AES and DES helpers by round trips. It checks the DES output against a
 * javax.crypto DES cipher built from the configured key. FileUtilities and ZipUtility are
 * exercised on temporary directories. The configuration test points spring.config.location at a
 * temporary properties file and clears that property in finally, so it does not carry over to
 * other tests in the same JVM.
 */
package org.project.trunks.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.project.trunks.crypto.CryptoManager;

/** CryptoManager by round trips; FileUtilities and ZipUtility on temp files. */
public class CryptoAndFilesTest {

	@Test
	public void aesDecryptsOnlyWithTheSameKey() throws Exception {
		// Accented letters and JSON punctuation check that the round trip keeps non-ASCII text
		// whole.
		String secret = "données {\"a\":1}";
		String encrypted = CryptoManager.encryptAES(secret, "key one");
		assertNotEquals(secret, encrypted);
		assertEquals(secret, CryptoManager.decryptAES(encrypted, "key one"));
		// Decrypting with another key is expected to end in BadPaddingException; any other
		// exception propagates and fails the test.
		try {
			CryptoManager.decryptAES(encrypted, "key two");
			fail("another key must not decrypt");
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void desAndAesModesUseTheEncryptionKeyProperty() throws Exception {
		// the external configuration of utilities.Properties (read before the "application" bundle)
		File config = File.createTempFile("application", ".properties");
		Files.writeString(config.toPath(), "ENCRYPTION_KEY=k3y-0f-th3-app\n");
		System.setProperty("spring.config.location", config.getAbsolutePath());
		try {
			// The key is read back through ApplicationProperties, so the test uses the value that
			// lookup resolves from the temporary file.
			String key = org.project.trunks.connection.ApplicationProperties.getProperty("ENCRYPTION_KEY");
			String encrypted = CryptoManager.encrypt("DES", "my password");
			// Mode DES through encrypt must equal encryptDES exactly, which requires DES
			// encryption to give the same output for the same key and text.
			assertEquals(encrypted, CryptoManager.encryptDES("my password"));
			Cipher des = Cipher.getInstance("DES");
			// An independent DES cipher built from the key's UTF-8 bytes must read the result,
			// showing it is Base64 of plain DES output with that key.
			des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			assertEquals("my password", new String(des.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8));
			// Mode AES must also use the property key, since decryptAES with that same key
			// recovers the text.
			assertEquals("x", CryptoManager.decryptAES(CryptoManager.encrypt("AES", "x"), key));
		} finally {
			System.clearProperty("spring.config.location");
			config.delete();
		}
	}

	@Test
	public void unknownModeIsRefused() throws Exception {
		// Any exception passes; only a call that returns normally fails the test.
		try {
			CryptoManager.encrypt("ROT13", "x");
			fail("an unknown mode must be refused");
		} catch (Exception expected) {
		}
	}

	@Test
	public void zipAndUnzipKeepTheTree() throws Exception {
		File src = FileUtilities.createTempDir();
		File dest = FileUtilities.createTempDir();
		new File(src, "sub").mkdir();
		// The UTF-8 text and the bytes 0, 1, 2, 255 (the last as a negative byte) cover both text
		// and binary content, one file at the top and one in sub.
		FileUtilities.copyFile(new ByteArrayInputStream("été".getBytes(StandardCharsets.UTF_8)), new File(src, "a.txt").getPath());
		FileUtilities.copyFile(new ByteArrayInputStream(new byte[] {0, 1, 2, (byte) 255}), new File(src, "sub/b.bin").getPath());
		File zip = File.createTempFile("trunks", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			new ZipUtility().zipDirectory(src.getPath(), out);
		}
		// With true as the third argument the archive is expected to be gone afterwards, as the
		// next assertion checks.
		new ZipUtility().unzipDirectory(zip.getPath(), dest.getPath(), true);
		assertFalse(zip.exists());
		assertEquals("été", FileUtilities.getStringContentFile(new File(dest, "a.txt")));
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, Files.readAllBytes(new File(dest, "sub/b.bin").toPath()));
		// deleteDirectory must remove non-empty trees, including the sub folder, and return true
		// for both.
		assertTrue(FileUtilities.deleteDirectory(src) && FileUtilities.deleteDirectory(dest));
		assertFalse(src.exists() || dest.exists());
	}

}
