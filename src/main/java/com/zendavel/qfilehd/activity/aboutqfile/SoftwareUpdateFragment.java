/*
 * Plugs into the shared software update fragment, supplying an empty application name.
 */
package com.zendavel.qfilehd.activity.aboutqfile;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateFragment;

public class SoftwareUpdateFragment extends QBW_SoftwareUpdateFragment
{
    @Override
    protected String getApplicationName(){
        return "";
    }
}
