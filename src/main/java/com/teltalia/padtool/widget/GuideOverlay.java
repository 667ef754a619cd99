/*
 * Shows a one-time guided tour over the app. attach builds a dimmed overlay with a message box and
 * skip button, unless the stored setting for the key says to stop; addStep and addStepWithView
 * queue labelled steps; show displays the overlay through PopupManager. Each touch-down advances
 * to the next step, which redraws the step's views as bitmap copies at their screen positions;
 * BlinkHandler toggles these every 500 ms. When the steps run out, a touch removes the overlay;
 * the skip button removes it and records the setting. The singleton's fields hold all state and
 * are shared with those listeners.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class GuideOverlay {
  
  /**
   * Holder idiom: the single instance is created when getInstance first loads this class.
   */
  private static final class Holder {
    public static GuideOverlay instance = new GuideOverlay();
  }
  
  private GuideOverlay() {
    
  }
  
  public static GuideOverlay getInstance() {
    return Holder.instance;
  }

  /**
   * These fields are package-visible so the listeners can read and reset them; a null pendingSteps
   * makes addStep a no-op and a null overlayRoot makes show a no-op.
   */
  FrameLayout overlayRoot;
  List<View> highlightViews;
  LinkedList<Step> pendingSteps;
  boolean nativeMode;
  Context context;
  TextView messageView;
  /**
   * Parallel to highlightViews: bitmaps.get(i) backs the image in highlightViews.get(i), and the
   * two lists are filled and cleared together.
   */
  List<Bitmap> bitmaps;
  Handler handler;
  /**
   * Key under the "ini" settings group; attach reads it and SkipClickListener writes true to it.
   */
  String iniKey;
  private HashMap<String, List<View>> viewGroups;
  /**
   * Message codes for the blink cycle, which BlinkHandler sends and matches.
   */
  final int blinkOnWhat = 0xAA0000;
  final int blinkOffWhat = 0xAA0001;

  /**
   * Returns the singleton in every case so calls can chain; when the setting is already true,
   * nulling pendingSteps and overlayRoot turns the later addStep and show calls into no-ops.
   */
  public final GuideOverlay attach(Context context, String key, FrameLayout view) {
    iniKey = key;
    boolean shown = (Boolean)AppUtil.getSetting(context, "ini", iniKey, boolean.class, false);
    if (shown) {
      pendingSteps = null;
      overlayRoot = null;
      return Holder.instance;
    }
    this.context = context;
    overlayRoot = view;
    // KeyBlocker returns true, so every key event sent to the overlay is consumed.
    overlayRoot.setOnKeyListener(new KeyBlocker(this));
    overlayRoot.setBackgroundColor(Color.parseColor("#bb000000"));
    messageView = new TextView(context);
    messageView.setTextColor(context.getResources().getColor(R.color.gold));
    messageView.setTextSize(20);
    messageView.setText(R.string.welcome_tips);
    messageView.setTypeface(Typeface.DEFAULT_BOLD);
    Button skipButton = new Button(context);
    skipButton.setTextColor(context.getResources().getColor(R.color.truered));
    skipButton.setBackgroundColor(Color.TRANSPARENT);
    skipButton.setTextSize(20);
    skipButton.setText(R.string.jump_over_str);
    skipButton.setTypeface(Typeface.DEFAULT_BOLD);
    skipButton.setOnClickListener(new SkipClickListener(this));
    FrameLayout.LayoutParams skipButtonLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    skipButtonLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    skipButtonLP.rightMargin = 10;
    skipButtonLP.bottomMargin = 100;
    overlayRoot.addView(skipButton, skipButtonLP);
    // Ten thousand repeats of the one-second fade keep the welcome text pulsing until the first
    // step replaces the animation.
    animateMessage(1000 * 10);
    // The message box is 9/20 of the screen width; for example, 1920 px gives 864 px.
    FrameLayout.LayoutParams msgLP = new FrameLayout.LayoutParams(9 * AppUtil.screenWidth / 20, FrameLayout.LayoutParams.WRAP_CONTENT);
    msgLP.gravity = Gravity.CENTER;
    msgLP.topMargin = 150;
    messageView.setBackgroundResource(R.drawable.dialog_message_box);
    messageView.setPadding(15, 15, 15, 15);
    overlayRoot.addView(messageView, msgLP);
    // The step queue, lists and handler are created only on this path, so they exist only when a
    // tour will run.
    pendingSteps = new LinkedList<Step>();
    highlightViews = new ArrayList<View>();
    viewGroups = new HashMap<String, List<View>>();
    bitmaps = new ArrayList<Bitmap>();
    handler = new BlinkHandler(this, Looper.getMainLooper());
    overlayRoot.setOnTouchListener(new OverlayTouchListener(this));
    return Holder.instance;
  }

  /**
   * Builds a one-second fade-in repeated loop times; with loop 0 the fade instead plays once,
   * shortened to 300 ms, together with a 300 ms scale-up from the center, which is the pop-in used
   * for each new step.
   */
  private void animateMessage(int loop) {
    messageView.clearAnimation();
    AnimationSet animationSet = new AnimationSet(false);
    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
    alphaAnim.setDuration(1000);
    alphaAnim.setRepeatCount(loop);
    alphaAnim.setFillAfter(true);
    animationSet.addAnimation(alphaAnim);
    if (loop == 0) {
      ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAnim.setDuration(30 * 10);
      alphaAnim.setDuration(30 * 10);
      scaleAnim.setRepeatCount(loop);
      scaleAnim.setFillAfter(true);
      animationSet.addAnimation(scaleAnim);
    }
    messageView.startAnimation(animationSet);
  }

  public final void show() {
    // Needs attach to have set the root and the screen height to be known; otherwise nothing is
    // shown.
    if ((overlayRoot != null) && (AppUtil.screenHeight != 0)) {
      nativeMode = true;
      if (nativeMode) {
        PopupManager.Holder.INSTANCE.show(
            overlayRoot, AppUtil.screenWidth, AppUtil.screenHeight);
      } else {
        overlayRoot.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Linear scan by label text, used to drop steps whose label is already queued.
   */
  private boolean containsStep(String label) {
    for (int i = 0; i < pendingSteps.size(); i++) {
      Step step = pendingSteps.get(i);
      if (step.label.equals(label)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies views[0] and views[1] into the new step, so callers must pass at least two views.
   */
  public final synchronized void addStep(String label, View...views) {
    if ((pendingSteps == null) || containsStep(label)) {
      return;
    }
    Step step = new Step();
    for (int i = 0, len = 2; i < len; i++) {
      step.views.add(views[i]);
    }
    step.label = label;
    pendingSteps.addLast(step);
  }

  /**
   * Single-view variant with the same inactive and duplicate-label checks.
   */
  public final synchronized void addStepWithView(View view, String label) {
    if ((pendingSteps == null) || containsStep(label)) {
      return;
    }
    List<View> views = new ArrayList<View>();
    views.add(view);
    Step step = new Step();
    step.views = views;
    step.label = label;
    pendingSteps.addLast(step);
  }

  /**
   * Returns false when no steps remain, which OverlayTouchListener takes as the signal to close.
   * Otherwise it pops the head step, shows its label with the pop-in, replaces the old highlights
   * and restarts the blink.
   */
  boolean showNextStep() {
    if (pendingSteps.size() == 0) {
      return false;
    }
    // Drops pending blink messages so they can't toggle views that are about to be removed.
    handler.removeCallbacksAndMessages(null);
    Step step = pendingSteps.pop();
    animateMessage(0);
    messageView.setText(step.label);
    int viewCount = highlightViews.size();
    for (int i = 0; i < viewCount; i++) {
      overlayRoot.removeView(highlightViews.get(i));
      // Each bitmap belongs only to the highlight view just removed, so it is recycled here; the
      // shared index works because both lists are filled together.
      bitmaps.get(i).recycle();
    }
    highlightViews.clear();
    bitmaps.clear();
    for (View view : step.views) {
      ImageView blinkView = new ImageView(context);
      // Snapshot at the view's current size; the view must already be laid out, since createBitmap
      // rejects a zero width or height.
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Text views are drawn in yellow with a 2 px green outline, then their original colors are
      // restored so the real view is left unchanged.
      if (view instanceof TextView) {
        TextView btn = (TextView)view;
        ColorStateList csl = btn.getTextColors();
        btn.setTextColor(Color.YELLOW);
        btn.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setStrokeWidth(2);  //线的宽度
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
        btn.setTextColor(csl);
      } else {
        view.draw(canvas);
      }
      bitmaps.add(bitmap);
      blinkView.setImageBitmap(bitmap);
      int[] viewPos = { 0, 0 };
      view.getLocationOnScreen(viewPos);
      FrameLayout.LayoutParams viewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      viewLP.width = view.getWidth();
      viewLP.height = view.getHeight();
      // Screen coordinates become margins inside the overlay; in inject mode 1, offsetX is
      // subtracted, so a view at x=500 with an offset of 80 gets a left margin of 420.
      viewLP.leftMargin = viewPos[0] - ((InjectUtil.getInjectMode() == 1) ? AppUtil.offsetX : 0);
      viewLP.topMargin = viewPos[1];
      overlayRoot.addView(blinkView, viewLP);
      highlightViews.add(blinkView);
    }
    // Starts with the visible phase; BlinkHandler keeps the cycle going from here.
    handler.sendEmptyMessage(blinkOnWhat);
    return true;
  }

  /**
   * One tour stop: the text for the message box and the views to highlight.
   */
  private final class Step {
    String label;
    List<View> views = new ArrayList<View>();
  }

}
