/*
 * Four failure reasons: unknown, unknown property, invalid value and truncated value.
 */
package com.tortetec.nvtkit;

public enum ScanFailureReason
{
  REASON_UNKNOWN, 

  REASON_UNKNOWN_PROPERTY, 

  REASON_VALUE_INVALID, 

  REASON_VALUE_TRUNCATED;
}
