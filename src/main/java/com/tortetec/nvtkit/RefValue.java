package com.tortetec.nvtkit;

/**
 * A reference value of a result or parameter.
 */
public interface RefValue {
}
