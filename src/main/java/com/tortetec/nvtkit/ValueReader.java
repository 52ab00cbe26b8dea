package com.tortetec.nvtkit;

/**
 * Supertype of ValueResultSet; it adds no members.
 */
public interface ValueReader {
}
