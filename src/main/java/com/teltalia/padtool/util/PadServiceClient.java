/*
 * bind must come first; padService is filled in once the service connects. unbind then removes
 * both callback registrations before it unbinds and clears the reference. The three Runnable
 * classes below are the units of work for forwarded events: each one turns a single pad event into
 * PadEventListener calls.
 */
package com.teltalia.padtool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.obvotor.pad.PadCallback;
import com.obvotor.pad.PadCommand;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.server.PadService;

/**
 * Binds PadService and hands the pad events to a PadEventListener, on handler's thread when a
 * handler is given. Events for the own package are forwarded; those for targetPackage are only
 * registered and dropped.
 */
public final class PadServiceClient {
   final Context context;
   final PadEventListener listener;
   final Handler handler;
   final String targetPackage;
   final PadCallback selfCallback = new PadEventForwarder(this);
   final PadCallback targetCallback = new SilentPadEventListener(this);
   private final PadServiceConnection connection = new PadServiceConnection(this);
   /**
    * Null before a connection and after unbind. It is volatile so that a write made on another
    * thread is seen by unbind.
    */
   volatile PadCommand padService;

   public PadServiceClient(Context context, PadEventListener listener, Handler handler, String targetPackage) {
      this.context = context;
      this.listener = listener;
      this.handler = handler;
      this.targetPackage = targetPackage;
   }

   public boolean bind() {
      // BIND_AUTO_CREATE starts the service if needed. The result is false when binding fails.
      return context.bindService(new Intent(context, PadService.class), connection, Context.BIND_AUTO_CREATE);
   }

   public void unbind() {
      // The field is read once into a local, so the null check and both calls see the same
      // reference.
      final PadCommand service = padService;
      if(service != null) {
         try {
            service.unRegisterCallback(selfCallback, context.getPackageName());
            service.unRegisterCallback(targetCallback, targetPackage);
         } catch (Exception e) {
            // A failed unregister is only logged, so the service is still unbound below.
            Log.e("PadServiceBinder", "unRegisterCallback fail: " + e.toString());
         }
      }
      context.unbindService(connection);
      padService = null;
   }

   final class KeyEventTask implements Runnable {
      final PadKeyEvent event;

      KeyEventTask(PadKeyEvent event) {
         this.event = event;
      }

      @Override
      public void run() {
         // Analog keys (the triggers) carry action -1 and arrive as axes.
         if(event.getAction() == -1) {
            listener.onAxisEvent(event.getKeyCode(), event);
         } else {
            listener.onKeyEvent(event.getKeyCode(), event);
         }
      }
   }

   final class MotionEventTask implements Runnable {
      final PadMotionEvent event;

      MotionEventTask(PadMotionEvent event) {
         this.event = event;
      }

      /**
       * A stick arrives as two axis values: the left stick (source 200) as AXIS_X/AXIS_Y, the
       * right one as AXIS_Z/AXIS_RZ.
       */
      @Override
      public void run() {
         // Any source other than 200 is taken as the right stick.
         final boolean left = event.getSource() == 200;
         axis(left ? MotionEvent.AXIS_X : MotionEvent.AXIS_Z, event.getOffsetX());
         axis(left ? MotionEvent.AXIS_Y : MotionEvent.AXIS_RZ, event.getOffsetY());
      }

      /**
       * Builds a fresh PadKeyEvent per axis from the current time, the pad's index, the axis
       * constant, the -1 marker and the value. Example: left-stick offsets (0.5, -1) give
       * onAxisEvent(AXIS_X, 0.5) and then onAxisEvent(AXIS_Y, -1).
       */
      private void axis(int axis, float value) {
         listener.onAxisEvent(axis, new PadKeyEvent(System.currentTimeMillis(), event.getIndex(), axis, -1, value));
      }
   }

   final class StateEventTask implements Runnable {
      final PadStateEvent event;

      StateEventTask(PadStateEvent event) {
         this.event = event;
      }

      @Override
      public void run() {
         listener.onStateEvent(event);
      }
   }
}
