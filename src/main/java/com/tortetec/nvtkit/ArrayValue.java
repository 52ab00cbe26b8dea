package com.tortetec.nvtkit;

/**
 * An array value of a result or parameter.
 */
public interface ArrayValue {
}
