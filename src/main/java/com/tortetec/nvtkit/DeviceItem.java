package com.tortetec.nvtkit;

/**
 * One item of a device session, as DeviceSession.getNext returns.
 */
public interface DeviceItem {
}
