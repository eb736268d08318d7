package com.lanmetro.base.ui.widget.recycleview;

/**
 * How a list entry is shown: with an info button, and selectable (check mark) in action mode.
 */
public class QBU_DisplayConfig {
    public final boolean infoEnable;
    public final boolean selectEnable;

    public QBU_DisplayConfig(boolean infoEnable, boolean selectEnable) {
        this.infoEnable = infoEnable;
        this.selectEnable = selectEnable;
    }
}
