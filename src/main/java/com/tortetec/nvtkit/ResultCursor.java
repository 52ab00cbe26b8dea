package com.tortetec.nvtkit;

/**
 * A cursor over results, as ObjectAccessor.getCursor returns.
 */
public interface ResultCursor {
}
