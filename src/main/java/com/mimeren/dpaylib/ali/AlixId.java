package com.mimeren.dpaylib.ali;

/**
 * Message ids for payment requests, each offset from BASE_ID.
 */
public final class AlixId {
	// baseId
	public final static int BASE_ID = 0x0;

	// Request for alipay
	public final static int RQF_PAY = BASE_ID + 1;

	// Request for check install
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
	
}
