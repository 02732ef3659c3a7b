package com.norvetor.veldezo.utils;

/**
 * Screen orientation of the SDK's screens (WMManager.setOrientation); the values are only compared.
 */
public enum WMOrientation {
	PORTRAIT(0), LANDSCAPE(1);

	private final int value;

	WMOrientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
