/*
 * Keeps two capped lists of upload tasks, one for today and one for this week, and hands out a
 * shorter prefix of each for display. Each setter copies at most 28 tasks from the caller's list,
 * and each getter returns a fresh list with at most displayCount of the stored tasks. The real
 * counts are stored separately by their own setters, so hasTodayTask and hasThisweekTask depend
 * only on them and not on the lists.
 */
package com.zendavel.qfilehd.common.component;

import com.zendavel.qfilehd.qsync.QsyncUploadTask;

import java.util.ArrayList;

public class AutoUploadTaskListItem {
	/**
	 * Upper bound on how many tasks a setter keeps, independent of displayCount.
	 */
	private static final int DISPLAY_COUNT = 28;
	private int todayRealCount = 0;
	private int thisweekRealCount = 0;
    private ArrayList<QsyncUploadTask> todayTaskList = new ArrayList<QsyncUploadTask>();
    private ArrayList<QsyncUploadTask> thisweekTaskList = new ArrayList<QsyncUploadTask>();
    /**
     * How many stored tasks each getter returns; a value at or below zero makes the getters return
     * empty lists.
     */
    private int displayCount = 7;

    public int getDisplayCount() {
        return displayCount;
    }
    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    /**
     * Copies the first min(displayCount, stored size) tasks into a new list, so callers can change
     * the result without touching the stored list; for example, 30 tasks set with displayCount 7
     * leave 28 stored and 7 returned.
     */
    public ArrayList<QsyncUploadTask> getTodayTaskList() {
        ArrayList<QsyncUploadTask> returnList = new ArrayList<QsyncUploadTask>();
        try {
            int loopCount = this.displayCount;
            if(loopCount > todayTaskList.size())
                loopCount = todayTaskList.size();
            for (int i = 0; i <loopCount; i++)
                returnList.add(todayTaskList.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnList;
    }
    /**
     * Clears first, so a null argument leaves the list empty; otherwise the task references are
     * copied, stopping after 28.
     */
    public void setTodayTaskList(ArrayList<QsyncUploadTask> todayTaskList) {
        this.todayTaskList.clear();
        if(todayTaskList == null)
            return;
        if(todayTaskList.size() <= DISPLAY_COUNT) {
            this.todayTaskList.addAll(todayTaskList);
            return;
        }
        for (int i = 0; i < DISPLAY_COUNT; i++){
            QsyncUploadTask mTask = todayTaskList.get(i);
            this.todayTaskList.add(mTask);
        }
    }
    public ArrayList<QsyncUploadTask> getThisweekTaskList() {
        ArrayList<QsyncUploadTask> returnList = new ArrayList<QsyncUploadTask>();
        try {
            int loopCount = this.displayCount;
            if(loopCount > thisweekTaskList.size())
                loopCount = thisweekTaskList.size();
            for (int i = 0; i <loopCount; i++)
                returnList.add(thisweekTaskList.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnList;
    }
    public void setThisweekTaskList(ArrayList<QsyncUploadTask> thisweekTaskList) {
        this.thisweekTaskList.clear();
        if(thisweekTaskList == null)
            return;
        if(thisweekTaskList.size() <= DISPLAY_COUNT) {
            this.thisweekTaskList.addAll(thisweekTaskList);
            return;
        }
        for (int i = 0; i < DISPLAY_COUNT; i++){
            QsyncUploadTask mTask = thisweekTaskList.get(i);
            this.thisweekTaskList.add(mTask);
        }

    }
    /**
     * Reads the separately set real count, so it can be true while the stored list is empty, or
     * false while the list holds tasks.
     */
    public boolean hasTodayTask() {
        return todayRealCount > 0;
    }
    public boolean hasThisweekTask() {
        return thisweekRealCount > 0;
    }
    /**
     * Returns the stored size, at most 28, rather than the displayed or the real count.
     */
    public int getTodayCount() {
        if(todayTaskList == null || todayTaskList.size() == 0)
            return 0;
        else
            return todayTaskList.size();
    }
    public int getThisweekCount() {
        if(thisweekTaskList == null || thisweekTaskList.size() == 0)
            return 0;
        else
            return thisweekTaskList.size();
    }
    public int getThisweekRealCount() {
        return thisweekRealCount;
    }
    public void setThisweekRealCount(int thisweekRealCount) {
        this.thisweekRealCount = thisweekRealCount;
    }
    public int getTodayRealCount() {
        return todayRealCount;
    }
    public void setTodayRealCount(int todayRealCount) {
        this.todayRealCount = todayRealCount;
    }
}
