package com.lanmetro.base.wrapper.utility;

/**
 * How a server is shown in lists.
 */
public class QBW_ServerDisplayHelper {

    /**
     * The icon for a server model: the storage server icon when the model name is known, the
     * unknown-server icon when it is empty.
     */
    public static int getImageIdFromModelName(String modelName) {
        if (modelName == null || modelName.trim().isEmpty()) {
            return com.zendavel.media.R.drawable.qbu_ic_nas_unknown;
        }
        return com.zendavel.media.R.drawable.qbw_ic_nas;
    }
}
