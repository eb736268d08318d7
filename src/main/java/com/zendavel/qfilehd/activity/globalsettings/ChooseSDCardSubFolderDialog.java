package com.zendavel.qfilehd.activity.globalsettings;

public class ChooseSDCardSubFolderDialog {
}
