/*
 * Draws a full keyboard once into an offscreen bitmap the size of the screen, then repaints single
 * keys by key code to show them pressed or released. The two-argument constructor creates the
 * bitmap, its canvas and the paints. It then calls drawKeys, which lays out keyLayout, records
 * each key's rectangle and label in keyAreas under its code, and snapshots the result into
 * cachedBitmap. highlightKey repaints one recorded key over that snapshot, takes a new snapshot
 * and invalidates the view; onDraw only copies the bitmap to the screen.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.teltalia.padtool.util.AppUtil;

import java.util.HashMap;

public class DeviceTestView extends View {

    /**
     * Offscreen image holding the whole keyboard; every change is drawn here through canvas, never
     * directly in onDraw.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint strokePaint;
    private Paint fillPaint;
    private TextPaint textPaint;
    /**
     * Copy of bitmap taken after the last change; highlightKey paints it back before drawing the
     * next key.
     */
    private Bitmap cachedBitmap;
    /**
     * Key code to rectangle and label. Codes shared by several keys keep only the last one put, so
     * all the -1 keys collapse to the Menu key in the bottom row.
     */
    private HashMap<Integer, KeyArea> keyAreas = new HashMap<>();

    // Each entry is "label:keyCode"; empty entries are slots covered by a wider neighbouring key
    final String[][] keyLayout = new String[][]{
            {"Esc:111", "F1:131", "F2:132", "F3:133", "F4:134", "F5:135", "F6:136", "F7:137", "F8:138", "F9:139", "F10:140", "F11:141", "F12:142", "1:-1", "2:-1", "3:-1", "4:-1", "5:-1"},
            {"`:68", "1:8", "2:9", "3:10", "4:11", "5:12", "6:13", "7:14", "8:15", "9:16", "0:7", "-:69", "=:70", "", "Backspace:67", "PrtS:-1", "Sroll:-1", "Pause:-1"},
            {"", "↹ Tab:61", "Q:45", "W:51", "E:33", "R:46", "T:48", "Y:53", "U:49", "I:37", "O:43", "P:44", "[:71", "]:72", "\\:73", "Ins:124", "Home:93", "PgUp:92"},
            {"", "Caps Lock:-1", "A:29", "S:47", "D:32", "F:34", "G:35", "H:36", "J:38", "K:39", "L:40", ";:74", "\":75", "", "↵ Enter:66", "Del:123", "End:122", "PgDn:-1"},
            {"", "", "⇧ Shift:59", "Z:54", "X:52", "C:31", "V:50", "B:30", "N:42", "M:41", ",:55", ".:56", "/:76", "", "", "⇧ Shift:60", "↑:19"},
            {"Ctrl:113", "Win:117", "Alt:57", "", "", "", "Space:62", "Alt:58", "Win:-1", "Menu:-1", "Ctrl:114", "", "", "", "", "←:21", "↓:20", "→:22"}
    };

    public DeviceTestView(Context context) {
        super(context);
    }

    public DeviceTestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The bitmap size and every key position come from AppUtil's screen size as read at this
        // point.
        bitmap = Bitmap.createBitmap(AppUtil.screenWidth, AppUtil.screenHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#fff5df"));

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#ff0000"));
        strokePaint.setStrokeWidth(4);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#ffebc2"));

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(30);

        drawKeys();
    }

    public DeviceTestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lays the six rows on an 18-slot grid where a normal key runs from 30 px past its slot's left
     * edge to 10 px past its right edge, leaving a 20 px gap. Wider keys extend right and advance
     * column over the slots they cover, so the label is read from the last covered slot; rows 2 to
     * 4 shift their letters left to stagger them.
     */
    private void drawKeys() {
        // Example: a 1080 px wide screen gives (1080 - 40) / 18 ≈ 57.8 px per slot.
        float keyWidth = (AppUtil.screenWidth - 40) / 18f;
        float keyHeight = AppUtil.screenHeight / 10f;
        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
            float leftMargin = 10;
            float marginStep = 30;
            // The bottom row starts with wider margins, which switch back to the normal ones for
            // the arrow keys from slot 15.
            if (rowIndex == 5) {
                leftMargin = 20;
                marginStep = 40;
            }
            for (int column = 0; column < 18; column++) {
                if (rowIndex == 5 && column > 14) {
                    leftMargin = 10;
                    marginStep = 30;
                }
                float left = keyWidth * column + marginStep;
                // Rows are 20 px apart, with an extra 20 px under the function-key row: row 0
                // spans 20 to 20 + keyHeight, and row 1 starts at 60 + keyHeight.
                float top = 20 * (rowIndex + 1) + keyHeight * rowIndex + (rowIndex > 0 ? 20 : 0);
                float right = keyWidth * (column + 1) + leftMargin;
                float bottom = 20 * (rowIndex + 1) + keyHeight * (rowIndex + 1) + (rowIndex > 0 ? 20 : 0);
                // Backspace covers slots 13 and 14: its right edge moves one slot further and
                // column jumps to 14, whose entry holds the label and code.
                if (rowIndex == 1 && column == 13) {// backspace
                    right = (column + 1 + 1) * keyWidth + leftMargin;
                    column = column + 1;
                } else if (rowIndex == 2) {
                    // Q through backslash move half a slot left.
                    if (column <= 14 && column > 0) {
                        left -= keyWidth / 2;
                        right -= keyWidth / 2;
                    }
                    if (column == 0) {//Tab
                        right = keyWidth * 1.5f + leftMargin;
                        column = column + 1;
                    } else if (column == 14) {// Backslash
                        // Backslash keeps its shifted left edge but ends where slot 14 normally
                        // ends, making it 1.5 slots minus the gap wide.
                        right = keyWidth * 15f + leftMargin;
                    }
                } else if (rowIndex == 3) {
                    if (column <= 13 && column > 0) {
                        left -= keyWidth * 0.2;
                        right -= keyWidth * 0.2;
                    }
                    // Slots 0 and 1 become one Caps Lock key ending at 1.8·keyWidth + 10.
                    if (column == 0) {//CapsLock
                        right = keyWidth * 1.8f + leftMargin;
                        column = column + 1;
                    } else if (column == 13) {// Enter
                        // Enter runs from its shifted left edge in slot 13 to the end of slot 14;
                        // column jumps to 14 for the label.
                        right = keyWidth * 15f + leftMargin;
                        column = column + 1;
                    }
                } else if (rowIndex == 4) {
                    if (column <= 13 && column > 0) {
                        left -= keyWidth * 0.7;
                        right -= keyWidth * 0.7;
                    }
                    // Left Shift covers slots 0 to 2, so column jumps by two to read its entry.
                    if (column == 0) {//Shift
                        right = keyWidth * 2.3f + leftMargin;
                        column = column + 2;
                    } else if (column == 13) {// Shift
                        // Right Shift covers slots 13 to 15 and column lands on 15; the up arrow
                        // then takes slot 16.
                        right = keyWidth * 15f + leftMargin;
                        column = column + 2;
                    } else if (column == 17) {// past the end of this row
                        // This row has only 17 entries, so slot 17 is skipped before keyLayout is
                        // indexed.
                        continue;
                    }
                } else if (rowIndex == 5) {
                    AppUtil.logDebug("rectF", "bootomY=" + bottom + ", diff=" + (AppUtil.screenHeight - bottom));
                    // The first eleven slots use wider cells of keyWidth / 0.854 plus 20 px per
                    // slot; with keyWidth 57.8 a cell is about 67.7 px.
                    if (column < 11) {
                        // Space fills slots 3 to 6, from 3·spaceWidth + 90 to 7·spaceWidth + 150,
                        // and column jumps to 6 for the label.
                        if (column == 3) {// Space
                            float spaceWidth = keyWidth / 0.854f;
                            left = spaceWidth * column + (column + 1) * leftMargin + 10;
                            right = spaceWidth * 7 + 7 * leftMargin + 10;
                            column = column + 3;
                        } else if (column > 3) {
                            float spaceWidth = keyWidth / 0.854f;
                            left = spaceWidth * column + (column + 1) * leftMargin + 10;
                            right = spaceWidth * (column + 1) + (column + 1) * leftMargin + 10;
                        } else if (column < 3) {
                            float spaceWidth = keyWidth / 0.854f;
                            left = spaceWidth * column + (column + 1) * leftMargin + 10;
                            right = spaceWidth * (column + 1) + (column + 1) * leftMargin + 10;
                        }
                    } else {
                        // Slots 11 to 14 stay empty as the gap before the arrow keys.
                        if (column > 10 && column < 15) {
                            continue;
                        }
                    }
                }
                RectF rectF = new RectF(left, top, right, bottom);
                strokePaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStyle(Paint.Style.FILL);
                // The fill is drawn after the outline, so it covers the inner half of the 4 px
                // stroke.
                canvas.drawRoundRect(rectF, 8, 8, strokePaint);
                canvas.drawRoundRect(rectF, 8, 8, fillPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(27);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float height = fm.bottom - fm.top;
                float x = rectF.centerX();
                // Adding a quarter of the font's full height to the centre lowers the baseline so
                // the label sits roughly centred.
                float y = rectF.centerY() + height / 4;
                // Limit -1 keeps a trailing empty part; every entry reached here has both parts,
                // because the column jumps and skips above pass over all empty slots.
                String[] keys = keyLayout[rowIndex][column].split(":", -1);
                String keyName = keys[0];
                canvas.drawText(keyName, x, y, textPaint);
                // -1 marks keys without a code; they are still drawn and stored.
                int keyCode = Integer.parseInt(keys[1]);
                KeyArea area = new KeyArea(rectF, keyName);
                keyAreas.put(keyCode, area);
            }
        }
        // The outline paint stays black from here on, so highlighted keys get a black border.
        strokePaint.setColor(Color.BLACK);
        canvas.drawRect(5, 5, AppUtil.screenWidth - 5, AppUtil.screenHeight - 5, strokePaint);
        // First snapshot of the finished keyboard, used as the base for highlightKey.
        cachedBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Recycles both bitmaps, after which they can no longer be drawn.
     */
    public final void release() {
        if (bitmap != null) {
            bitmap.recycle();
            cachedBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything is prerendered, so drawing is a single bitmap copy.
        canvas.drawBitmap(bitmap, 0, 0, strokePaint);
    }

    /**
     * type 0 paints the key green with yellow text and type 1 restores the normal colours; any
     * other type reuses whatever colours the last call set. Unknown codes return without
     * redrawing.
     */
    public final void highlightKey(int keyCode, int type) {
        AppUtil.logInfo("keycodecallback:" + keyCode + "," + type);
        KeyArea area = keyAreas.get(keyCode);
        if (area == null) {
            return;
        }
        if (type == 0) {
            fillPaint.setColor(Color.GREEN);
            textPaint.setColor(Color.YELLOW);
        } else if (type == 1) {
            fillPaint.setColor(Color.parseColor("#ffebc2"));
            textPaint.setColor(Color.BLACK);
        }
        // Restoring the snapshot first and taking a new one afterwards keeps earlier highlights,
        // so a key stays green until its code arrives again with type 1.
        canvas.drawBitmap(cachedBitmap, 0, 0, strokePaint);
        RectF rectF = area.rect;
        String name = area.label;
        // Square corners cover the rounded key beneath.
        canvas.drawRect(rectF, strokePaint);
        canvas.drawRect(rectF, fillPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = fm.bottom - fm.top;
        float x = rectF.centerX();
        float y = rectF.centerY() + height / 4;
        canvas.drawText(name, x, y, textPaint);
        cachedBitmap = Bitmap.createBitmap(bitmap);
        // Schedules onDraw so the updated bitmap reaches the screen.
        invalidate();
    }

    /**
     * Rectangle and label that drawKeys recorded for one key code.
     */
    final class KeyArea {
        public RectF rect;
        public String label;

        public KeyArea(RectF rect, String label) {
            this.rect = rect;
            this.label = label;
        }
    }
}
