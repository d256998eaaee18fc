package de.brarolor.cajacmobile.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

/**
 * Ver- und entschlüsselt Passwörter mit dem Schlüssel des Geräts (m_sSV_EncryptionKey):
 * AES mit den ersten 16 Bytes des SHA-256 des Schlüssels, Ergebnis als Base64.
 * Ohne Schlüssel bleibt der Text unverändert.
 */
public class StringCrypter
{
	static public StringCrypter instance=new StringCrypter();

	public String encrypt(String sText)
	{
		return crypt(Cipher.ENCRYPT_MODE, sText);
	}

	public String decrypt(String sText)
	{
		return crypt(Cipher.DECRYPT_MODE, sText);
	}

	private String crypt(int nMode, String sText)
	{
		String sKey=GlobalSettings.instance.m_sSV_EncryptionKey.m_sValue;
		if(null==sKey || sKey.equals("") || null==sText)
			return sText;
		try
		{
			byte[] key=Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(sKey.getBytes("UTF-8")), 16);
			Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(nMode, new SecretKeySpec(key, "AES"));
			if(nMode==Cipher.ENCRYPT_MODE)
				return Base64.encodeToString(cipher.doFinal(sText.getBytes("UTF-8")), Base64.NO_WRAP);
			return new String(cipher.doFinal(Base64.decode(sText, Base64.NO_WRAP)), "UTF-8");
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
			return sText;
		}
	}
}
