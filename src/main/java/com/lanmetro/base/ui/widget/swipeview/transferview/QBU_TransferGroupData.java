package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * Data of a group header row: its title.
 */
public class QBU_TransferGroupData {
    public String tittle;

    public QBU_TransferGroupData(String title) {
        tittle = title;
    }
}
