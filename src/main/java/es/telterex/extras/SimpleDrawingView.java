package es.telterex.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Freehand sketch over the background shown in picture: one Path per stroke, and the undo button
 * is visible only while there is a stroke to remove.
 */
@SuppressLint("ViewConstructor")
public class SimpleDrawingView extends View {

	private Paint drawPaint = new Paint();
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ImageView undo;
	private Bitmap drawingBitmap;
	private Bitmap background;

	/**
	 * Blank sketch: the saved image is white with the strokes, at the size of this view.
	 */
	public SimpleDrawingView(Context context, ImageView undo, ImageView picture, RelativeLayout surface) {
		this(context, undo, null, picture, null);
	}

	/**
	 * drawingBitmap receives the background and the strokes in writeCanvas; it must be mutable
	 * and of the background's size.
	 */
	public SimpleDrawingView(Context context, ImageView undo, Bitmap drawingBitmap, ImageView picture, Bitmap background) {
		super(context);
		this.undo = undo;
		this.drawingBitmap = drawingBitmap;
		this.background = background;
		picture.setImageBitmap(background);
		drawPaint.setColor(Color.RED);
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(6);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		undo.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Path path : paths)
			canvas.drawPath(path, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Path path = new Path();
				path.moveTo(event.getX(), event.getY());
				paths.add(path);
				undo.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	public void undoMetodo() {
		if (!paths.isEmpty())
			paths.remove(paths.size() - 1);
		if (paths.isEmpty())
			undo.setVisibility(View.INVISIBLE);
		invalidate();
	}

	/**
	 * Renders white, the background and the strokes into the drawing bitmap, so the result is
	 * opaque (JPEG turns transparent pixels black).
	 */
	public void writeCanvas() {
		if (drawingBitmap == null)
			drawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawingBitmap);
		canvas.drawColor(Color.WHITE);
		if (background != null)
			canvas.drawBitmap(background, 0, 0, null);
		for (Path path : paths)
			canvas.drawPath(path, drawPaint);
	}

	/**
	 * The bitmap filled by writeCanvas. The caller recycles it once saved.
	 */
	public Bitmap getBitmap(Context context, Bitmap unused) {
		return drawingBitmap;
	}
}
