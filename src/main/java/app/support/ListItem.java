/*
 * A serializable holder for one list row: icon, title, id, summary, hint, and the enabled, visible
 * and checked flags, all set through setters. Only equals has logic. Two items are equal when they
 * carry the same non-null id. A null id, or a comparison with an object that is not a ListItem,
 * falls back to identity.
 */
package app.support;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class ListItem implements Serializable {
    private Drawable icon;
    private String title;
    private String id;
    private String summary;
    private boolean enabled;
    private boolean visible;
    private boolean checked;

    public final String getSummary() {
        return summary;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints title, id and summary separated by commas, with "null" for any that are unset.
     */
    @Override public final String toString() {
        return title + "," + id + "," + summary;
    }

    @Override
    public final boolean equals(Object obj) {
        // For example, if a.id is null, a equals b only when they are the same object. If b.id is
        // "x", then b.equals(a) compares "x" with null and returns false.
        if (!(obj instanceof ListItem) || this.id == null) {
            return this == obj;
        }
        ListItem objFile = (ListItem) obj;
        return this.id.equals(objFile.id);
    }


    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    private String hint;
    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
