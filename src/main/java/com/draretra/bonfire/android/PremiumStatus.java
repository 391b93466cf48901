/*
 * Lists premium states, each with a fixed integer code: negative for failure states, zero for
 * free, positive for premium kinds.
 */
package com.draretra.bonfire.android;

public enum PremiumStatus {
	Unset(-99), 
	PlayServiceNotAvailable(-3), 
	IabNotAvailable(-2),  
	InventoryNotAvailable(-1), 
	FreeUser(0), 
	PremiumOneYear(1), 
	PremiumPermanent(2), 
	PremiumVipFilterBuyer(3),
	PremiumGeneral(99);

	private final int code;

	PremiumStatus(int code) {
		this.code = code;
	}

	public int getCode() { return code; }
}
