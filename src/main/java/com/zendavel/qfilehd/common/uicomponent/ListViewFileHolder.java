/*
 * Binds the size and time lines of a file row, formatting the size string through
 * QCL_FileSizeConvert.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

public class ListViewFileHolder extends QBU_FolderView.FileHolder {
    public TextView mDuration = null;
    public TextView mSize = null;
    public ListViewFileHolder(View itemView) {
        super(itemView);
        
        mSize = (TextView)itemView.findViewById(R.id.qbu_base_item_media_size_info);
        mDuration = (TextView)itemView.findViewById(R.id.qbu_base_item_media_time_info);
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
        
        try {
            // The size is stored as a string. A null or non-numeric value makes parsing throw, and
            // the row then shows 0KB.
            mSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(itemView.getContext(), Long.parseLong(file.getSize())));
        }catch (Exception e) {
            DebugLog.log(e);
            mSize.setText("0KB");
        }

        // Only the duration view is null-checked, so the layout may omit it but must contain the
        // size view. A trailing newline is added to the time text.
        if(mDuration != null) {
            mDuration.setText(file.getTime() + "\n");
        }
    }
}
