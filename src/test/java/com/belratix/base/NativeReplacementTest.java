/*
 * Robolectric tests of parsing and resource loading. A parsed object whose type names a model
 * class comes back as that class with its fields set, and one with an unknown type stays a
 * dictionary. Field names are matched the same way under a Turkish default locale. A drawable and
 * a file are read from disk byte for byte.
 */
package com.belratix.base;

import android.graphics.Bitmap;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.dolphin.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the missing native library did, done in Java; the App itself starts without it (MainScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class NativeReplacementTest {
	@Test
	public void responseObjectsTakeTheClassTheirTypeNames() {
		// loginInfo's type names no class, so it is still read as a plain dictionary through
		// getDictionary and getInt.
		StormHashMap gameData = JsonParserJackson.instance().parse("{\"callResult\":{\"success\":true},\"gameData\":{"
				+ "\"userInfo\":{\"cash\":25000,\"type\":\"UserInfo\",\"name\":\"Robin\",\"experience\":1200},"
				+ "\"items\":{\"201\":{\"type\":\"Item\",\"id\":201,\"category\":10,\"income\":3}},"
				+ "\"loginInfo\":{\"type\":\"NoSuchType\",\"bonusCash\":50}}}").getDictionary("gameData");
		UserInfo user = (UserInfo) gameData.get("userInfo");
		assertEquals(25000, user.cash);
		assertEquals("Robin", user.name);
		assertEquals(1200, user.experience);
		Item dish = (Item) gameData.getDictionary("items").get("201");
		assertTrue(dish.isContract());
		assertEquals(3, dish.getIncomePerUnit());
		assertEquals(50, gameData.getDictionary("loginInfo").getInt("bonusCash"));
	}

	/** On a phone set to Turkish, a field whose name holds a capital I is filled from the login as anywhere else. */
	@Test
	public void fieldsAreFilledOnATurkishPhone() {
		Locale locale = Locale.getDefault();
		// Under tr-TR, lower-casing "I" gives a dotless i, so a locale-dependent name match would
		// miss showCrateInfoButton; the finally block restores the default for later tests.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			StormHashMap gameData = JsonParserJackson.instance().parse("{\"callResult\":{\"success\":true},\"gameData\":{"
					+ "\"userInfo\":{\"type\":\"UserInfo\",\"name\":\"Robin\",\"showCrateInfoButton\":true}}}").getDictionary("gameData");
			UserInfo user = (UserInfo) gameData.get("userInfo");
			assertEquals("Robin", user.name);
			assertTrue(user.showCrateInfoButton);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void resourcesAndFilesAreRead() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// The App points ResourceHelper at its apk; S8Bitmap reads a drawable's png out of it.
		Bitmap icon = S8Bitmap.getBitmap(RuntimeEnvironment.getApplication(), R.drawable.icon);
		// A PNG's width is the big-endian int at byte 16, in its IHDR chunk, so the decoded
		// bitmap's width is compared with it.
		assertEquals(ByteBuffer.wrap(png).getInt(16), icon.getWidth());
		assertArrayEquals(png, ResourceHelper.readFile("src/main/res/drawable/icon.png"));
		// A file that doesn't exist reads as null instead of throwing.
		assertNull(ResourceHelper.readFile("src/main/res/drawable/no-such-file.png"));
	}
}
