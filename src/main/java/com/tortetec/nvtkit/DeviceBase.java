package com.tortetec.nvtkit;

/**
 * Common supertype of DeviceControl and DeviceSession; it adds no members.
 */
public interface DeviceBase {
}
