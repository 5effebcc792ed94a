/*
 * Callback for being told that an alarm list has become empty.
 */
package com.JaltaVik.cloudradio.util;

public interface AlarmListEmpty {
   void onAlarmEmptyList();
}
