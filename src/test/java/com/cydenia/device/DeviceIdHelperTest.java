package com.cydenia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hashed ANDROID_ID of the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void hashesTheAndroidId() throws Exception {
		// The code reads Settings.System with the Secure key; Android answers that from Secure, Robolectric
		// keeps the System table apart, so the value goes where the code looks.
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("9774d56d682e549c".getBytes("UTF-8"));
		// SHA-1 of the UTF-8 id as 40 lowercase hex digits. %040x puts back the leading zeros that
		// BigInteger drops.
		assertEquals(String.format("%040x", new BigInteger(1, sha1)), DeviceIdHelper.hashedAndroidId(context));
	}

	@Test
	public void noAndroidIdGivesNull() {
		// Storing null leaves the setting without a value, the case where the helper returns null.
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertNull(DeviceIdHelper.hashedAndroidId(context));
	}
}
