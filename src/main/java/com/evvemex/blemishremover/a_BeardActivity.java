/*
 * Imports a photo from the launching intent's URI, fits it to the size held in a_MainActivity, and
 * lets the user either tap to remove blemishes or use a seek bar to smooth skin through
 * a_MainActivity.mFaceProcessor. Three bitmaps are shared: orgBit keeps the imported image for the
 * compare button, morphedBitmap takes every edit and is the one shown, and morphedBitmapCopy is
 * the input that smoothing reads from. Each tap is recorded in markPoints and brushSizes, and
 * curIndx marks the last applied tap; undo and redo move curIndx and replay the taps up to it.
 * Heavy work runs in AsyncTasks that show img_layer_disable, which swallows touches until the task
 * ends, and "done" hands a copy of morphedBitmap to a_StickerTextActivity through the static field
 * bitmap.
 */
package com.evvemex.blemishremover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.blemishremover.beautiface.R;
import com.evvemex.demo.view.a_ResizableStickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class a_BeardActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, a_MultiTouchListener1.TouchCallbackListener {

	private RelativeLayout main_rel, logo_ll,lay_circle;
	private ImageView circle1, circle2, circle3, circle4;
	/**
	 * Brush sizes in pixels for the four circle buttons, set to 5, 10, 15 and 20 dp after import,
	 * or scaled from a positive faceMaskStatus.
	 */
	private float size1, size2, size3, size4;
	private TextView txt_skin_smooth, txt_remove_blemish;
	private ImageView btn_redo, btn_undo, main_image,img_layer_disable;
	private TextView txt_redo, txt_undo,headertext;
	/**
	 * Static, so the next activity can read bitmap after "done"; orgBit stays the unedited import
	 * and is what compare shows.
	 */
	public static Bitmap bitmap,orgBit,bitmap2;
	private RelativeLayout res_container,seekbar_layout;
	private ImageButton btn_up_down;
	private SeekBar saseek;
	private LinearLayout lay_seekbar;
	private Uri imageUri;
	private AVLoadingIndicatorView avi;
	private a_CustomAnimView custom_anim_view;
	/**
	 * Given in dp here and converted to pixels in onCreate; choosing a circle replaces it with
	 * that circle's size.
	 */
	private int brushSize = 10;

	/**
	 * Holds the brush size of each recorded tap, kept index for index with markPoints.
	 */
	private ArrayList<Integer> brushSizes = new ArrayList<>();

	private Animation animSlideUp, animSlideDown;
	/**
	 * Index of the last applied entry in markPoints; -1 means none is applied, and the entries
	 * after it are what redo can reapply.
	 */
	private int curIndx = -1;
	/**
	 * Return value of setFaceMask: a negative value shows a warning, zero keeps the dp brush
	 * sizes, and a positive value scales them.
	 */
	private int faceMaskStatus = 0;
	/**
	 * Set after blemish edits or undo/redo, so that the next switch to skin smoothing rebuilds its
	 * base image once through SetMaskAsynTask.
	 */
	private boolean isChangesOccur = false;
	private boolean isFaceDetected = false;

	/**
	 * Tap positions in main_image view coordinates, replayed in order by undo and redo.
	 */
	private ArrayList<Point> markPoints = new ArrayList<>();
	private Bitmap morphedBitmap = null;
	private Bitmap morphedBitmapCopy = null;
	private a_ResizableStickerView stickerView = null;
	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beard);

		// Gives a usable pixel size before any circle is chosen; for example, 10 dp becomes 30 px
		// on a 3x density screen.
		brushSize = a_ImageUtils.dpToPx(a_BeardActivity.this, brushSize);
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(a_BeardActivity.this);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId(a_MainActivity.admobInterstitialId);

		mInterstitialAd.setAdListener(new AdClosedListener());
		// initUI runs before the import starts because the dismiss listener fired at the end of
		// the import uses main_image and main_rel.
		imageUri = getIntent().getData();

		initUI();

		importImageFromUri(imageUri);

		// The animations must be loaded before the delayed auto-click runs, because that click
		// calls showResContainer, which starts animSlideUp.
		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
		animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);
		main_rel.postDelayed(new AutoClickRunnable(), 500);

		Typeface face = Typeface.createFromAsset(a_BeardActivity.this.getAssets(), "Barkentina 1.otf");
		((TextView) findViewById(R.id.headertext)).setTypeface(face);
		((TextView) findViewById(R.id.satext)).setTypeface(face);
		((TextView) findViewById(R.id.brushtext)).setTypeface(face);
		((TextView) findViewById(R.id.txt_remove_blemish)).setTypeface(face);
		((TextView) findViewById(R.id.txt_skin_smooth)).setTypeface(face);
		((TextView) findViewById(R.id.compare)).setTypeface(face);

		// Holding compare shows the original and releasing it shows the edited image.
		findViewById(R.id.compare).setOnTouchListener(new CompareTouchListener());

	}

	private void initUI() {

		main_image = findViewById(R.id.main_img);
		avi = findViewById(R.id.avi);

		btn_redo = findViewById(R.id.btn_redo);
		btn_undo = findViewById(R.id.btn_undo);


		txt_redo = findViewById(R.id.txt_redo);
		txt_undo = findViewById(R.id.txt_undo);

		headertext = findViewById(R.id.headertext);
		logo_ll = findViewById(R.id.logo_ll);
		main_rel = findViewById(R.id.main_rel);

		lay_circle = findViewById(R.id.lay_circle);
		lay_seekbar = findViewById(R.id.lay_seekbar);

		custom_anim_view = findViewById(R.id.custom_anim_view);
		img_layer_disable = findViewById(R.id.img_layer_disable);
		// The overlay consumes every touch while it is visible, so no new tap or click starts
		// while a task is still writing morphedBitmap.
		img_layer_disable.setOnTouchListener(new BlockTouchListener());

		circle1 = findViewById(R.id.circle1);
		circle2 = findViewById(R.id.circle2);
		circle3 = findViewById(R.id.circle3);
		circle4 = findViewById(R.id.circle4);

		txt_skin_smooth = findViewById(R.id.txt_skin_smooth);
		txt_remove_blemish = findViewById(R.id.txt_remove_blemish);

		res_container = findViewById(R.id.res_container);
		btn_up_down = findViewById(R.id.btn_up_down);
		seekbar_layout = findViewById(R.id.seekbar_layout);

		saseek = findViewById(R.id.saseek);
		saseek.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Smoothing starts only when the thumb is released, so a drag starts one task instead of
		// one per progress step.
		int smoothFactor = seekBar.getProgress();
		new SmoothningAsynTask().execute(smoothFactor);
	}

	private void importImageFromUri(final Uri imageUri) {

		// The dialog cannot be cancelled, so only the worker thread's dismiss ends it, and that
		// triggers ProgressDismissListener on the UI thread.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(a_BeardActivity.this, "",
				getResources().getString(R.string.importing_image), true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// CROP AND RESIZE WHILE IMPORTING IMAGE
					orgBit = a_ImageUtils.getResampleImageBitmap(imageUri, a_BeardActivity.this, a_MainActivity.centerRelWidth > a_MainActivity.centerRelHeight ? a_MainActivity.centerRelWidth : a_MainActivity.centerRelHeight);
					// The resample targets the larger side of the centre area. A resize follows
					// when either side is too big or both are too small: with a 1000x800 area,
					// 1200x900 is resized, but 1000x700 is kept because its width fits exactly.
					if ((orgBit.getWidth() > a_MainActivity.centerRelWidth) || (orgBit.getHeight() > a_MainActivity.centerRelHeight)
							|| ((orgBit.getWidth() < a_MainActivity.centerRelWidth) && (orgBit.getHeight() < a_MainActivity.centerRelHeight))) {
						orgBit = a_ImageUtils.resizeBitmap(orgBit, a_MainActivity.centerRelWidth, a_MainActivity.centerRelHeight);
					}
					// Two separate mutable copies are needed: edits write into morphedBitmap,
					// smoothing reads morphedBitmapCopy, and orgBit is left untouched for compare.
					morphedBitmap = orgBit.copy(orgBit.getConfig(), true);
					morphedBitmapCopy = orgBit.copy(orgBit.getConfig(), true);

					// The dimensions bounded by 400x400 are passed to setFaceMask along with the
					// full bitmap size.
					int[] sizes = a_ImageUtils.getResizeDim(morphedBitmap.getWidth(), morphedBitmap.getHeight(), 400, 400);
					faceMaskStatus = a_MainActivity.mFaceProcessor.setFaceMask(orgBit, morphedBitmap, sizes[0], sizes[1], morphedBitmap.getWidth(), morphedBitmap.getHeight());

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					ringProgressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					ringProgressDialog.dismiss();
				}
				// The dialog is dismissed on success and after either catch. When the import
				// fails, morphedBitmap stays null, and the dismiss listener checks for that.
				ringProgressDialog.dismiss();
			}
		}).start();
		ringProgressDialog.setOnDismissListener(new ProgressDismissListener());
	}

	/**
	 * Returning true marks every event as handled, so touches never reach the views underneath.
	 */
	class BlockTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return true;
		}
	}

	/**
	 * Runs on the UI thread once the import thread finishes, and applies the import's results to
	 * the views and the brush sizes.
	 */
	class ProgressDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {

			// The import failed, so there is no photo to edit.
			if (morphedBitmap == null) {
				Toast.makeText(a_BeardActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			main_image.setImageBitmap(morphedBitmap);

			// The post runs the resize after the current layout pass, giving main_rel the bitmap's
			// pixel size.
			main_rel.post(new LayoutParamsRunnable());
			size1 = a_ImageUtils.dpToPx(a_BeardActivity.this, 5);
			size2 = a_ImageUtils.dpToPx(a_BeardActivity.this, 10);
			size3 = a_ImageUtils.dpToPx(a_BeardActivity.this, 15);
			size4 = a_ImageUtils.dpToPx(a_BeardActivity.this, 20);

			// On a negative status only the warning is shown; isFaceDetected stays false, so
			// choosing skin smoothing later opens the no-face dialog.
			if (faceMaskStatus < 0) {
				Toast.makeText(a_BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_LONG).show();
			} else {
				if (faceMaskStatus == 0) {
					isFaceDetected = true;
				} else {
					isFaceDetected = true;
					// The sizes are proportional to the status: 344 gives 15, 30, 45 and 60, and
					// 172 gives 7.5, 15, 22.5 and 30, which become 7, 15, 22 and 30 when cast to
					// int on selection.
					size1 = faceMaskStatus / 344f * 15;
					size2 = faceMaskStatus / 344f * 30;
					size3 = faceMaskStatus / 344f * 45;
					size4 = faceMaskStatus / 344f * 60;
				}

				Log.i("brushtesting", "faceMaskStatus : " + faceMaskStatus + "  size1 : " + size1 + "  size2 : " + size2 +
						"  size3 : " + size3 + "  size4 : " + size4);
			}
		}

		class LayoutParamsRunnable implements Runnable {
			@Override
			public void run() {
				// orgBit can be used here because morphedBitmap was copied from it and has the
				// same dimensions.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
				main_rel.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Shows a dialog that the user cannot cancel, explaining that skin smoothing needs a detected
	 * face; OK only closes it.
	 */
	private void showNoFaceDetectionDilog() {

		int theme;
		// The device-default dialog theme exists only from ICE_CREAM_SANDWICH on, so older
		// versions get the plain dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = android.R.style.Theme_DeviceDefault_Dialog;
		} else
			theme = android.R.style.Theme_Dialog;

		AlertDialog dialog = new AlertDialog.Builder(a_BeardActivity.this, theme)
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.face_err_title))
				.setMessage(getResources().getString(R.string.face_err_msg))
				.setNegativeButton(getResources().getString(R.string.ok), new NegativeClickListener())
				.create();
		dialog.show();

	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_done:

				// A separate copy is passed on, so the next activity does not share pixels with
				// the bitmap this screen keeps editing.
				bitmap = morphedBitmap.copy(morphedBitmap.getConfig(), true);
				Intent in = new Intent(a_BeardActivity.this, a_StickerTextActivity.class);
				startActivity(in);

				break;
			case R.id.btn_back:

				finish();
				break;
			case R.id.btn_redo:
				redoChange();
				break;
			case R.id.btn_undo:
				undoChange();
				break;
			case R.id.btn_up_down:
				// The container is only set to GONE when the slide-down ends, so during that
				// animation a tap still counts it as visible.
				if (res_container.getVisibility() == View.VISIBLE) {
					hideResContainer();
				} else {
					showResContainer();
				}
				break;
			case R.id.circle1:
				// The cast truncates, so a scaled size of 7.5 becomes a 7 px brush.
				brushSize = (int) size1;
				circle1.setBackgroundResource(R.drawable.brush_select);
				circle2.setBackgroundResource(R.drawable.filled_circle);
				circle3.setBackgroundResource(R.drawable.filled_circle);
				circle4.setBackgroundResource(R.drawable.filled_circle);
				break;
			case R.id.circle2:
				brushSize = (int) size2;
				circle1.setBackgroundResource(R.drawable.filled_circle);
				circle2.setBackgroundResource(R.drawable.brush_select);
				circle3.setBackgroundResource(R.drawable.filled_circle);
				circle4.setBackgroundResource(R.drawable.filled_circle);
				break;
			case R.id.circle3:
				brushSize = (int) size3;
				circle1.setBackgroundResource(R.drawable.filled_circle);
				circle2.setBackgroundResource(R.drawable.filled_circle);
				circle3.setBackgroundResource(R.drawable.brush_select);
				circle4.setBackgroundResource(R.drawable.filled_circle);
				break;
			case R.id.circle4:
				brushSize = (int) size4;
				circle1.setBackgroundResource(R.drawable.filled_circle);
				circle2.setBackgroundResource(R.drawable.filled_circle);
				circle3.setBackgroundResource(R.drawable.filled_circle);
				circle4.setBackgroundResource(R.drawable.brush_select);
				break;

			case R.id.txt_remove_blemish:
				// The activity is passed as the callback, so taps on the image arrive in
				// onSingleTap.
				main_image.setOnTouchListener(new a_MultiTouchListener1(a_BeardActivity.this, this));

				lay_circle.setVisibility(View.VISIBLE);
				lay_seekbar.setVisibility(View.GONE);

				showResContainer();
				txt_skin_smooth.setBackgroundColor(Color.TRANSPARENT);
				// The translucent black background marks the active tab, and the other tab is
				// cleared.
				txt_remove_blemish.setBackgroundColor(Color.parseColor("#64000000"));
				headertext.setText(getResources().getString(R.string.remove_blemish));
				break;

			case R.id.txt_skin_smooth:
				if (isFaceDetected) {
					// After blemish edits the smoothing base is out of date, so it is rebuilt
					// once, at the current seek bar value, before smoothing is offered.
					if (isChangesOccur) {
						new SetMaskAsynTask().execute(saseek.getProgress());
						isChangesOccur = false;
					}
					lay_circle.setVisibility(View.GONE);
					lay_seekbar.setVisibility(View.VISIBLE);

					showResContainer();
					// Removing the touch listener stops blemish taps in this mode, and any scale
					// left on main_image is reset to 1.
					main_image.setOnTouchListener(null);
					main_image.setScaleX(1f);
					main_image.setScaleY(1f);
					txt_skin_smooth.setBackgroundColor(Color.parseColor("#64000000"));
					txt_remove_blemish.setBackgroundColor(Color.TRANSPARENT);
					headertext.setText(getResources().getString(R.string.skin_smoothning));
				} else {
					showNoFaceDetectionDilog();
				}
				break;
		}

	}

	class NegativeClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int i) {
			dialog.dismiss();
		}
	}

	class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int i) {
			// Unlike dismiss, cancel first notifies any cancel listener and then closes the
			// dialog.
			dialog.cancel();
		}
	}

	/*
	 * TOCHLISTENER ON MAIN IMAGE VIEW FOR REMOVE BLEMISH
	 * */
	@Override
	public void onSingleTap(MotionEvent event) {

		Log.i("brushtesting", (orgBit.getWidth()) + " faceMaskStatus : " + faceMaskStatus + "  brushSize : " + brushSize);
		// Raw screen coordinates minus the view's screen position give coordinates local to
		// custom_anim_view; the loading indicator is shifted 30 dp up and left of the tap.
		int[] location = new int[2];
		custom_anim_view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		custom_anim_view.animateCircle(event.getRawX() - x, event.getRawY() - y, brushSize);
		avi.setX(event.getRawX() - x - a_ImageUtils.dpToPx(a_BeardActivity.this, 30));
		avi.setY(event.getRawY() - y - a_ImageUtils.dpToPx(a_BeardActivity.this, 30));

		// remove face blemish here
		new RemoveBlemishAsynTask((int) event.getX(), (int) event.getY()).execute();

		// store tap points and brush sizes for undo-redo
		curIndx++;
		// The tap is inserted at the new index, and everything after it is then dropped. With
		// [A,B,C] and curIndx 0 after two undos, tapping D gives curIndx 1 and [A,D,B,C], and
		// clearNextChanges cuts that to [A,D].
		markPoints.add(curIndx, new Point((int) event.getX(), (int) event.getY()));
		brushSizes.add(curIndx, brushSize);
		clearNextChanges();
	}

	private void clearNextChanges() {
		// Each pass removes the entry just after curIndx and reads the size again, stopping when
		// the list holds exactly curIndx+1 entries.
		int size = markPoints.size();

		for (int i = curIndx + 1; size > i; size = markPoints.size()) {
			markPoints.remove(i);
			brushSizes.remove(i);
		}

		// The undo count is the number of applied taps; the redo count is what is left after
		// curIndx, which is zero right after a clear.
		txt_undo.setText(String.valueOf(curIndx + 1));
		txt_redo.setText(String.valueOf(markPoints.size() - (curIndx + 1)));
	}

	/*
	 * UNDO CLICKED FOR REMOVE BLEMISH
	 * */
	public void undoChange() {

		// Undo can go down to -1, which replays an empty list and so applies no taps at all.
		if (curIndx < 0) {
			Toast.makeText(a_BeardActivity.this, getResources().getString(R.string.no_action), Toast.LENGTH_LONG).show();

		} else {
			curIndx--;
			new UndoRedoAsynTask().execute(saseek.getProgress());
		}
	}

	/*
	 * REDO CLICKED FOR REMOVE BLEMISH
	 * */
	public void redoChange() {

		// Redo is possible only while an entry exists after curIndx.
		if ((curIndx + 1) >= markPoints.size()) {
			Toast.makeText(a_BeardActivity.this, getResources().getString(R.string.no_action), Toast.LENGTH_LONG).show();

		} else {
			curIndx++;
			new UndoRedoAsynTask().execute(saseek.getProgress());
		}
	}

	/**
	 * Rebuilds morphedBitmap by replaying taps 0..curIndx with the current seek bar value, then
	 * shows the result and updates both counters.
	 */
	public class UndoRedoAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			img_layer_disable.setVisibility(View.VISIBLE);
			avi.smoothToShow();
		}

		@Override
		protected Integer doInBackground(Integer... integers) {

			// UNDO REDO FACE BLEMISH CHANGES
			a_MainActivity.mFaceProcessor.performUndoRedo(getPointSubList(curIndx), getBrushSubList(curIndx), morphedBitmap, integers[0], true);
			// Refreshes the smoothing source so that later smoothing starts from the replayed
			// image.
			morphedBitmapCopy = morphedBitmap.copy(morphedBitmap.getConfig(), true);
			isChangesOccur = true;
			return 1;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Integer integer) {

			main_image.setImageBitmap(morphedBitmap);
			txt_undo.setText(String.valueOf(curIndx + 1));
			txt_redo.setText(String.valueOf(markPoints.size() - (curIndx + 1)));
			img_layer_disable.setVisibility(View.GONE);
			avi.smoothToHide();
		}
	}

	/**
	 * Returns a new list of the first index+1 points: index 2 gives three points, and -1 gives an
	 * empty list.
	 */
	private ArrayList<Point> getPointSubList(int index) {

		ArrayList<Point> pts = new ArrayList<>();

		if (index >= 0) {
			for (int i = 0; i <= index; i++) {
				pts.add(markPoints.get(i));
			}
		}
		return pts;
	}

	/**
	 * Mirrors getPointSubList for brush sizes, so both lists passed to the replay have the same
	 * length.
	 */
	private ArrayList<Integer> getBrushSubList(int index) {

		ArrayList<Integer> brushes = new ArrayList<>();

		if (index >= 0) {
			for (int i = 0; i <= index; i++) {
				brushes.add(brushSizes.get(i));
			}
		}
		return brushes;
	}

	/**
	 * Applies one tap to morphedBitmap, which is passed as both source and target, so the edit is
	 * made in place.
	 */
	public class RemoveBlemishAsynTask extends AsyncTask<Integer, Integer, Integer> {

		int touchX, touchY;

		public RemoveBlemishAsynTask(int touchX, int touchY) {
			this.touchX = touchX;
			this.touchY = touchY;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			img_layer_disable.setVisibility(View.VISIBLE);
			avi.smoothToShow();
		}

		@Override
		protected Integer doInBackground(Integer... integers) {
			// REMOVE FACE BLEMISH HERE
			try {
				a_MainActivity.mFaceProcessor.removeBlemish(morphedBitmap, morphedBitmap, touchX, touchY, brushSize);
				isChangesOccur = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A failure returns -1, so onPostExecute shows the warning and leaves the
				// smoothing source unchanged.
				return -1;
			}
			return 0;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Integer integer) {

			if (integer < 0) {
				Toast.makeText(a_BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
			} else {
				// The smoothing source is refreshed only after a successful edit.
				morphedBitmapCopy = morphedBitmap.copy(morphedBitmap.getConfig(), true);
				main_image.setImageBitmap(morphedBitmap);
			}
			img_layer_disable.setVisibility(View.GONE);
			avi.smoothToHide();
		}
	}

	public class SetMaskAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			img_layer_disable.setVisibility(View.VISIBLE);
			avi.smoothToShow();
		}

		@Override
		protected Integer doInBackground(Integer... integers) {

			// The order matters: the replay comes first, the copy is taken from the replayed
			// pixels, and smoothing then reads that copy and writes into morphedBitmap.
			try {
				// UNDO REDO FACE BLEMISH CHANGES
				a_MainActivity.mFaceProcessor.performUndoRedo(getPointSubList(curIndx), getBrushSubList(curIndx), morphedBitmap, integers[0], false);

				// KEEP A COPY OF THE MORPHED IMAGE AS SOURCE FOR SKIN SMOOTH
				morphedBitmapCopy = morphedBitmap.copy(morphedBitmap.getConfig(), true);

				// APPLY SKIN SMOOTH INTO THE MORPHED IMAGE
				a_MainActivity.mFaceProcessor.applySkinSmoothning(morphedBitmapCopy, morphedBitmap, integers[0]);

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}


			return 1;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Integer integer) {

			img_layer_disable.setVisibility(View.GONE);
			avi.smoothToHide();
		}
	}

	/**
	 * Smooths morphedBitmapCopy into morphedBitmap at the released progress and shows the result,
	 * with the touch-blocking overlay up until it finishes.
	 */
	public class SmoothningAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			img_layer_disable.setVisibility(View.VISIBLE);
			avi.smoothToShow();
		}

		@Override
		protected Integer doInBackground(Integer... progress) {
			// Each call reads the same unsmoothed copy, so moving the seek bar replaces the
			// earlier smoothing instead of adding to it.
			a_MainActivity.mFaceProcessor.applySkinSmoothning(morphedBitmapCopy, morphedBitmap, progress[0]);
			return 1;
		}


		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Integer integer) {

			main_image.setImageBitmap(morphedBitmap);
			img_layer_disable.setVisibility(View.GONE);
			avi.smoothToHide();
		}

	}

	@SuppressLint("WrongConstant")
	private void showResContainer() {
		// Both layouts are made visible before the slide-up starts, so the animation has something
		// to show.
		seekbar_layout.setVisibility(View.VISIBLE);
		res_container.setVisibility(View.VISIBLE);
		res_container.startAnimation(animSlideUp);
		btn_up_down.startAnimation(animSlideUp);
		// rotation() sets an absolute angle: hiding turns the button to 180 and showing turns it
		// to -360, which looks the same as 0, so the arrow flips each time.
		btn_up_down.animate().setDuration(500).rotation(-360).start();

	}

	private void hideResContainer() {
		// The listener hides the container only after the slide ends, so the slide-down animation
		// stays visible.
		animSlideDown.setAnimationListener(new SlideAnimationEndListener());
		res_container.startAnimation(animSlideDown);
		btn_up_down.startAnimation(animSlideDown);
		btn_up_down.animate().setDuration(500).rotation(180).start();
	}

	class SlideAnimationEndListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@SuppressLint("WrongConstant")
		@Override
		public void onAnimationEnd(Animation animation) {
			res_container.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class AutoClickRunnable implements Runnable {
		@Override
		public void run() {
			// performClick goes through onClick, so the screen opens in remove-blemish mode as if
			// the tab had been tapped.
			txt_remove_blemish.performClick();
		}
	}

	// Request for a new Ad
	private void requestNewInterstitial() {
		// Initiate request for a new ad
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Requests the next interstitial as soon as the current one is closed.
	 */
	class AdClosedListener extends AdListener {
		@Override
		public void onAdClosed() {
			// Initiate request for a new ad
			requestNewInterstitial();
		}
	}
	class CompareTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN shows the original and ACTION_UP restores the edited bitmap; returning
			// true keeps the gesture on this view, so the UP event arrives.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					main_image.setImageBitmap(orgBit);
					break;
				case MotionEvent.ACTION_UP:
					main_image.setImageBitmap(morphedBitmap);
					break;
			}
			return true;
		}
	}

}
