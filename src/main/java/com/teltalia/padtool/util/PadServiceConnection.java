/*
 * Connects a PadServiceClient to the pad service over Android service binding. On connect, it
 * stores the service interface in the client and registers the client's selfCallback under the
 * app's own package. It registers targetCallback only when targetPackage differs. On disconnect,
 * it clears the stored interface.
 */
package com.teltalia.padtool.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.obvotor.pad.PadCommand;

final class PadServiceConnection implements ServiceConnection {
   final PadServiceClient client;

   PadServiceConnection(PadServiceClient client) {
      this.client = client;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The stored interface is set before registration, so it stays set even if registration
      // below fails.
      this.client.padService = PadCommand.Stub.asInterface(binder);
      Log.i("PadServiceBinder", "onServiceConnected: " + String.valueOf(this.client.padService));
      if(this.client.padService != null) {
         try {
            this.client.padService.registerCallback(this.client.selfCallback, this.client.context.getPackageName());
            // Also register for the target package when it differs from our own.
            if(!this.client.context.getPackageName().equals(this.client.targetPackage)) {
               this.client.padService.registerCallback(this.client.targetCallback, this.client.targetPackage);
            }
         } catch (Exception e) {
            // Registration errors are only logged, so the connection is kept without a working
            // callback.
            Log.e("PadServiceBinder", "registerCallback fail: " + e.toString());
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The stale interface is dropped here and set again on the next onServiceConnected.
      this.client.padService = null;
   }
}
