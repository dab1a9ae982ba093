package com.zalnevio.hangbing.rgbmusic.music.vo;

import java.io.Serializable;

/**
 * One device of a BLEDeviceVo list.
 */
public class BLEDevice implements Serializable {
	/**
	 * The id is fixed, so serialized devices stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
