/*
 * Treats touches outside a dialog's content as outside touches. It rebuilds the content bounds in
 * the touched view's coordinates, offset by the rectangle's left and top, and lets touches inside
 * pass through. For any other touch it hands a copied event to Dialog.onTouchEvent.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View contentFrame = v.findViewById(android.R.id.content);

        // Example: a left of 24 and a content frame at x 0 with width 300 give x bounds of 24 to
        // 324.
        int x1 = this.left + contentFrame.getLeft();
        int x2 = x1 + contentFrame.getWidth();
        int y1 = this.top + contentFrame.getTop();
        int y2 = y1 + contentFrame.getHeight();

        RectF contentDialogFrame = new RectF(x1, y1, x2, y2);
        if (contentDialogFrame.contains(event.getX(), event.getY())) {
            // Returning false leaves touches inside the content to the view's normal handling.
            return false;
        }

        // The copy is altered instead of the original and is recycled after the dialog sees it.
        MotionEvent outsideEvent = MotionEvent.obtain(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Before Android P the copy becomes an ACTION_DOWN placed just past the window touch slop
        // at negative coordinates. A slop of 8 gives (-9, -9), which lies outside the dialog
        // window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation(-(this.touchSlop + 1), -(this.touchSlop + 1));
        }

        v.performClick();

        // The dialog decides what an outside touch does, and its result is returned as this
        // listener's result.
        boolean handled = this.dialog.onTouchEvent(outsideEvent);
        outsideEvent.recycle();
        return handled;
    }
}
