/*
 * Receives key, motion and state events from the pad service and wraps each one in a task built on
 * the owning PadServiceClient. The client's handler decides the thread. If a handler is set, the
 * task is posted to that handler's queue. If not, the task runs at once on the thread that
 * delivered the event.
 */
package com.teltalia.padtool.util;

import android.os.RemoteException;

import com.obvotor.pad.PadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;

// Forwards pad events to the client, on its handler when one is set.
final class PadEventForwarder extends PadCallback.Stub {
   final PadServiceClient client;

   PadEventForwarder(PadServiceClient client) {
      this.client = client;
   }

   @Override
   public final void onKeyEvent(PadKeyEvent event) throws RemoteException {
      // The task is an inner class of the client, so it is bound to this client instance when it
      // runs.
      PadServiceClient.KeyEventTask task = this.client.new KeyEventTask(event);
      if(this.client.handler != null) {
         this.client.handler.post(task);
      } else {
         // With no handler, the task finishes before this method returns to the service.
         task.run();
      }
   }

   @Override
   public final void onMotionEvent(PadMotionEvent event) throws RemoteException {
      PadServiceClient.MotionEventTask task = this.client.new MotionEventTask(event);
      if(this.client.handler != null) {
         this.client.handler.post(task);
      } else {
         task.run();
      }
   }

   @Override
   public final void onStateEvent(PadStateEvent event) throws RemoteException {
      PadServiceClient.StateEventTask task = this.client.new StateEventTask(event);
      if(this.client.handler != null) {
         this.client.handler.post(task);
      } else {
         task.run();
      }
   }
}
