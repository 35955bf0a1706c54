/*
 * Shows a_BeardActivity.bitmap in a container of the same size, and adds a new
 * a_ResizableStickerView to that container for each tapped sticker. Which sticker shows its
 * handles is decided only in showHandlesOf, which is called when a sticker is added or touched,
 * when the photo is tapped, and before saving. Saving draws the container into the static bit,
 * writes a watermarked JPEG copy to a new file, asks the media scanner to index it and opens
 * a_ShareImageActivity with the file's path. a_BeardActivity.bitmap must be set before this screen
 * opens.
 */
package com.evvemex.blemishremover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvemex.blemishremover.beautiface.R;
import com.evvemex.demo.view.a_ResizableStickerView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the edited photo, adds stickers over it from the grid below, and saves the photo with its
 * stickers and a watermark into DCIM/Blemish Remover.
 */
public class a_StickerTextActivity extends AppCompatActivity implements View.OnClickListener,
        a_RecyclerResAdapter.OnItemClickListener, a_ResizableStickerView.TouchEventListener {

    // The saved photo without its watermark, which a_ShareImageActivity writes back on request.
    public static Bitmap bit;

    /**
     * The grid's entries; the adapter hands the tapped entry's resource id to onImageClick.
     */
    private static final int[] STICKERS = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3};

    private RelativeLayout main_rel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text);

        main_rel = findViewById(R.id.main_rel);
        // The container takes the photo's size, so stickers are cut off at its edges.
        main_rel.getLayoutParams().width = a_BeardActivity.bitmap.getWidth();
        main_rel.getLayoutParams().height = a_BeardActivity.bitmap.getHeight();
        ImageView main_img = findViewById(R.id.main_img);
        main_img.setImageBitmap(a_BeardActivity.bitmap);
        // Tapping the bare photo hides all sticker handles.
        main_img.setOnClickListener(this);

        RecyclerView sticker_grid = findViewById(R.id.sticker_grid);
        sticker_grid.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        a_RecyclerResAdapter adapter = new a_RecyclerResAdapter(this, STICKERS, true);
        adapter.setListner(this);
        sticker_grid.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                savePhoto();
                break;
            case R.id.main_img:
                showHandlesOf(null);
                break;
        }
    }

    @Override
    public void onImageClick(int position, int res_id) {
        // Each tap adds a new view, even for the same sticker. Because it is added last, it draws
        // above the photo and above earlier stickers.
        a_ResizableStickerView sticker = new a_ResizableStickerView(this);
        sticker.setOnTouchCallbackListener(this);
        sticker.setBgDrawable(res_id);
        main_rel.addView(sticker);
        showHandlesOf(sticker);
    }

    // Shows the handles of the given sticker and hides the others'; null hides them all.
    private void showHandlesOf(View sticker) {
        for (int i = 0; i < main_rel.getChildCount(); i++) {
            View child = main_rel.getChildAt(i);
            // This check skips the photo's ImageView, which is also a child of the container.
            if (child instanceof a_ResizableStickerView) {
                ((a_ResizableStickerView) child).setBorderVisibility(child == sticker);
            }
        }
    }

    @Override
    public void onTouchDown(View v) {
        // Touching down on a sticker makes it the only one with handles.
        showHandlesOf(v);
    }

    @Override
    public void onTouchUp(View v) {
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onEdit(View v, Uri resUri) {
    }

    @SuppressLint("WrongConstant")
    private void savePhoto() {
        // Handles are hidden first, so they do not end up in the saved drawing.
        showHandlesOf(null);
        // Uses the container's laid-out size, which onCreate set to the photo's size.
        bit = Bitmap.createBitmap(main_rel.getWidth(), main_rel.getHeight(), Bitmap.Config.ARGB_8888);
        main_rel.draw(new Canvas(bit));

        // The watermark goes on a mutable copy, so bit keeps the image without it.
        Bitmap marked = bit.copy(Bitmap.Config.ARGB_8888, true);
        drawWatermark(marked);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Blemish Remover");
        // When the folder already exists, mkdirs leaves it as it is.
        dir.mkdirs();
        long stamp = System.currentTimeMillis();
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        // Raises the millisecond stamp until the name is free: if IMG_1000.jpg exists,
        // IMG_1001.jpg is tried next.
        while (file.exists()) {
            file = new File(dir, "IMG_" + (++stamp) + ".jpg");
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            marked.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed write, the share screen is not opened, but bit already holds the new
            // drawing.
            Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Announces the new file to the media scanner so that gallery apps list it.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));

        Intent share = new Intent(a_StickerTextActivity.this, a_ShareImageActivity.class);
        share.putExtra("uri", file.getAbsolutePath());
        share.putExtra("fromBeardActivity", true);
        startActivity(share);
    }

    // The app's name in white on a dark band across the bottom right corner.
    private void drawWatermark(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is one sixteenth of the width, but at least 12 px: a 1080-wide photo gets
        // 67 px, and pad below becomes about 22 px.
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 16));
        String text = getResources().getString(R.string.app_name);
        float textWidth = paint.measureText(text);
        float pad = paint.getTextSize() / 3;
        // The band runs from here to the right and bottom edges, covering the text width plus one
        // pad on each side and the text size plus two pads in height.
        float left = bitmap.getWidth() - textWidth - 2 * pad;
        float top = bitmap.getHeight() - paint.getTextSize() - 2 * pad;
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(left, top, bitmap.getWidth(), bitmap.getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The baseline sits pad plus the descent above the bottom, so descenders stay inside the
        // band.
        canvas.drawText(text, left + pad, bitmap.getHeight() - pad - paint.descent(), paint);
    }
}
