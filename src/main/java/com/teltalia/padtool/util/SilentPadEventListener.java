/*
 * Provides a pad callback whose key, motion and state methods have empty bodies, so events reach
 * it and are dropped.
 */
package com.teltalia.padtool.util;

import android.os.RemoteException;

import com.obvotor.pad.PadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;

// Pad callback that ignores every event it receives.
final class SilentPadEventListener extends PadCallback.Stub {
   final PadServiceClient client;

   SilentPadEventListener(PadServiceClient client) {
      this.client = client;
   }

   /**
    * Returns normally without reading the event, and no handler or client state is touched.
    */
   @Override
   public final void onKeyEvent(PadKeyEvent event) throws RemoteException {
   }

   @Override
   public final void onMotionEvent(PadMotionEvent event) throws RemoteException {
   }

   @Override
   public final void onStateEvent(PadStateEvent event) throws RemoteException {
   }
}
