package com.litesuits.bluetooth.conn;

/**
 * 连接的各个阶段，getMessage() 的文字显示在进度对话框里
 */
public enum ConnectState {
	/** connectGatt has been called */
	Connecting("Connecting to the light"),
	/** the link is up, services are being discovered */
	Connected("Linked, looking for services"),
	/** services are found; RGBMusic matches this text exactly */
	ServicesDiscovered("Services have been found"),
	/** the light dropped the link */
	Disconnected("Disconnected");

	private final String message;

	/**
	 * Each constant carries its dialog text. ServicesDiscovered's text must stay in step with
	 * RGBMusic's exact match.
	 */
	ConnectState(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
