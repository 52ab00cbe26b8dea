package com.tortetec.nvtkit;

/**
 * The header of a device session, as DeviceSession.getHeader returns.
 */
public interface DeviceResult {
}
