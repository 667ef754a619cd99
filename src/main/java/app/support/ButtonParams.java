/*
 * Holds the layout and key binding for one on-screen button. It stores its bounds (left, top,
 * right, bottom, width, height), a margin, a gravity, a key type and the bound key action, plus an
 * optional image view and a linked parent entry. Callers fill it through setters. reset() sets the
 * numeric geometry to -1 and the key type to 0. When the entry is linked, reset() also resets the
 * parent.
 */
package app.support;

import android.widget.ImageView;

import com.teltalia.padtool.widget.KeyboardView;

import java.io.Serializable;

public final class ButtonParams implements Serializable {

    /**
     * This field is public and reset() does not touch it, so a disabled button stays disabled
     * after a reset.
     */
    public boolean enabled = true;
    private int left;
    private int top;
    private int width;
    private int height;
    private int margin;
    private int keyType;
    private int right;
    private int bottom;
    private boolean linked;
    private int gravity;
    private KeyboardView.KeyButton action;

    /**
     * Public, and reset() sets it to null. The parent field below is public too, and reset() reads
     * it only when linked is true.
     */
    public ImageView image;
    public ButtonParams parent;

    public final KeyboardView.KeyButton getAction() {
        return this.action;
    }

    public final void setAction(KeyboardView.KeyButton btn) {
        this.action = btn;
    }

    public final void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public final int getKeyType() {
        return this.keyType;
    }

    public final boolean isLinked() {
        return this.linked;
    }

    public final void setLinked(boolean linked) {
        this.linked = linked;
    }

    /**
     * Key types 1 and 2 both count as character keys. Type 0, the value reset() sets, does not.
     */
    public final boolean isCharKey() {
        return this.keyType == 1 || this.keyType == 2;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getLeft() {
        return this.left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final int getTop() {
        return this.top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getMargin() {
        return this.margin;
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    public final int getRight() {
        return this.right;
    }

    public final void setRight(int right) {
        this.right = right;
    }


    public final int getBottom() {
        return this.bottom;
    }

    public final void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /**
     * -1 marks each size and position field as unset. Gravity, action and enabled keep their
     * values.
     */
    public final void reset() {
        this.left = -1;
        this.top = -1;
        this.width = -1;
        this.right = -1;
        this.bottom = -1;
        this.height = -1;
        this.margin = -1;
        this.keyType = 0;
        // The link flag is cleared before the parent is reset. If the parent chain leads back to
        // this entry, that entry then sees linked as false and the recursion stops there.
        if (this.linked) {
            this.linked = false;
            this.parent.reset();
        }
        this.linked = false;
        this.image = null;
    }
    /**
     * Returns the same flag as isLinked().
     */
    public final boolean hasLink() {
        return this.linked;
    }

    @Override
    public final String toString() {
        // The fields are joined with empty separators, so the numbers run together in the output.
        // Only the link flag and the key type are labelled.
        return "BtnParams(" + action + "" + this.left + "" + this.top + "" + this.width + "" + this.right + "" + this.bottom + ", parent: " + this.linked
                + ",keytype:" + keyType + ")";
    }
}
