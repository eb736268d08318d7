package com.lanmetro.common.library.definevalue;

/**
 * What a transfer does when the target file exists, and the waits between automatic retries of
 * failed transfers.
 */
public class QCL_FileTransferPolicy {
    public static final int OVERWRITE_RULE_OVERWRITE = 0;
    public static final int OVERWRITE_RULE_SKIP_EXISTING = 1;
    public static final int OVERWRITE_RULE_RENAME_EXISTING = 2;

    /** Seconds to wait before the 1st, 2nd, ... automatic retry; the last entry repeats. */
    public static final int[] THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS = {30, 60, 300, 900, 1800, 3600};
}
