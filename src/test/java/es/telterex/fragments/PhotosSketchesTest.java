/*
 * Exercises taking, describing and deleting photos, and drawing, undoing, backing and deleting
 * sketches, for one point in the field notebook, with the camera, gallery and media store played
 * by the test. setUp registers a stub content provider at the media store authority and fake
 * handlers for the capture and pick intents, stores a form with one field and a point with its
 * answer, and opens the notebook on that point. A test then taps through the UI, takes the
 * activity the app started for a result, writes the image that activity would produce and delivers
 * the result back to the notebook. Native graphics mode gives real bitmaps, so JPEG files can be
 * written and decoded and their pixels checked.
 */
package es.telterex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database.DbManagerFoto;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboFoto;
import es.telterex.ingeotab.CroquisMapViewActivity;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: photos and sketches of a point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosSketchesTest {

	private Context context;
	private int point;
	private FieldNotebookActivity notebook;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		TestSupport.gps(true);
		// The map is static and outlives each test; clearing it restarts uri numbering at 0 and
		// drops entries from earlier tests.
		MediaProvider.files.clear();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Without a registered handler the package manager would find no app for the capture and
		// pick intents.
		handles(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		handles(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

		int form = TestSupport.form(context).getCdFormulario();
		point = TestSupport.point(context, form).getCdEstacionamiento();
		// One field of type 1 with no options, and one answer row for the point.
		TestSupport.answer(context, form, TestSupport.field(context, form, 1, "roca", "Roca", 0, null).getCdCampo(), point);

		Intent intent = new Intent(context, FieldNotebookActivity.class);
		intent.setAction(FieldNotebookActivity.INTENT_ACTION_EDIT_POI);
		intent.putExtra(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID, point);
		notebook = Robolectric.buildActivity(FieldNotebookActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/** The device's media store: the camera's file:// output of a targetSdk 22 app is scanned into a content URL. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Maps each content uri handed out by call() to the file path it was made for; takePicture
		 * looks EXTRA_OUTPUT up here to learn where to write.
		 */
		static final Map<Uri, File> files = new HashMap<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Ignores method; the uri ends in the map's current size, so successive calls give
			// .../0, .../1 and so on, and a repeated path gets a new uri each time.
			Uri uri = Uri.parse("content://media/external/images/media/" + files.size());
			files.put(uri, new File(path));
			Bundle out = new Bundle();
			// The uri is returned under EXTRA_STREAM in the result bundle.
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining operations do nothing: query and getType return null and changes report
		 * zero rows.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** An app on the device that answers the intent (camera, gallery). */
	private void handles(Intent intent) {
		// Registers an activity of an arbitrary package for the intent, so lookups for it find a
		// handler.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device.app";
		info.activityInfo.name = "device.app.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private static void tap(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static File jpeg(File file, int color) throws Exception {
		// A 40 by 30 image of one colour, saved at JPEG quality 90; corner() then samples pixel
		// (35, 25).
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Plays the camera: writes the picture where the intent asks and returns RESULT_OK. */
	private File takePicture(int color) throws Exception {
		// Takes the capture request the app just started. Its EXTRA_OUTPUT uri must be one the
		// MediaProvider issued, or files.get returns null and opening the stream fails.
		ShadowActivity.IntentForResult camera = shadowOf(notebook).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File file = jpeg(MediaProvider.files.get(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
		// RESULT_OK with an empty intent: the picture exists only in the file.
		shadowOf(notebook).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		return file;
	}

	private View cell(int gridId, int position, int viewId) {
		GridView grid = (GridView) notebook.findViewById(gridId);
		// getChildAt counts attached children, so position 0 is the first visible cell.
		return grid.getChildAt(position).findViewById(viewId);
	}

	private static void confirm() {
		// Clicks the positive button of the most recently shown alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void stroke(View view, float y) {
		float[] xs = { 40, 120, 200 };
		for (int i = 0; i < xs.length; i++) {
			// x values 40, 120 and 200 become down, move and up at event times 0, 1 and 2, a
			// single horizontal line at height y.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], y, 0));
		}
	}

	private static Bitmap shown(ImageView picture) {
		// Throws ClassCastException if the drawable is not a BitmapDrawable.
		return ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}

	private static int corner(Bitmap bitmap) {
		// Samples 5 pixels in from the bottom-right corner, e.g. (35, 25) on a 40 by 30 bitmap,
		// away from the edges.
		return bitmap.getPixel(bitmap.getWidth() - 5, bitmap.getHeight() - 5);
	}

	private static boolean near(int color, int expected) {
		// Each colour channel must be within 40 of the expected value, a margin for JPEG loss;
		// alpha is ignored.
		return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	@Test
	public void photoIsTakenWithItsDescriptionAndDeleted() throws Exception {
		// The photo button opens the photo grid, whose cell 0 holds the camera icon.
		tap(notebook.findViewById(R.id.BT_cuaderno_campo_photo));
		tap(cell(R.id.GV_fragment_subvista_fotos, 0, R.id.IV_listitem_subvista_fotos_ico_camera));
		File file = takePicture(Color.GREEN);
		// The preview is the latest dialog shown after the camera result arrives.
		Dialog preview = ShadowDialog.getLatestDialog();
		((EditText) preview.findViewById(R.id.ET_dialog_preview_foto)).setText("Afloramiento");
		tap(preview.findViewById(R.id.IV_dialog_preview_bto_ok));

		ArrayList<Object> photos = new DbManagerFoto(context).getMany("CD_ESTACIONAMIENTO = " + point, null);
		assertEquals(1, photos.size());
		DboFoto photo = (DboFoto) photos.get(0);
		assertEquals("Afloramiento", photo.getDsDescripcion());
		assertEquals(Uri.fromFile(file).toString(), photo.getDsUrl());
		assertTrue(file.exists());

		// A quick double tap opens two dialogs, and both are confirmed.
		View delete = cell(R.id.GV_fragment_subvista_fotos, 1, R.id.IV_listitem_subvista_fotos_borrar);
		// The new photo sits at cell 1, after the camera cell. Two taps before any confirmation
		// give two dialogs; confirming the first and then the latest must delete the photo once
		// and raise no exception.
		tap(delete);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		tap(delete);
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirm();
		// getMany gives null, not an empty list, when no row matches; the file is removed along
		// with the row.
		assertNull(new DbManagerFoto(context).getMany("CD_ESTACIONAMIENTO = " + point, null));
		assertFalse(file.exists());
	}

	@Test
	public void sketchIsDrawnUndoneSavedAndDeleted() throws Exception {
		tap(notebook.findViewById(R.id.BT_cuaderno_campo_nota));
		tap(cell(R.id.GV_fragment_subvista_croquis, 0, R.id.IV_listitem_subvista_croquis_ico_nota));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Touches go to child 1 of the surface layout.
		View drawing = ((ViewGroup) dialog.findViewById(R.id.Relative_surface)).getChildAt(1);
		// Two strokes, at heights 60 and 160; back then undoes the later one and stays visible
		// while a stroke is still left.
		stroke(drawing, 60);
		stroke(drawing, 160);
		tap(dialog.findViewById(R.id.BT_dialog_draw_back));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.BT_dialog_draw_back).getVisibility());
		((EditText) dialog.findViewById(R.id.ET_dialog_draw_croquis)).setText("Corte");
		tap(dialog.findViewById(R.id.IV_dialog_draw_croquis_bto_ok));

		DboCroquis sketch = (DboCroquis) new DbManagerCroquis(context).getOne("CD_ESTACIONAMIENTO = " + point);
		assertEquals("Corte", sketch.getDsDescripcion());
		File file = new File(Uri.parse(sketch.getDsUrl()).getPath());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// At x 120, the kept stroke at height 60 is red and the undone one at 160 is white, so
		// only the remaining stroke reaches the saved file.
		assertTrue(near(saved.getPixel(120, 60), Color.RED));
		assertTrue(near(saved.getPixel(120, 160), Color.WHITE));

		View delete = cell(R.id.GV_fragment_subvista_croquis, 1, R.id.IV_listitem_subvista_croquis_borrar);
		// The same double tap and two confirmations as for photos, here on the sketch at cell 1.
		tap(delete);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		tap(delete);
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirm();
		assertNull(new DbManagerCroquis(context).getOne("CD_ESTACIONAMIENTO = " + point));
		assertFalse(file.exists());
	}

	@Test
	public void fullSizeCameraPhotoIsSampledForTheSketchBackground() throws Exception {
		tap(notebook.findViewById(R.id.BT_cuaderno_campo_nota));
		tap(cell(R.id.GV_fragment_subvista_croquis, 0, R.id.IV_listitem_subvista_croquis_ico_nota));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.BT_dialog_draw_croquis_take_photo));
		ShadowActivity.IntentForResult camera = shadowOf(notebook).getNextStartedActivityForResult();
		// A 4000 by 3000 image, written where the camera request points.
		Bitmap full = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(MediaProvider.files.get(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		full.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(notebook).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		SubvistaCroquisFragment croquis = (SubvistaCroquisFragment) notebook.getFragmentManager().findFragmentById(R.id.FL_cuaderno_campo_item_menu);
		// The loaded background is narrower than twice the surface width, so the full-size picture
		// was decoded at a reduced size rather than at 4000 pixels wide.
		assertTrue(croquis.photoBitmap.getWidth() < 2 * croquis.superficie.getWidth());
	}

	@Test
	public void sketchTakesCameraSnapshotAndGalleryBackgrounds() throws Exception {
		tap(notebook.findViewById(R.id.BT_cuaderno_campo_nota));
		tap(cell(R.id.GV_fragment_subvista_croquis, 0, R.id.IV_listitem_subvista_croquis_ico_nota));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView picture = (ImageView) dialog.findViewById(R.id.SV_dialog_draw_croquis1);

		tap(dialog.findViewById(R.id.BT_dialog_draw_croquis_take_photo));
		File photo = takePicture(Color.GREEN);
		// The camera picture becomes the background, and the camera file is deleted once it has
		// been used.
		assertTrue(near(corner(shown(picture)), Color.GREEN));
		assertFalse(photo.exists());

		tap(dialog.findViewById(R.id.BT_dialog_draw_croquis_take_snapshot));
		ShadowActivity.IntentForResult request = shadowOf(notebook).getNextStartedActivityForResult();
		// the system recreates the snapshot screen: a fix reaches only its new map
		CroquisMapViewActivity map = Robolectric.buildActivity(CroquisMapViewActivity.class, request.intent).setup().recreate().get();
		ShadowLooper.idleMainLooper();
		// The position is sent after recreate, so only the recreated map instance can receive it;
		// pressing OK then finishes the snapshot screen.
		TestSupport.fix(40.4169, -3.7057, 657, 5);
		tap(map.findViewById(R.id.IV_croquis_map_view_bto_ok));
		assertTrue(map.isFinishing());
		// The snapshot comes back as the result data: a file whose name starts with
		// IGME_MAPSNAPSHOT_.
		Intent snapshot = shadowOf(map).getResultIntent();
		assertTrue(new File(snapshot.getData().getPath()).getName().startsWith("IGME_MAPSNAPSHOT_"));
		Bitmap before = shown(picture);
		// Delivering the map's result code and data must replace the shown bitmap with a new
		// object.
		shadowOf(notebook).receiveResult(request.intent, shadowOf(map).getResultCode(), snapshot);
		ShadowLooper.idleMainLooper();
		assertNotSame(before, shown(picture));

		tap(dialog.findViewById(R.id.BT_dialog_draw_croquis_take_gallery));
		ShadowActivity.IntentForResult gallery = shadowOf(notebook).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = jpeg(new File(context.getExternalFilesDir(null), "picked.jpg"), Color.BLUE);
		shadowOf(notebook).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowLooper.idleMainLooper();
		assertTrue(picked.exists());

		tap(dialog.findViewById(R.id.IV_dialog_draw_croquis_bto_ok));
		DboCroquis sketch = (DboCroquis) new DbManagerCroquis(context).getOne("CD_ESTACIONAMIENTO = " + point);
		Bitmap saved = BitmapFactory.decodeFile(Uri.parse(sketch.getDsUrl()).getPath());
		// The last background chosen, blue from the gallery, is the one in the saved sketch.
		assertTrue(near(corner(saved), Color.BLUE));
	}
}
