/*
 * Lets the user drag FloatWindow's floating view around the screen. On ACTION_DOWN it records the
 * finger's raw position and the window offset. On ACTION_MOVE it adds the finger's travel to that
 * saved offset, clamps the result to the screen and updates the layout. It works directly on the
 * owner's layoutParams, floatView and windowManager, so showCountdown must have added the view
 * first.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public final class FloatDragListener implements View.OnTouchListener {
    public final FloatWindow owner;
    /**
     * These four fields hold the state at ACTION_DOWN, and every later move is measured from them
     * rather than from the previous move.
     */
    public int downX = 0;
    public int downY = 0;
    public int windowX = 0;
    public int windowY = 0;

    public FloatDragListener(FloatWindow owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // x and y only mean absolute screen coordinates under LEFT|TOP gravity. Under the
            // configured gravities, such as RIGHT, the view's current screen location is copied
            // into x and y first, so switching gravity does not make the window jump.
            if (owner.layoutParams.gravity != (Gravity.LEFT | Gravity.TOP)) {
                // 设置Gravity为左上之后需要重新设置位置
                owner.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                int[] position = new int[2];
                owner.floatView.getLocationOnScreen(position);
                owner.layoutParams.x = position[0];
                owner.layoutParams.y = position[1];
                owner.windowManager.updateViewLayout(owner.floatView, owner.layoutParams);
            }
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            windowX = owner.layoutParams.x;
            windowY = owner.layoutParams.y;
            break;
        case MotionEvent.ACTION_MOVE:
            final int currentX = (int) event.getRawX();
            final int currentY = (int) event.getRawY();

            int moveX = currentX - downX;
            int moveY = currentY - downY;

            // For example, a window at x 100 with the finger down at raw x 500 and now at 530
            // gives a new x of 130.
            final int windowX = this.windowX + moveX;
            final int windowY = this.windowY + moveY;

            // The offset is clamped so the view stays on screen: x ends up between 0 and the
            // screen width minus the view width.
            owner.layoutParams.x = Math.min(Math.max(windowX, 0), FloatWindow.getScreenWidth(owner.activity) - owner.floatView.getWidth());
            owner.layoutParams.y = Math.min(Math.max(windowY, 0), FloatWindow.getScreenHeight(owner.activity) - owner.floatView.getHeight());
            owner.windowManager.updateViewLayout(owner.floatView, owner.layoutParams);
            break;
        }
        // Returning true consumes every event, ACTION_UP included, so the whole gesture keeps
        // coming to this listener.
        return true;
    }
}
