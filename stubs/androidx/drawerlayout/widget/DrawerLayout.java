/*
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout, written for this project because androidx
 * is not served by the reachable registries (only Google's repository serves it). A plain
 * android.widget.FrameLayout does the layout: the first child is the content, the drawer is the
 * child whose layout_gravity is start (or end). Drawers start hidden; openDrawer shows the drawer
 * over the content, closeDrawer hides it again. No sliding or dragging: only what the callers use.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout
{
	/** Drawn along the inner edge of the open drawer of shadowGravity. */
	private Drawable shadow = null;
	private int shadowGravity = Gravity.START;

	public DrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Drawers start closed
		for (int gravity : new int[] {Gravity.START, Gravity.END})
		{
			final View drawer = findDrawer(gravity);
			if (drawer != null)
				drawer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the drawer of that gravity (GravityCompat.START) above the content.
	 */
	public void openDrawer(int gravity)
	{
		final View drawer = findDrawer(gravity);
		if (drawer != null)
		{
			drawer.setVisibility(View.VISIBLE);
			drawer.bringToFront();
			invalidate();
		}
	}

	/**
	 * Hides the drawer of that gravity.
	 */
	public void closeDrawer(int gravity)
	{
		final View drawer = findDrawer(gravity);
		if (drawer != null)
		{
			drawer.setVisibility(View.GONE);
			invalidate();
		}
	}

	/**
	 * Sets the shadow drawn beside the drawer of that gravity while it is open; its intrinsic width
	 * is the shadow's width.
	 */
	public void setDrawerShadow(int resId, int gravity)
	{
		shadow = getContext().getDrawable(resId);
		shadowGravity = gravity;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		final View drawer = shadow == null ? null : findDrawer(shadowGravity);
		if (drawer != null && drawer.getVisibility() == View.VISIBLE)
		{
			final int width = shadow.getIntrinsicWidth();
			if (absoluteSide(shadowGravity) == Gravity.LEFT)
				shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + width, drawer.getBottom());
			else
				shadow.setBounds(drawer.getLeft() - width, drawer.getTop(), drawer.getLeft(), drawer.getBottom());
			shadow.draw(canvas);
		}
	}

	/**
	 * The child whose layout_gravity lies on the same side (left or right, after the layout
	 * direction) as gravity, or null.
	 */
	private View findDrawer(int gravity)
	{
		final int side = absoluteSide(gravity);
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			final int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if (childGravity != LayoutParams.UNSPECIFIED_GRAVITY && absoluteSide(childGravity) == side)
				return child;
		}
		return null;
	}

	private int absoluteSide(int gravity)
	{
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}
}
