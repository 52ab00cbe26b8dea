package com.tortetec.nvtkit;

/**
 * The failure of a call to the device: a reason, a state text and a vendor code, as the nvtkit
 * interfaces declare and their exceptions extend.
 */
public class ProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String state;
	private final int vendorCode;

	public ProtocolException() {
		this(null, null, 0);
	}

	public ProtocolException(String reason) {
		this(reason, null, 0);
	}

	public ProtocolException(String reason, String state) {
		this(reason, state, 0);
	}

	public ProtocolException(String reason, String state, int vendorCode) {
		super(reason);
		this.state = state;
		this.vendorCode = vendorCode;
	}

	public ProtocolException(String reason, String state, int vendorCode, Throwable cause) {
		this(reason, state, vendorCode);
		initCause(cause);
	}
}
