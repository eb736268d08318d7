/*
 * Binds folder-row extras by coloring the title gray for remote or cache-mount folders whose
 * connect status is 0, and black for everything else.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class FolderViewFileHolder extends QBU_FolderView.FolderHolder {
    public TextView mTitle = null;

	public FolderViewFileHolder(View itemView) {
        super(itemView);

        mTitle = (TextView)itemView.findViewById(R.id.qbu_base_item_tittle);
	}

	@Override
	public void extraDataBind(Object param) {
	    if (param == null){
	        return;
	    }
	    
		FileItem file = (FileItem)param;
		if (file == null) {
            return;
        }
		
		if(mTitle != null){
            if((file.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)||file.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE))&&file.getRemoteConnectStatus()== 0) {
                mTitle.setTextColor(Color.GRAY);
            } else {
                mTitle.setTextColor(Color.BLACK);
            }
		}
	}
}
