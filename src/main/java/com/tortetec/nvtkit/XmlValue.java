package com.tortetec.nvtkit;

/**
 * An XML value of a result or parameter.
 */
public interface XmlValue {
}
