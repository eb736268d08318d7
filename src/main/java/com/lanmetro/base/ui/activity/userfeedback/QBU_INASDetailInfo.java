package com.lanmetro.base.ui.activity.userfeedback;

/**
 * Implemented by the activity hosting QBU_FeedbackEditFragment: the details of the current server
 * that go into the feedback.
 */
public interface QBU_INASDetailInfo {
    String getFirmwareVersion();

    String getNASModel();

    String getStationName();

    String getStationVersion();
}
