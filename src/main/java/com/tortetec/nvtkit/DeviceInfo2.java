package com.tortetec.nvtkit;

/**
 * The information of a device session, as DeviceSession.getInfo returns.
 */
public interface DeviceInfo2 {
}
