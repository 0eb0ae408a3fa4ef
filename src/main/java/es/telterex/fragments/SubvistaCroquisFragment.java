/*
 * Lists the sketches saved for one station in a grid and lets the user draw a new one in a
 * full-screen dialog, either blank or over a camera photo, a gallery image or a map snapshot. A
 * tap on a grid item's note icon reaches onAdapterActionReceived, which builds the dialog, and
 * every dialog button is routed through onClick. The picture buttons start activities whose
 * results come back to onActivityResult; drawPhotoBitmapOnCanvas then decodes the image at the
 * size of superficie and swaps in a new SimpleDrawingView. OK writes the drawing to a JPEG on
 * external storage, inserts a DboCroquis row and adds it to the grid.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import es.telterex.adapters.SubvistaCroquisGridAdapter;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.extras.AppLogHandler;
import es.telterex.extras.SimpleDrawingView;
import es.telterex.ingeotab.CroquisMapViewActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

/**
 * Layouts here are inflated with a null parent, so that lint check is suppressed for the whole
 * class.
 */
@SuppressLint("InflateParams")
public class SubvistaCroquisFragment extends Fragment implements IAdapterDependableActivity, View.OnClickListener,
		IPoisSuperiorSelectionHandler {

	/**
	 * Request codes that let onActivityResult tell the three picture sources apart.
	 */
	private final int REQUEST_IMAGE_CAPTURE = 123456785;
	private final int REQUEST_IMAGE_GALLERY = 123456784;
	private final int REQUEST_MAP_SNAPSHOT = 123456783;

	public ImageView undo;
	public SimpleDrawingView drawingView;
	public RelativeLayout superficie;
	public ImageView picture;

	/**
	 * photoBitmap holds the decoded source picture and is recycled on cancel or OK. alteredBitmap
	 * is first the blank target handed to the drawing view, and on OK it is the finished drawing.
	 */
	Bitmap alteredBitmap, photoBitmap;
	Canvas canvas;
	Paint drawPaint;
	View vista;
	Canvas secondCanvas;
	Bitmap canvasBitmap;
	/**
	 * Station key. It filters the grid query, is stored in each new row and appears in every file
	 * name. It stays 0 until setCdEstacionamiento or onSelectedPoiChanged sets it.
	 */
	private int cdEstacionamiento;
	View dialogView;
	Dialog dialog;
	SubvistaCroquisGridAdapter adapter;
	File photo;
	Matrix matrix;
	private Path mPath;
	private Paint mPaint;
	private Paint circlePaint;
	private Path drawPath;
	private Paint outercirclePaint;
	ArrayList<Pair<Boolean, Path>> paths = new ArrayList<Pair<Boolean, Path>>();
	float downx = 0, downy = 0, upx = 0, upy = 0;
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	private ArrayList<Path> pathss = new ArrayList<Path>();
	boolean isSurfaceDestroyed = false;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	ArrayList<TimerTask> tareas = new ArrayList<TimerTask>();
	boolean isFirstTime = true;

	public SubvistaCroquisFragment() {

	}

	public void setCdEstacionamiento(int cdEstacionamiento) {
		this.cdEstacionamiento = cdEstacionamiento;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vista = inflater.inflate(R.layout.fragment_subvista_croquis, null);
		

		return vista;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is already non-null here because onCreateView returned vista, and loadCroquis
		// needs it to find the grid.
		loadCroquis();

	}

	/**
	 * Builds the where clause as text, so station 42 gives "CD_ESTACIONAMIENTO = 42". A null
	 * result gives an empty grid. Each call replaces the adapter and registers this fragment as
	 * its listener again.
	 */
	private void loadCroquis() {
		DbManagerCroquis dbManagerCroquis = new DbManagerCroquis(getActivity());
		ArrayList<Object> items = dbManagerCroquis.getMany(String.format("%s = %d", "CD_ESTACIONAMIENTO", cdEstacionamiento), null);
		ArrayList<DboCroquis> croquis = new ArrayList<DboCroquis>();
		if (items != null) {
			for (Object item : items) {
				croquis.add((DboCroquis) item);
			}
		}
		GridView GV_fragment_subvista_croquis = (GridView) getView().findViewById(R.id.GV_fragment_subvista_croquis);
		adapter = new SubvistaCroquisGridAdapter(getActivity(), 0, croquis, cdEstacionamiento);
		GV_fragment_subvista_croquis.setAdapter(adapter);

		// Taps on item icons come back through onAdapterActionReceived.
		adapter.setiAdapterDependableActivity(this);
	}

	@Override
	public void onAdapterActionReceived(int actionableViewId, int position) {
		if (actionableViewId == R.id.IV_listitem_subvista_croquis_ico_nota) {
			dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_draw_croquis, null);
			dialogView.findViewById(R.id.IV_dialog_draw_croquis_bto_cancelar).setOnClickListener(this);
			dialogView.findViewById(R.id.IV_dialog_draw_croquis_bto_ok).setOnClickListener(this);
			dialogView.findViewById(R.id.BT_dialog_draw_croquis_take_photo).setOnClickListener(this);
			dialogView.findViewById(R.id.BT_dialog_draw_croquis_take_gallery).setOnClickListener(this);
			dialogView.findViewById(R.id.BT_dialog_draw_croquis_take_snapshot).setOnClickListener(this);
			dialogView.findViewById(R.id.BT_dialog_draw_back).setOnClickListener(this);
			undo = (ImageView) dialogView.findViewById(R.id.BT_dialog_draw_back);
			picture = (ImageView) dialogView.findViewById(R.id.SV_dialog_draw_croquis1);
			superficie = (RelativeLayout) dialogView.findViewById(R.id.Relative_surface);

			dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(dialogView);
			// The drawing view is created and added only once the dialog is on screen. Until then
			// drawingView is null, and the OK and undo handlers call it.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					
					Log.i("INGEOTAB", "DialogInterface.OnShowListener > onShow");
					// This first drawing view has no background bitmap. A picture loaded later
					// replaces it in drawPhotoBitmapOnCanvas.
					drawingView = new SimpleDrawingView(getActivity(), undo, picture, superficie);
					superficie.addView(drawingView);
					
				}

			});

			dialog.show();

		}

	}

	@Override
	public void onClick(View v) {

		// Cancel throws the drawing away and writes no file. It frees the decoded picture and
		// clears paths.
		if (v.getId() == R.id.IV_dialog_draw_croquis_bto_cancelar) {

			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
			}

			paths.clear();
			dialog.dismiss();
		}

		// The steps must run in this order: choose a free file name, have the view write its
		// strokes, fetch the bitmap, compress it as a JPEG at quality 100, then close the stream.
		// Only after that is the row inserted. If any step throws, the error is logged and the
		// dialog stays open, because dismiss comes later.
		if (v.getId() == R.id.IV_dialog_draw_croquis_bto_ok) {
			try {
				File croquisImage = getTempFile();
				FileOutputStream fileOutputStream = new FileOutputStream(croquisImage);
				drawingView.writeCanvas();
				alteredBitmap = drawingView.getBitmap(getActivity(), null);
				Log.i("alteredBitmap", "");
				alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				alteredBitmap.recycle();

				if (photoBitmap != null) {
					photoBitmap.recycle();
					photoBitmap = null;
				}
				if (alteredBitmap != null) {
					alteredBitmap.recycle();
					alteredBitmap = null;
				}

				isFirstTime = true;

				DboCroquis croquis = new DboCroquis();
				croquis.setDsDescripcion(((EditText) dialogView.findViewById(R.id.ET_dialog_draw_croquis)).getText().toString());
				croquis.setCdEstacionamiento(cdEstacionamiento);
				// Stored as a file URI string that ends in a name such as IGME_42_517.JPG.
				croquis.setDsUrl("" + Uri.fromFile(croquisImage));

				dialog.dismiss();

				DbManagerCroquis dbManagerCroquis = new DbManagerCroquis(getActivity());
				// The row returned by insert is added straight to the adapter, so the grid shows
				// it without a reload.
				adapter.add((DboCroquis) dbManagerCroquis.insert(croquis));

			} catch (Exception e) {
				AppLogHandler.putLogError(e);
			}

		}

		if (v.getId() == R.id.BT_dialog_draw_croquis_take_photo) {
			// The camera writes to this file (EXTRA_OUTPUT), and the result handler reads it from
			// the field. The gallery and snapshot branches set photo to null so that
			// drawPhotoBitmapOnCanvas does not take their image for a camera file.
			photo = getTempFile();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}

		if (v.getId() == R.id.BT_dialog_draw_croquis_take_gallery) {
			photo = null;
			Intent getPintureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (getPintureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(getPintureIntent, REQUEST_IMAGE_GALLERY);
			}
		}

		if (v.getId() == R.id.BT_dialog_draw_croquis_take_snapshot) {
			photo = null;
			Intent getMapSnapshotIntent = new Intent(getActivity(), CroquisMapViewActivity.class);
			if (getMapSnapshotIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(getMapSnapshotIntent, REQUEST_MAP_SNAPSHOT);
			}
		}

		if (v.getId() == R.id.BT_dialog_draw_back) {
			// Undo is handled entirely by the current drawing view.
			drawingView.undoMetodo();

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			drawPhotoBitmapOnCanvas(Uri.fromFile(photo));
		}

		if ((requestCode == REQUEST_IMAGE_GALLERY || requestCode == REQUEST_MAP_SNAPSHOT) && resultCode == Activity.RESULT_OK) {
			drawPhotoBitmapOnCanvas(data.getData());
		}

	}

	/**
	 * The folder is named after the package at the root of external storage. mkdir creates only
	 * that one level. nextInt(9999) gives 0 to 9998, so cdEstacionamiento 42 yields something like
	 * IGME_42_517.JPG. A name already taken is drawn again.
	 */
	private File getTempFile() {
		File path = new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		File file;
		do {
			file = new File(path, String.format("IGME_%d_%d.JPG", cdEstacionamiento, new Random().nextInt(9999)));
		} while (file.exists());
		return file;
	}

	@Override
	public void onSelectedPoiChanged(DboEstacionamiento estacionamiento) {
		cdEstacionamiento = estacionamiento.getCdEstacionamiento();
		if (getView() != null) {
			loadCroquis();
		}
	}

	/**
	 * Opens the URI twice. The first pass decodes bounds only, which fills outWidth and outHeight
	 * and returns no pixels. The stream is then used up, so a second stream is opened for the real
	 * decode.
	 */
	private void drawPhotoBitmapOnCanvas(Uri imageUri) {
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;

			InputStream bounds = getActivity().getContentResolver().openInputStream(imageUri);
			photoBitmap = BitmapFactory.decodeStream(bounds, null, bmpFactoryOptions);
			bounds.close();

			bmpFactoryOptions.inJustDecodeBounds = false;
			// Decodes a large image sampled down by whole steps, still no smaller than superficie.
			bmpFactoryOptions.inSampleSize = Math.min(bmpFactoryOptions.outWidth / superficie.getWidth(), bmpFactoryOptions.outHeight / superficie.getHeight());

			InputStream image = getActivity().getContentResolver().openInputStream(imageUri);
			photoBitmap = BitmapFactory.decodeStream(image, null, bmpFactoryOptions);
			image.close();

			// Scales to superficie's exact size without keeping the aspect ratio. If superficie
			// has zero width or height the sampling above throws, and the exception is logged below.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(photoBitmap, superficie.getWidth(), superficie.getHeight(), true);
			// A blank bitmap with the same size and config as the background, passed to the new
			// drawing view as its target.
			alteredBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), resizedBitmap.getConfig());

			Log.i("tamanos resize", resizedBitmap.getWidth() + " " + resizedBitmap.getHeight());
			// The previous drawing view is removed together with any strokes already drawn on it.
			superficie.removeView(drawingView);
			drawingView = new SimpleDrawingView(getActivity(), undo, alteredBitmap, picture, resizedBitmap);
			superficie.addView(drawingView);

			Log.i("tamanos superficie", superficie.getWidth() + " " + superficie.getHeight());

			// Remove the temporary camera photo or map snapshot once it has been drawn
			if (photo != null) {
				photo.delete();
			} else {
				String filePath = "" + imageUri;
				if (filePath.contains("IGME_MAPSNAPSHOT")) {
					File snapshot = new File(filePath.replace("file://", ""));
					if (snapshot.exists()) {
						snapshot.delete();
					}
				}
			}

		} catch (Exception e) {
			AppLogHandler.putLogError(e);
		}

	}

}
