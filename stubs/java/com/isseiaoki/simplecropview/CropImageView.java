// Stand-in for SimpleCropView's CropImageView (not served): an image with a crop frame of a fixed ratio, turned by quarter turns, that gives back the framed part.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hd.fashion.loader.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted into the view with a crop frame over it. The frame always has the ratio
 * of the crop mode; it is moved by dragging inside it and resized by dragging a corner. The frame
 * is kept in image pixels, so {@link #getCroppedBitmap()} returns exactly the framed pixels.
 */
public class CropImageView extends View {

    /** Frame ratios, width to height. */
    public enum CropMode {
        SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final float ratio;

        CropMode(int width, int height) {
            ratio = (float) width / height;
        }
    }

    /** When the corner handles or the guide lines are drawn. */
    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH}

    /** A quarter turn. Positive degrees turn clockwise on screen, as in Matrix.setRotate. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** Longest side of an image loaded from a Uri; larger images are decoded sampled down. */
    private static final int MAX_SIDE = 2048;
    private static final float HANDLE_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density;
    private final Matrix imageToView = new Matrix();
    /** The crop frame, in image pixels. */
    private final RectF frame = new RectF();
    private Bitmap image;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private boolean touching;
    /** The corner being dragged: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom; -1 none. */
    private int corner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /** Turns the image a quarter turn; the frame starts again in the middle of the turned image. */
    public void rotateImage(RotateDegrees degrees) {
        if (image == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, false));
    }

    /** The framed part of the (turned) image, or null when no image is set. */
    public Bitmap getCroppedBitmap() {
        if (image == null) {
            return null;
        }
        // Width and height are rounded on their own, so the crop keeps the frame's ratio.
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.min(Math.round(frame.width()), image.getWidth() - left);
        int height = Math.min(Math.round(frame.height()), image.getHeight() - top);
        return Bitmap.createBitmap(image, left, top, width, height);
    }

    /**
     * Reads the image behind the Uri off the main thread, then shows it and calls back on the
     * main thread.
     */
    public void loadAsync(Uri uri, LoadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap bitmap = decode(uri);
                mainHandler.post(() -> {
                    setImageBitmap(bitmap);
                    callback.onSuccess();
                });
            } catch (Exception | OutOfMemoryError e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    private Bitmap decode(Uri uri) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    /** The largest frame of the mode's ratio, centred in the image. */
    private void resetFrame() {
        if (image != null) {
            float width = Math.min(image.getWidth(), image.getHeight() * cropMode.ratio);
            float height = width / cropMode.ratio;
            float left = (image.getWidth() - width) / 2;
            float top = (image.getHeight() - height) / 2;
            frame.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    /** Fits the image into the view, centred. */
    private void updateMatrix() {
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        imageToView.setScale(scale, scale);
        imageToView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
    }

    private static float[][] corners(RectF rect) {
        return new float[][]{{rect.left, rect.top}, {rect.right, rect.top}, {rect.right, rect.bottom}, {rect.left, rect.bottom}};
    }

    private boolean shows(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || touching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(image, imageToView, paint);
        RectF shown = new RectF(0, 0, image.getWidth(), image.getHeight());
        imageToView.mapRect(shown);
        RectF box = new RectF(frame);
        imageToView.mapRect(box);

        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(shown, Path.Direction.CW);
        shade.addRect(box, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(shade, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(box, paint);
        if (shows(guideShowMode)) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = box.left + box.width() * i / 3;
                float y = box.top + box.height() * i / 3;
                canvas.drawLine(x, box.top, x, box.bottom, paint);
                canvas.drawLine(box.left, y, box.right, y, paint);
            }
        }
        if (shows(handleShowMode)) {
            paint.setStyle(Paint.Style.FILL);
            for (float[] point : corners(box)) {
                canvas.drawCircle(point[0], point[1], HANDLE_DP * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        updateMatrix();
        Matrix viewToImage = new Matrix();
        imageToView.invert(viewToImage);
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        // A finger within three handle radii of a corner drags that corner.
        float reach = viewToImage.mapRadius(3 * HANDLE_DP * density);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = -1;
                float[][] frameCorners = corners(frame);
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(point[0] - frameCorners[i][0], point[1] - frameCorners[i][1]) <= reach) {
                        corner = i;
                    }
                }
                touching = corner >= 0 || frame.contains(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(point[0], point[1], 2 * reach);
                } else if (touching) {
                    frame.offset(Math.max(-frame.left, Math.min(point[0] - lastX, image.getWidth() - frame.right)),
                            Math.max(-frame.top, Math.min(point[1] - lastY, image.getHeight() - frame.bottom)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                corner = -1;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    /** Moves the dragged corner towards (x, y), the opposite corner fixed, keeping the ratio. */
    private void resize(float x, float y, float minWidth) {
        float[] fixed = corners(frame)[(corner + 2) % 4];
        float signX = corner == 1 || corner == 2 ? 1 : -1;
        float signY = corner >= 2 ? 1 : -1;
        float room = Math.min(signX > 0 ? image.getWidth() - fixed[0] : fixed[0],
                (signY > 0 ? image.getHeight() - fixed[1] : fixed[1]) * cropMode.ratio);
        float width = Math.max(Math.abs(x - fixed[0]), Math.abs(y - fixed[1]) * cropMode.ratio);
        width = Math.min(Math.max(width, minWidth), room);
        float height = width / cropMode.ratio;
        frame.set(Math.min(fixed[0], fixed[0] + signX * width), Math.min(fixed[1], fixed[1] + signY * height),
                Math.max(fixed[0], fixed[0] + signX * width), Math.max(fixed[1], fixed[1] + signY * height));
    }
}
