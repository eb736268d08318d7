package com.zendavel.qfilehd.qsync.resume;

import android.content.Context;

/**
 * AutoUploadResumeHelper is a helper class for user to read, write auto upload resume data.
 */
public class  AutoUploadResumeHelper {
    /**
     * Add resume data to table
     *
     * @param context The handle of context
     * @param data    The data was going to be added into auto upload resume table. The resume data
     *                container class.
     * @return True is set data success.
     */
    public static Boolean addResumeData(Context context, AutoUploadResumeData data) {
        // Returns false for a null context or null data, or when the controller throws. Exceptions
        // are never passed to the caller, and the boxed result is never null.
        boolean bReturn = false;
        if(context != null && data != null){
            try {
                // A new controller is built on every call, so no state is kept between calls.
                AutoUploadResumeController controller = new AutoUploadResumeController(context);
                if(controller != null) {
                    bReturn = controller.addAutoUploadResumeData(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bReturn;
        }

        return bReturn;
    }

    /**
     * Delete resume data by type
     *
     * @param context  The handle of context
     * @param dataType The type of the data to delete.
     * @return True is delete data success.
     */
    public static Boolean deleteResumeData(Context context, int dataType) {
        // Returns false for a null context or when the controller throws. dataType is passed on
        // here without a range check.
        boolean bReturn = false;
        if (context == null) {
            return bReturn;
        }

        try {
            AutoUploadResumeController controller = new AutoUploadResumeController(context);
            if(controller != null) {
                bReturn = controller.deleteAutoUploadResumeData(dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    /**
     * Read resume data by type
     *
     * @param context  The handle of context
     * @param dataType The type of the data to read.
     * @return resume data, maybe null.
     */
    public static AutoUploadResumeData getResumeDate(Context context, int dataType) {
        // Returns null for a null context or when the controller throws. Otherwise it returns
        // whatever the controller returns for that type.
        if (context == null) {
            return null;
        }

        AutoUploadResumeData resume = null;
        try {
            AutoUploadResumeController controller = new AutoUploadResumeController(context);
            if(controller != null) {
                resume = controller.getResumeData(dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resume;
    }
}
