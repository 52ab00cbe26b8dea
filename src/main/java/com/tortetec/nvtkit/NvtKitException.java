/*
 * Extends SQLException with an optional map from String keys to ScanFailureReason values. Each
 * constructor mirrors a SQLException one and adds params, with or without a cause.
 */
package com.tortetec.nvtkit;

import java.sql.SQLException;
import java.util.Map;

public class NvtKitException extends SQLException
{
	private static final long serialVersionUID = -4319604256824655880L;
	
	private Map<String, ScanFailureReason> params = null;

	public NvtKitException()
	{
		super();
	}

	public NvtKitException(String reason, String SQLState, int vendorCode,
			Map<String, ScanFailureReason> params, Throwable cause)
	{
		super(reason, SQLState, vendorCode);
		// The super call sets no cause, so this initCause is the first one and succeeds; a null
		// cause is accepted.
		initCause(cause);
		this.params=params;
	}

	public NvtKitException(String reason, String SQLState,
			Map<String, ScanFailureReason> params, Throwable cause)
	{
		super(reason, SQLState);
		initCause(cause);
		this.params=params;
	}

	public NvtKitException(String reason, Map<String, ScanFailureReason> params,
			Throwable cause)
	{
		super(reason);
		initCause(cause);
		this.params=params;
	}

	public NvtKitException(Map<String, ScanFailureReason> params, Throwable cause)
	{
		// The message becomes cause.toString(), or null when cause is null.
		super(cause == null ? null : cause.toString());
		initCause(cause);
		this.params=params;
	}

	public NvtKitException(String reason, String SQLState, int vendorCode,
			Map<String, ScanFailureReason> params)
	{
		super(reason, SQLState, vendorCode);
		this.params=params;
	}

	public NvtKitException(String reason, String SQLState, Map<String, ScanFailureReason> params)
	{
		super(reason, SQLState);
		this.params=params;
	}

	public NvtKitException(String reason, Map<String, ScanFailureReason> params)
	{
		super(reason);
		this.params=params;
	}

	public NvtKitException(Map<String, ScanFailureReason> params)
	{
		super();
		this.params=params;
	}
	
	public Map<String, ScanFailureReason> getParams(){
		// Returns the stored map itself, not a copy; it is null after the no-argument constructor.
		return params;
	}
}
