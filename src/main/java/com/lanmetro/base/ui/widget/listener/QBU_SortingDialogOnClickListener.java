package com.lanmetro.base.ui.widget.listener;

/**
 * Answer of QBU_DialogManagerV2.showSortingDialog(): the chosen type's name and index, and the
 * direction (0 ascending, 1 descending).
 */
public interface QBU_SortingDialogOnClickListener {
    void onDirectionButtonClick(String typeName, int sortingType, int sortingDirection);
}
