package com.JaltaVik.cloudradio.util;

/**
 * EventBus message a scheduled recording posts about its progress: schedule id, Download status
 * code, progress (0-100) and the schedule's final state.
 */
public class ScheduleEvent {
    public int schedule_id, status, progress, final_state;

    public ScheduleEvent(int schedule_id, int status, int progress, int final_state) {
        this.schedule_id = schedule_id;
        this.status = status;
        this.progress = progress;
        this.final_state = final_state;
    }
}
