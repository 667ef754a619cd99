/*
 * Maps each KeyboardView.KeyButton value to its mipmap drawable, returning null for a null button
 * or for any value the switch has no case for.
 */
package com.teltalia.padtool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.teltalia.padtool.R;
import com.teltalia.padtool.widget.KeyboardView;

public final class KeyIcons {
    /**
     * Looks up the resource id in the switch, then loads it through the context's resources; the
     * context is used for nothing else.
     */
    public static Drawable getKeyIcon(KeyboardView.KeyButton button, Context context) {
        // 0 stays the "no icon" marker, since generated resource ids are never 0.
        int iconId = 0;
        if (button == null) {
            return null;
        } else {
            // Switching on a null enum throws NullPointerException, which is why the null check
            // comes first.
            switch (button) {
                // A and B use resources without the edit_ prefix that X, Y and the arrow keys use;
                // R fields come from resource file names, so renaming a file means updating its
                // case here.
                case A:
                    iconId = R.mipmap.a;
                    break;
                case B:
                    iconId = R.mipmap.b;
                    break;
                case X:
                    iconId = R.mipmap.edit_x;
                    break;
                case Y:
                    iconId = R.mipmap.edit_y;
                    break;
                case RIGHT:
                    iconId = R.mipmap.edit_right;
                    break;
                // The second shoulder key maps to the edit_rb icon and the first to edit_rt, and
                // the left side below follows the same pattern.
                case R2:
                    iconId = R.mipmap.edit_rb;
                    break;
                // Fall-through gives R1 and THUMBR the same icon, so changing this id changes
                // both; splitting the labels is needed to give them separate icons.
                case R1:
                case THUMBR:
                    iconId = R.mipmap.edit_rt;
                    break;
                case LEFT:
                    iconId = R.mipmap.edit_left;
                    break;
                case L2:
                    iconId = R.mipmap.edit_lb;
                    break;
                // L takes an icon from outside the edit_ and key_ families used by its neighbours.
                case L:
                    iconId = R.mipmap.icon_shangzuoyou_gao;
                    break;
                // L1 and THUMBL share one icon the same way R1 and THUMBR do.
                case L1:
                case THUMBL:
                    iconId = R.mipmap.edit_lt;
                    break;
                case Q:
                    iconId = R.mipmap.edit_q;
                    break;
                case DOWN:
                    iconId = R.mipmap.edit_down;
                    break;
                case UP:
                    iconId = R.mipmap.edit_up;
                    break;
                case ESC:
                    iconId = R.mipmap.key_esc;
                    break;
                case TAB:
                    iconId = R.mipmap.key_tab;
                    break;
                // Digits 7 down to 1 are listed here and 0, 8 and 9 further down; the order of
                // case labels does not change the result, because each label can appear only once.
                case NUM_7:
                    iconId = R.mipmap.key_7;
                    break;
                case NUM_6:
                    iconId = R.mipmap.key_6;
                    break;
                case NUM_5:
                    iconId = R.mipmap.key_5;
                    break;
                case NUM_4:
                    iconId = R.mipmap.key_4;
                    break;
                case NUM_3:
                    iconId = R.mipmap.key_3;
                    break;
                case NUM_2:
                    iconId = R.mipmap.key_2;
                    break;
                case NUM_1:
                    iconId = R.mipmap.key_1;
                    break;
                // R maps to the generic mouse icon, while the specific mouse buttons below each
                // have their own key_mouse_ resource.
                case R:
                    iconId = R.mipmap.mouse;
                    break;
                case MOUSE_LEFT:
                    iconId = R.mipmap.key_mouse_left;
                    break;
                case MOUSE_RIGHT:
                    iconId = R.mipmap.key_mouse_right;
                    break;
                case MOUSE_IN:
                    iconId = R.mipmap.key_mouse_in;
                    break;
                case MOUSE_SIDE_FRONT:
                    iconId = R.mipmap.key_mouse_side_front;
                    break;
                case MOUSE_SIDE_BACK:
                    iconId = R.mipmap.key_mouse_side_back;
                    break;
                case BACK:
                    iconId = R.mipmap.key_back;
                    break;
                // The KEY_ letter constants are separate from the single-letter constants above,
                // so KEY_X gives key_x while X gives edit_x, and KEY_Q gives key_q while Q gives
                // edit_q.
                case KEY_Z:
                    iconId = R.mipmap.key_z;
                    break;
                case KEY_X:
                    iconId = R.mipmap.key_x;
                    break;
                case KEY_C:
                    iconId = R.mipmap.key_c;
                    break;
                case KEY_V:
                    iconId = R.mipmap.key_v;
                    break;
                case KEY_B:
                    iconId = R.mipmap.key_b;
                    break;
                case KEY_A:
                    iconId = R.mipmap.key_a;
                    break;
                case KEY_S:
                    iconId = R.mipmap.key_s;
                    break;
                case KEY_D:
                    iconId = R.mipmap.key_d;
                    break;
                case KEY_F:
                    iconId = R.mipmap.key_f;
                    break;
                case KEY_G:
                    iconId = R.mipmap.key_g;
                    break;
                case KEY_H:
                    iconId = R.mipmap.key_h;
                    break;
                case KEY_W:
                    iconId = R.mipmap.key_w;
                    break;
                case KEY_E:
                    iconId = R.mipmap.key_e;
                    break;
                case KEY_R:
                    iconId = R.mipmap.key_r;
                    break;
                case KEY_T:
                    iconId = R.mipmap.key_t;
                    break;
                case KEY_Y:
                    iconId = R.mipmap.key_y;
                    break;
                case KEY_Q:
                    iconId = R.mipmap.key_q;
                    break;
                // F1 to F12 each map one to one to key_f1 to key_f12.
                case F1:
                    iconId = R.mipmap.key_f1;
                    break;
                case F2:
                    iconId = R.mipmap.key_f2;
                    break;
                case F3:
                    iconId = R.mipmap.key_f3;
                    break;
                case F4:
                    iconId = R.mipmap.key_f4;
                    break;
                case F5:
                    iconId = R.mipmap.key_f5;
                    break;
                case F6:
                    iconId = R.mipmap.key_f6;
                    break;
                case F7:
                    iconId = R.mipmap.key_f7;
                    break;
                case F8:
                    iconId = R.mipmap.key_f8;
                    break;
                case F9:
                    iconId = R.mipmap.key_f9;
                    break;
                case F10:
                    iconId = R.mipmap.key_f10;
                    break;
                case F11:
                    iconId = R.mipmap.key_f11;
                    break;
                case F12:
                    iconId = R.mipmap.key_f12;
                    break;
                // These three complete the digit set started with NUM_7 to NUM_1 above.
                case NUM_0:
                    iconId = R.mipmap.key_0;
                    break;
                case NUM_8:
                    iconId = R.mipmap.key_8;
                    break;
                case NUM_9:
                    iconId = R.mipmap.key_9;
                    break;
                case SUB:
                    iconId = R.mipmap.key_sub;
                    break;
                case ADD:
                    iconId = R.mipmap.key_add;
                    break;
                case KEY_LEFT_BEGIN:
                    iconId = R.mipmap.key_left_begin;
                    break;
                case KEY_RIGHT_END:
                    iconId = R.mipmap.key_right_end;
                    break;
                case KEY_I:
                    iconId = R.mipmap.key_i;
                    break;
                case KEY_O:
                    iconId = R.mipmap.key_o;
                    break;
                case KEY_P:
                    iconId = R.mipmap.key_p;
                    break;
                case KEY_U:
                    iconId = R.mipmap.key_u;
                    break;
                case KEY_J:
                    iconId = R.mipmap.key_j;
                    break;
                case KEY_K:
                    iconId = R.mipmap.key_k;
                    break;
                case KEY_L:
                    iconId = R.mipmap.key_l;
                    break;
                // These constants use the names exactly as the enum spells them, and each maps to
                // the resource with the same lower-case name.
                case KEY_YINHAO:
                    iconId = R.mipmap.key_yinhao;
                    break;
                case KEY_MAOHAO:
                    iconId = R.mipmap.key_maohao;
                    break;
                case ENTER:
                    iconId = R.mipmap.key_enter;
                    break;
                // The left Alt and Ctrl icons carry no side suffix, while the left Shift icon
                // does.
                case ALT_LEFT:
                    iconId = R.mipmap.key_alt;
                    break;
                case CTRL_LEFT:
                    iconId = R.mipmap.key_ctrl;
                    break;
                case SHIFT_LEFT:
                    iconId = R.mipmap.key_shift_left;
                    break;
                case KEY_M:
                    iconId = R.mipmap.key_m;
                    break;
                case KEY_XIEGANG:
                    iconId = R.mipmap.key_xiegang;
                    break;
                case KEY_FANXIEGANG:
                    iconId = R.mipmap.key_fanxiegang;
                    break;
                case KEY_N:
                    iconId = R.mipmap.key_n;
                    break;
                case KEY_JUHAO:
                    iconId = R.mipmap.key_juhao;
                    break;
                case KEY_DOUHAO:
                    iconId = R.mipmap.key_douhao;
                    break;
                case WIN:
                    iconId = R.mipmap.key_win;
                    break;
                case SPACES:
                    iconId = R.mipmap.key_spaces;
                    break;
                // Right-side modifier resources follow no single naming pattern (key_alt_right,
                // key_ctrl_right, key_right_shift), so each must be checked by name when one is
                // added; CTRL_RGHT is the enum constant as declared.
                case ALT_RIGHT:
                    iconId = R.mipmap.key_alt_right;
                    break;
                case CTRL_RGHT:
                    iconId = R.mipmap.key_ctrl_right;
                    break;
                case SHIFT_RIGHT:
                    iconId = R.mipmap.key_right_shift;
                    break;
                case CAPS:
                    iconId = R.mipmap.key_capslk;
                    break;
                // The two GUNLUN_ constants use resources without the key_ prefix.
                case GUNLUN_SHANG:
                    iconId = R.mipmap.gunlun_shang;
                    break;
                case GUNLUN_XIA:
                    iconId = R.mipmap.gunlun_xia;
                    break;
            }

            // A zero id returns null instead of reaching getDrawable, which throws
            // Resources.NotFoundException for an id it cannot resolve; for example, a button with
            // no case returns null.
            return iconId > 0 ? context.getResources().getDrawable(iconId) : null;
        }
    }
}
