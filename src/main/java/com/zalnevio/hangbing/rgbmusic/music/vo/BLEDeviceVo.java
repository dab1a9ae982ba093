/*
 * A serializable holder for a list of BLEDevice objects, so that the whole list can be passed as
 * one serialized value.
 */
package com.zalnevio.hangbing.rgbmusic.music.vo;

import java.io.Serializable;
import java.util.List;

public class BLEDeviceVo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<BLEDevice> devices;

	public List<BLEDevice> getDevices() {
		return devices;
	}

	public void setDevices(List<BLEDevice> devices) {
		this.devices = devices;
	}

}
