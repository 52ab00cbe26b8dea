package com.tortetec.nvtkit;

/**
 * A row id value of a result or parameter.
 */
public interface RowIdValue {
}
