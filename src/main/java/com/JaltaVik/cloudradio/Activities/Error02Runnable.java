/*
 * Runnable that passes the Error02 message from Database to the given activity's CancelOperation2
 * when run, and discards any exception that call throws.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class Error02Runnable implements Runnable {
        private final StationActivity activity;
       Error02Runnable(StationActivity activity) {
           this.activity = activity;
       } @Override
       public void run() {
           try {
               activity.CancelOperation2(Database.Error02);
           } catch (Exception ex) {

           }
       }
   }
