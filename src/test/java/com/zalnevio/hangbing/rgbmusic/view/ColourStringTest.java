/*
 * Checks two string formats with Robolectric: a custom slot's colour string, which setColorShow
 * turns into child views, and hex text that ByteUtils turns into a byte frame and back.
 */
package com.zalnevio.hangbing.rgbmusic.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;

import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour strings of the custom slots and the hex frames they turn into. */
@RunWith(RobolectricTestRunner.class)
public class ColourStringTest {

	@Test
	public void slotStringShowsOneViewAColourFlatOrScrim() {
		// Robolectric's application context lets the layout be built without a device.
		CustomLinearLayout slot = new CustomLinearLayout(RuntimeEnvironment.getApplication());
		slot.setColorShow("FF000000FF0001");
		assertEquals(2, slot.getChildCount());
		// Split in sixes, the 14 characters give "FF0000", "00FF00" and a trailing "01"; child 1's
		// colour matches the second group made opaque, 0xFF00FF00.
		assertEquals(0xFF00FF00, ((ColorDrawable) slot.getChildAt(1).getBackground()).getColor());

		slot.setColorShow("0000FF00");
		assertEquals(1, slot.getChildCount());
		assertFalse(slot.getChildAt(0).getBackground() instanceof ColorDrawable);

		// a length that is not 6n+2 is kept but shows nothing new; one past 85 is ignored
		slot.setColorShow("0000FF0");
		assertEquals("0000FF0", slot.getColorString());
		assertEquals(1, slot.getChildCount());
		// Builds 86 zero characters: a new char array holds only '\0', which replace turns to '0'.
		slot.setColorShow(new String(new char[86]).replace('\0', '0'));
		assertEquals("0000FF0", slot.getColorString());
	}

	@Test
	public void hexFramesDecodeInEitherCaseAndRefuseWhatIsNotHex() {
		assertArrayEquals(new byte[] {(byte) 0xFD, (byte) 0xAA, 0x0c}, ByteUtils.chatOrders("FDaa0C"));
		assertNull(ByteUtils.chatOrders(""));
		// Three digits cannot fill whole bytes, so nothing is returned.
		assertNull(ByteUtils.chatOrders("FDA"));
		assertNull(ByteUtils.chatOrders("FDGG"));
		// 10 comes back padded to two uppercase digits.
		assertEquals("0A", ByteUtils.decodeByteToHexString((byte) 10));
	}
}
