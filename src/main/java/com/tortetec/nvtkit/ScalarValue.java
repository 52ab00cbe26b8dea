package com.tortetec.nvtkit;

/**
 * A single value handle, as ResultReader.getBlobHandle returns and ParameterSetter.setBlob takes.
 */
public interface ScalarValue {
}
