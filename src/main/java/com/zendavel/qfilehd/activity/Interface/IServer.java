/*
 * Gets and sets the server object the implementing screen works on.
 */
package com.zendavel.qfilehd.activity.Interface;

import com.lanmetro.common.library.datastruct.QCL_Server;

public interface IServer {
    public void setServer(QCL_Server server);

    public QCL_Server getServer();
}
