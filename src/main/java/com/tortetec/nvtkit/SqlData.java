package com.tortetec.nvtkit;

/**
 * A custom-mapped value, as ParameterSetter.setSqlData takes.
 */
public interface SqlData {
}
