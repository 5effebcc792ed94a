/*
 * Runnable that passes the Error02 message to the activity's CancelOperation with message kind 0,
 * which labels the refresh button with the connection-retry text; exceptions thrown by that call
 * are discarded.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class Error02WithKindRunnable implements Runnable {
                   private final StationActivity activity;
                   Error02WithKindRunnable(StationActivity activity) {
                       this.activity = activity;
                   }

                   @Override
                   public void run() {
                       try {
                           activity.CancelOperation(Database.Error02,0);
                       } catch (Exception ex) {

                       }
                   }
               }
