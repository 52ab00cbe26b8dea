package com.tortetec.nvtkit;

/**
 * A structured value, as ParameterSetter.setStruct takes.
 */
public interface Struct {
}
