/*
 * Holds transfer counts as strings plus a formatted transfer rate, and derives the in-queue count
 * from the counts.
 */
package com.zendavel.qfilehd.common.component;

import android.content.Context;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class SummaryInfo {
    private String mTotalCount = "";
    private String mCompletedCount = "";
    private String mFailedCount = "";
    private String mIncompleteCount = "";
    private String mTransferRate = "";


    public SummaryInfo()
    {

    }

    public SummaryInfo(Context context,String TotalCount,String CompletedCount,String FailedCount,String IncompleteCount,String TransferRate)
    {
        // A null argument keeps the empty-string default for that field.
        if(TotalCount != null)
            mTotalCount = TotalCount;

        if(CompletedCount != null)
            mCompletedCount = CompletedCount;

        if(FailedCount != null)
            mFailedCount = FailedCount;

        if(IncompleteCount != null)
            mIncompleteCount = IncompleteCount;

        // The rate is parsed as a float, cut to a whole number of bytes and formatted with a "/s"
        // suffix, e.g. "1536.7" becomes 1536 before conversion; non-numeric text throws
        // NumberFormatException.
        if(TransferRate != null)
            mTransferRate = QCL_FileSizeConvert.convertToStringRepresentation(context,(long)Float.parseFloat(TransferRate))+"/s";

    }


    public String getTotalCount()
    {
        return mTotalCount;
    }

    public String getCompletedCount()
    {
        return mCompletedCount;
    }

    public String getFailedCount()
    {
        return mFailedCount;
    }

    public String getIncompleteCount()
    {
        return mIncompleteCount;
    }

    public String getTransferRate()
    {
        return mTransferRate;
    }

    public String getInQueueCount()
    {
        // Total minus completed minus failed, e.g. 10, 6 and 1 give "3"; an empty count, as left
        // by the no-argument constructor, makes the parse throw NumberFormatException.
        return Integer.toString(Integer.valueOf(mTotalCount)-Integer.valueOf(mCompletedCount)-Integer.valueOf(mFailedCount));
    }

}
