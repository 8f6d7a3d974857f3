package me.renrofen.libdata.db;

import me.renrofen.libdata.db.result.OperationResult;

/**
 * Tallies per-record outcomes of one batch operation; all counters start at zero and are public so
 * callers increment them directly.
 */
public class CounterSet {
    public int successCount = 0;
    public int updatedCount = 0;
    public int skipCount = 0;
    public int deletedCount = 0;
    public OperationResult result = null;

    /**
     * Sums all four counters, for example 3 successes, 1 updated, 0 skips and 2 deleted give 6;
     * the sum is not checked for int overflow.
     */
    public int total() {
        return successCount + updatedCount + skipCount + deletedCount;
    }
}
