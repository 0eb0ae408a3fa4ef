// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): turns touches on a map view into taps, long presses, drags and pinches.
package com.esri.android.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MapOnTouchListener implements View.OnTouchListener {

	private final MapView map;
	private final GestureDetector gestures;
	private final ScaleGestureDetector pinch;
	/** The previous event of the drag in progress (its down event at first); null when not dragging. */
	private MotionEvent last;

	public MapOnTouchListener(Context context, MapView view) {
		map = view;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return onSingleTap(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return MapOnTouchListener.this.onDoubleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				MapOnTouchListener.this.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
				if (pinch.isInProgress())
					return false;
				if (last == null)
					last = MotionEvent.obtain(down);
				onDragPointerMove(last, e);
				last.recycle();
				last = MotionEvent.obtain(e);
				return true;
			}
		});
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				map.zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		pinch.onTouchEvent(event);
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if (last != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			onDragPointerUp(last, event);
			last.recycle();
			last = null;
		}
		return true;
	}

	public boolean onSingleTap(MotionEvent point) {
		return false;
	}

	/** Zooms in one level around the tap. */
	public boolean onDoubleTap(MotionEvent point) {
		map.zoom(2, point.getX(), point.getY());
		return true;
	}

	public void onLongPress(MotionEvent point) {
	}

	/** from is the drag's previous event (its down event at first), to the current one; pans the map by the move. */
	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		map.pan(to.getX() - from.getX(), to.getY() - from.getY());
		return true;
	}

	/** The finger lifted after a drag; from is the drag's last move before it. */
	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		return true;
	}
}
