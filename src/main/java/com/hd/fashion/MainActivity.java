/*
 * Runs a photo editing screen: a background picture is loaded into a frame, text stickers, image
 * stickers, one snap-text overlay, a border and brush strokes are stacked on it, and the frame is
 * then rendered to a JPEG. Toolbar listeners either open a fragment in fragment_container or start
 * a child activity for a result, and onActivityResult dispatches on the request code to add text,
 * replace the background or update the snap text. The shared field currentView holds the selected
 * overlay; touch and snap callbacks set it, refreshEditPanels shows the panel for its type, and
 * deselectView hides the panels and clears it. hasChanges is set by loading, adding or selecting
 * content and cleared by a save, and onBackPressed uses it to decide whether to prompt.
 * initImageLoader must run before initViews, because initViews hands imageLoader to the brush
 * adapter and starts the first background load.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.magicBrushView.MagicBrushHelper;
import com.android.magicBrushView.MagicBrushView;
import com.android.multitouch.TouchCallback;
import com.android.objects.MetaDataCategory;
import com.android.snapTextView.SnapListener;
import com.android.snapTextView.SnapTextView;
import com.hd.fashion.adapters.BrushListAdapter;
import com.hd.fashion.adapters.FontArrayAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.FileUtils;
import com.hd.fashion.ads.FontManager;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.colorpicker.ColorPickerView;
import com.hd.fashion.colorpickerdialog.ColorPickerDialog;
import com.hd.fashion.decor.BackgroundFragment;
import com.hd.fashion.decor.BorderFragment;
import com.hd.fashion.decor.StickerFragment;
import com.hd.fashion.decor.TattooFragment;
import com.hd.fashion.decor.TextureFragment;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.imageloader.FailReason;
import com.hd.fashion.imageassist.ImageSize;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.overlay.FontView;
import com.hd.fashion.overlay.LayerView;
import com.hd.fashion.drawable.ProgressDrawable;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends LocalBaseActivity {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private String tag = MainActivity.class.getSimpleName();
    /**
     * Shows the single message dialog used when a picked file cannot be found before cropping.
     */
    private DialogHelper messageHelper = new DialogHelper();

    /**
     * cropPath and imagePath come from the launching intent or from crop and gallery results.
     * loadInitialImage loads the background from cropPath only when both are non-empty. Background
     * and gallery screens receive both as extras.
     */
    private String cropPath, imagePath, textPath;

    /**
     * mainFrame is the composited canvas that saveImage renders, and it takes border foregrounds.
     * fragmentContainer hosts the decor fragments and starts out GONE.
     */
    private FrameLayout mainFrame, fragmentContainer;
    private ImageLoader imageLoader;
    /**
     * originalBitmap is the last loaded background at decoded size. displayBitmap is its copy
     * scaled to the canvas, and it is what backgroundImage shows.
     */
    private Bitmap originalBitmap, displayBitmap;
    /**
     * Frame size is cached the first time it reads non-zero. After that, resizing mainFrame to the
     * fitted bitmap cannot shrink the target used to fit later backgrounds.
     */
    private int canvasHeight, canvasWidth;

    /**
     * Picture chosen by the system picker, or a copy of it. openCropper needs it to exist.
     */
    private File pickedFile;
    private ImageView backgroundImage;

    private MagicBrushHelper magicBrushHelper;
    private MagicBrushView brushView;

    protected FrameLayout stickerView;
    protected View textEditPanel;
    protected View imageEditPanel;

    protected SeekBar opacitySeek;
    private SeekBar alphaSeek;
    protected FontManager fontManager;

    private ImageView brushDeleteButton;
    private ImageView brushUndoButton;
    private ImageView brushCloseButton;

    private BrushListAdapter brushAdapter;
    /**
     * Thumbnail URIs for the brush strip. They are filled only once, on the first tap of the brush
     * button.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();
    /**
     * Guards loadBrushThumbnails so the 25 paths are not rebuilt or re-posted to the adapter on
     * every brush button tap.
     */
    private boolean brushPathsLoaded = false;

    /**
     * The single snap-text overlay declared in the layout. It is never recreated: deleting it
     * empties its text and makes it INVISIBLE, and a 555 result with text makes it VISIBLE again.
     */
    private SnapTextView dragSnapTextView;
    private LinearLayout magicBrushEditLayout;
    private LinearLayout stickerEditLayout;
    private LinearLayout brushLayout;

    private ImageView stickerDeleteButton;
    private ImageView stickerVisibleButton;
    private ImageView closeStickerButton;

    private Dialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * Read by onBackPressed to choose between the save dialog and plain exit. saveImage clears it.
     */
    private boolean hasChanges = false;

    /**
     * Selected overlay: a FontView, a LayerView or the SnapTextView. Every edit action tests its
     * type with instanceof first, and null means nothing is selected.
     */
    protected View currentView;

    //<editor-fold desc="Editing Mode Click Action">

    View.OnClickListener borderClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            // The background and decor screens open through runAction with flag 1, and child
            // activities open with flag 2. hideAllViews and deselectView run first so the brush
            // strip and edit panels are closed before the fragment slides in.
            runAction(() -> showFragment(new BorderFragment(), BorderFragment.getFragmentTag()), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Tapping or moving the snap text makes it the selection, so the text edit panel and opacity
     * seek bar follow it the same way they follow touched FontViews.
     */
    SnapListener snapTextListener = new SnapListener() {
        @Override
        public void onSnapSelected(SnapTextView view) {
            currentView = view;
            refreshEditPanels();
        }

        @Override
        public void onSnapUpdated(SnapTextView view) {
            currentView = view;
            refreshEditPanels();
        }
    };

    /**
     * Opens the custom keyboard preloaded with the current snap text. Its result returns as
     * request 555, which shows or hides dragSnapTextView.
     */
    View.OnClickListener snapTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                deselectView();

                runAction(() -> {
                    Intent customKeyboard = new Intent(getActivity(), CustomKeyboardActivity.class);
                    customKeyboard.putExtra("editor_text_arg", dragSnapTextView.getSnapText());
                    startActivityForResult(customKeyboard, 555);
                }, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks MyShayariActivity for a text in selection mode. The chosen text comes back as request
     * 888 under shayari_path and becomes a new FontView sticker.
     */
    View.OnClickListener addTextClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            runAction(() -> {
                Intent shayariIntent = new Intent(getActivity(), MyShayariActivity.class);
                shayariIntent.putExtra("is_select", true);
                startActivityForResult(shayariIntent, 888);
            }, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Starts the background-photo flow. openShayariGallery may first request permissions or fall
     * back to the system picker. A Gson parse error thrown there ends up in this catch.
     */
    View.OnClickListener addPhotoClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            openShayariGallery();
        } catch (Exception e) {
            Logger.logException(e);
        }
    };

    /**
     * Lets the user replace the background with a solid color instead of a picture.
     */
    View.OnClickListener bgColorClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            pickBackgroundColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Initial color for the background color picker. The OK button replaces it with the chosen
     * color, so the next picker opens on the last choice.
     */
    private int backgroundColor = -2130728849;

    /**
     * Passes the current picture paths to BackgroundFragment, but only the non-empty ones. An
     * empty or null path leaves its key out of the arguments entirely.
     */
    View.OnClickListener bgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                deselectView();

                runAction(() -> {
                    Fragment fragment = new BackgroundFragment();
                    Bundle args = new Bundle();
                    if (imagePath != null && imagePath.length() != 0) {
                        args.putString("image_path", imagePath);
                    }

                    if (cropPath != null && cropPath.length() != 0) {
                        args.putString("background_path", cropPath);
                    }
                    fragment.setArguments(args);
                    showFragment(fragment, BackgroundFragment.getFragmentTag());
                }, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles the brush strip. hideAllViews receives brushLayout as the excluded view, so it is
     * not hidden before the visibility test below. The test therefore sees the real state and can
     * close the strip on a second tap.
     */
    View.OnClickListener magicBrushClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The flag is set even if loading threw, because the catch below swallows the
                // exception. A failed first load is not retried.
                if (!brushPathsLoaded) {
                    loadBrushThumbnails();
                    brushPathsLoaded = true;
                }

                hideAllViews(brushLayout);
                deselectView();

                // Opening the strip also shows the brush edit bar and hides the sticker edit bar,
                // so only one edit bar is visible at a time.
                if (brushLayout.getVisibility() == View.VISIBLE) {
                    brushLayout.setVisibility(View.GONE);
                    stickerEditLayout.setVisibility(View.GONE);
                    magicBrushEditLayout.setVisibility(View.GONE);
                } else {
                    brushLayout.setVisibility(View.VISIBLE);
                    stickerEditLayout.setVisibility(View.GONE);
                    magicBrushEditLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Shared by the delete, undo and close buttons of the brush bar, told apart by identity with
     * the stored button fields.
     */
    View.OnClickListener brushControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == brushDeleteButton) {

                if (brushView != null) {
                    brushView.clear();
                }

            } else if (v == brushUndoButton) {

                if (brushView != null) {
                    brushView.undo();
                }

            } else if (v == brushCloseButton) {

                // Close sets onTouchDetector back to true, the same value hideAllViews and
                // onBackPressed set. A brush item tap sets it to false.
                if (brushView != null) {
                    brushView.onTouchDetector = true;
                }

                if (brushLayout.getVisibility() == View.VISIBLE) {
                    brushLayout.setVisibility(View.GONE);
                }

                magicBrushEditLayout.setVisibility(View.GONE);
                stickerEditLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Closes the brush strip and edit panels before saving, so the panels are hidden when
     * mainFrame is rendered.
     */
    View.OnClickListener saveClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            saveImage();
        } catch (Exception e) {
            Logger.logException(e);
        }
    };

    /**
     * Opens the tattoo picker fragment. Here deselectView runs before hideAllViews, the reverse of
     * the other buttons, with the same outcome.
     */
    View.OnClickListener tattooClickListener = (v) -> {
        try {
            deselectView();
            hideAllViews(null);

            runAction(() -> showFragment(new TattooFragment(), TattooFragment.getFragmentTag()), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Opens the sticker picker fragment. A chosen path comes back through selectSticker.
     */
    View.OnClickListener stickerClickListener = (v) -> {
        try {
            hideAllViews(null);
            deselectView();

            runAction(() -> showFragment(new StickerFragment(), StickerFragment.getFragmentTag()), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Handles delete, show/hide and close for the selected overlay, told apart by comparing v with
     * the stored button fields.
     */
    View.OnClickListener stickerControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The snap text has its own confirmation because it is emptied and hidden rather than
            // removed from stickerView.
            if (v == stickerDeleteButton) {

                if (currentView instanceof SnapTextView) {
                    confirmDeleteSnapText();
                } else if (currentView != null) {
                    confirmDeleteSticker(getActivity()); // Delete Image
                }

            } else if (v == stickerVisibleButton) {

                // The toggle reads the edit panel's visibility rather than the view's own flag. An
                // open panel means hide: the panel closes, the icon switches and the view is
                // marked GONE through setViewVisibility. A closed panel reverses all three.
                if (currentView != null) {
                    if (currentView instanceof FontView) {

                        FontView currentStickerView = (FontView) currentView;

                        // FontView and SnapTextView share textEditPanel, so their branches match.
                        // LayerView drives imageEditPanel instead, and each branch closes the
                        // other panel.
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);

                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }

                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }

                    } else if (currentView instanceof LayerView) {

                        LayerView currentStickerView = (LayerView) currentView;

                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }

                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }

                    } else if (currentView instanceof SnapTextView) {

                        SnapTextView currentStickerView = (SnapTextView) currentView;

                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);

                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);

                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }

                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }

                    } else {
                        deselectView();
                    }
                } else {
                    deselectView();
                }

            } else if (v == closeStickerButton) {
                deselectView();
            }
        }
    };

    /**
     * One listener serves both seek bars, dispatched by view id. opacity_seek is for text overlays
     * and sb_alpha for image stickers.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int id = seekBar.getId();
            // Example: progress 128 is stored as the layer alpha and then applied as 128 / 255.0,
            // about 0.50 view alpha.
            if (id == R.id.opacity_seek) {

                // refreshEditPanels calls setProgress with the selected view's stored alpha, which
                // fires this callback with fromUser false. The guard keeps that sync from writing
                // the value back, or from writing it into a newly selected view of the wrong type.
                if (fromUser) {
                    if (currentView instanceof FontView) {
                        FontView fontView = (FontView) currentView;
                        fontView.setLayerAlpha(progress);
                        fontView.setAlpha(fontView.getLayerAlpha() / 255.0f);
                    } else if (currentView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentView;
                        snapTextView.setLayerAlpha(progress);
                        snapTextView.setAlpha(snapTextView.getLayerAlpha() / 255.0f);
                    }
                }
            } else if (id == R.id.sb_alpha) {

                if (fromUser) {
                    if (currentView instanceof LayerView) {
                        LayerView layerView = (LayerView) currentView;
                        layerView.setLayerAlpha(progress);
                        layerView.setAlpha(layerView.getLayerAlpha() / 255.0f);
                    }
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Attached through each sticker's touch helper. Every touch event makes the touched view the
     * selection, but the panels are rebuilt only on the first-finger down.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onViewTouched(View view, MotionEvent event) {

            Logger.logDebug(tag, "::myTouchListener :: " + event.getAction());
            currentView = view;
            // The masked action is the low bits of getAction, so the AND equals the masked action.
            // The test holds only for ACTION_DOWN, not for moves, ups or extra pointers.
            if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
                refreshEditPanels();
            }
        }
    };

    /**
     * Clears the tint from applyStickerColor and stores the same default literal that the text
     * pickers use, so the next image color picker opens on it.
     */
    private void resetImageColor() {

        if (currentView instanceof LayerView) {
            LayerView layerView = (LayerView) currentView;
            layerView.setColorFilter(null);
            layerView.setLayerColor(-2130728849);
        }
    }

    /**
     * Keeps one no-title, non-cancelable dialog with a transparent window. It is built on first
     * use and reused, and show is skipped while it is already showing, so nested loads do not
     * stack dialogs.
     */
    private void showProgress(boolean show) {

        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView progressMessage = window.findViewById(R.id.txt_message);
                        progressMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {

                // Hiding does nothing before the dialog is first built. Any exception while
                // building or showing is only logged.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * FontViews return from the keyboard as request 777 and the snap text as 555. Both receive
     * their current text under editor_text_arg. Other view types do nothing.
     */
    private void editStickerText() {

        if (currentView instanceof FontView) {

            runAction(() -> {

                FontView activeStickerView = (FontView) currentView;

                Intent customKeyboard = new Intent(getActivity(), CustomKeyboardActivity.class);
                customKeyboard.putExtra("editor_text_arg", activeStickerView.getFontText());
                startActivityForResult(customKeyboard, 777);

            }, 2);

        } else if (currentView instanceof SnapTextView) {

            runAction(() -> {

                SnapTextView activeStickerView = (SnapTextView) currentView;

                Intent customKeyboard = new Intent(getActivity(), CustomKeyboardActivity.class);
                customKeyboard.putExtra("editor_text_arg", activeStickerView.getSnapText());
                startActivityForResult(customKeyboard, 555);

            }, 2);

        }

    }

    /**
     * Shows the progress dialog, then after 1500 ms fits the bitmap to the canvas and resizes the
     * frame, the sticker layer and the background view to that size, centered. A null bitmap only
     * shows the failure toast.
     */
    private void showLoadedImage(Bitmap bitmap) {

        if (bitmap != null) {

            try {
                Logger.logDebug(tag, "bitmapWidth:" + bitmap.getWidth());
                Logger.logDebug(tag, "bitmapHeight:" + bitmap.getHeight());

                // Any loaded background counts as a change, including the first one started from
                // onCreate. Backing out after it therefore goes to the save dialog.
                hasChanges = true;
                originalBitmap = bitmap;

                showProgress(true);
                // The try around this block only covers scheduling. Exceptions inside the delayed
                // runnable are not caught here.
                new Handler().postDelayed(() -> {

                    showProgress(false);

                    // If getFittedBitmap returns null, the original bitmap at decoded size is
                    // shown instead.
                    displayBitmap = getFittedBitmap();
                    if (displayBitmap == null) {
                        displayBitmap = originalBitmap;
                    }
                    // One LayoutParams instance goes to mainFrame, stickerView and
                    // backgroundImage, so all three take exactly the fitted bitmap's size and the
                    // frame contains nothing beyond the picture.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayBitmap.getWidth(), displayBitmap.getHeight());

                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                    mainFrame.setLayoutParams(params);
                    stickerView.setLayoutParams(params);
                    backgroundImage.setLayoutParams(params);
                    backgroundImage.setImageBitmap(displayBitmap);

                    Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    backgroundImage.startAnimation(ani);

                }, 1500);

            } catch (Exception e) {

                showProgress(false);
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }

        } else {
            showProgress(false);
            Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the border as mainFrame's foreground. A FrameLayout draws its foreground over its
     * children, so the border lies over the background and every sticker. A null bitmap leaves the
     * previous border in place.
     */
    private void setFrameForeground(Bitmap decodedImage) {

        if (decodedImage != null) {

            try {
                Resources res = getResources();
                BitmapDrawable drawable = new BitmapDrawable(res, decodedImage);
                mainFrame.setForeground(drawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a texture on the selected text. For a FontView a repeating BitmapShader is set on its
     * paint, which makes the text draw the tiled image instead of its plain color. The snap text
     * receives the bitmap through its own setter.
     */
    private void applyTextureShader(Bitmap decodedImage) {

        if (decodedImage != null) {

            try {
                if (currentView instanceof FontView) {

                    FontView fontView = (FontView) currentView;
                    BitmapShader shader = new BitmapShader(decodedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    // The view switches to a software layer before the shader is set on its paint.
                    fontView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    fontView.getPaint().setShader(shader);
                    fontView.invalidate();
                } else if (currentView instanceof SnapTextView) {
                    SnapTextView snapTextView = (SnapTextView) currentView;
                    snapTextView.setSnapTextBitmapShader(decodedImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps a decoded image in a LayerView, centered at its natural size, and adds it on top of
     * the existing stickers. The post defers creation to the UI thread queue, because this is
     * called from image loader callbacks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addStickerBitmap(Bitmap photoImg) {
        hasChanges = true;
        stickerView.post(() -> {

            LayerView imageItem = new LayerView(getActivity());
            FrameLayout.LayoutParams layoutParamsImage = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsImage.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            imageItem.setLayoutParams(layoutParamsImage);

            imageItem.setImageBitmap(photoImg);

            // The touch helper takes touchListener, so dragging the new sticker also selects it
            // and updates the edit panels.
            imageItem.setOnTouchListener(imageItem.getTouchHelper(touchListener));
            stickerView.addView(imageItem);
        });
    }

    /**
     * Moves the selected image sticker to the last child slot of stickerView, so it draws above
     * the other stickers.
     */
    private void bringImageToFront() {

        if (currentView instanceof LayerView) {

            LayerView layerView = (LayerView) currentView;
            layerView.bringToFront();
            this.stickerView.invalidate();
        }
    }

    /**
     * Image tint picker, opened only when a LayerView is selected. It starts on the sticker's
     * stored color, and OK passes the choice to applyStickerColor. Cancel does nothing.
     */
    private void pickImageColor() {

        try {

            if (currentView instanceof LayerView) {

                LayerView currentLayerView = (LayerView) currentView;

                int currentColor = currentLayerView.getLayerColor();

                ColorPickerDialog colorPicker = ColorPickerDialog.with(getActivity());
                colorPicker.setTitle(R.string.select_color);
                colorPicker.setInitialColor(currentColor);
                colorPicker.setWheelType(ColorPickerView.WheelType.CIRCLE);
                colorPicker.setDensity(5);

                colorPicker.setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> {
                    try {

                        applyStickerColor(selectedColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                colorPicker.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                });

                colorPicker.build().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the snap text's background color. The initial color is the default literal unless the
     * selection is the SnapTextView. OK applies only if the selection is still the SnapTextView.
     */
    private void pickSnapTextBackground() {

        try {
            int currentBackgroundColor = -2130728849;

            if (currentView instanceof SnapTextView) {
                currentBackgroundColor = ((SnapTextView) currentView).getSnapTextBackgroundColor();
            }

            ColorPickerDialog colorPicker = ColorPickerDialog.with(getActivity());
            colorPicker.setTitle(R.string.select_color);
            colorPicker.setInitialColor(currentBackgroundColor);
            colorPicker.setWheelType(ColorPickerView.WheelType.CIRCLE);
            colorPicker.setDensity(5);

            colorPicker.setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> {
                try {

                    if (currentView instanceof SnapTextView) {
                        ((SnapTextView) currentView).setSnapTextBackgroundColor(selectedColor);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            colorPicker.setNegativeButton(R.string.btn_cancel, (dialog, selectedColor) -> {
            });

            colorPicker.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a FontView this reorders it above the other stickers. For the SnapTextView the same
     * button opens the background color picker instead, since the snap text does not live in
     * stickerView.
     */
    private void bringTextToFront() {

        if (currentView instanceof FontView) {

            FontView stickerTextView = (FontView) currentView;
            stickerTextView.bringToFront();
            stickerView.invalidate();
        } else if (currentView instanceof SnapTextView) {

            pickSnapTextBackground();
        }
    }

    /**
     * Text color picker for either text type. It opens on the view's stored color, or on the
     * default literal when the selection is not text.
     */
    private void pickTextColor() {

        try {
            int currentTextColor = -2130728849;

            if (currentView instanceof FontView) {
                FontView activeStickerView = (FontView) currentView;
                currentTextColor = activeStickerView.getFontColor();

            } else if (currentView instanceof SnapTextView) {
                SnapTextView activeStickerView = (SnapTextView) currentView;
                currentTextColor = activeStickerView.getSnapTextColor();
            }

            ColorPickerDialog colorPicker = ColorPickerDialog.with(getActivity());
            colorPicker.setTitle(R.string.select_color);
            colorPicker.setInitialColor(currentTextColor);
            colorPicker.setWheelType(ColorPickerView.WheelType.CIRCLE);
            colorPicker.setDensity(5);

            colorPicker.setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> {
                try {

                    if (currentView instanceof FontView) {

                        FontView activeStickerView = (FontView) currentView;
                        activeStickerView.setFontColor(selectedColor);

                        // Paint ignores its color while a shader is set. Replacing any texture
                        // shader with a solid bitmap of the new color makes the chosen color
                        // visible, and it also removes a previously applied texture.
                        applyTextureShader(AppUtils.createColorBitmap(activeStickerView.getFontColor()));
                    } else if (currentView instanceof SnapTextView) {

                        SnapTextView activeStickerView = (SnapTextView) currentView;
                        activeStickerView.setSnapTextColor(selectedColor);

                        applyTextureShader(AppUtils.createColorBitmap(activeStickerView.getSnapTextColor()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            colorPicker.setNegativeButton(R.string.btn_cancel, (dialog, selectedColor) -> {
            });

            colorPicker.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every font from FontManager with a preview adapter. The tapped index picks the name
     * from the same list, the name is stored on the view, and the typeface is looked up by that
     * name.
     */
    private void pickFont() {

        try {

            List<String> fontNames = fontManager.getFontNames();
            FontArrayAdapter fontAdapter =
                    new FontArrayAdapter(getActivity(), fontNames, fontManager);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_font);
            builder.setAdapter(fontAdapter, (dialog, item) -> {

                if (currentView instanceof FontView) {
                    FontView activeStickerView = (FontView) currentView;
                    activeStickerView.setFontTypeface(fontNames.get(item));
                    activeStickerView
                            .setTypeface(fontManager.getTypeface(activeStickerView.getFontTypeface()));
                } else if (currentView instanceof SnapTextView) {
                    SnapTextView activeStickerView = (SnapTextView) currentView;
                    activeStickerView.setSnapTextTypeface(fontNames.get(item));
                    activeStickerView
                            .setSnapTextTypeface(fontManager.getTypeface(activeStickerView.getFontTypeface()));
                }

            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both text types open the same TextureFragment. The chosen texture comes back through
     * selectTexture and applies to whatever is selected then.
     */
    private void openTextureEditor() {

        if (currentView instanceof FontView) {

            runAction(() -> showFragment(new TextureFragment(), TextureFragment.getFragmentTag()), 1);

        } else if (currentView instanceof SnapTextView) {
            runAction(() -> showFragment(new TextureFragment(), TextureFragment.getFragmentTag()), 1);
        }
    }

    /**
     * Shrinks the selected text by 2 units of the stored size, which is reapplied in dip. For
     * example 20 becomes 18 dip. Any lower limit is left to decreaseFontSize.
     */
    private void decreaseTextSize() {

        if (currentView instanceof FontView) {
            FontView activeStickerView = (FontView) currentView;
            activeStickerView.decreaseFontSize(2);
            activeStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activeStickerView.getFontSize());
            Logger.logDebug(tag, "TextSize::" + activeStickerView.getTextSize());
        } else if (currentView instanceof SnapTextView) {
            SnapTextView activeStickerView = (SnapTextView) currentView;
            activeStickerView.decreaseFontSize(2);
            activeStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, activeStickerView.getFontSize());
            Logger.logDebug(tag, "TextSize::" + activeStickerView.getSnapTextSize());
        }
    }

    /**
     * Dismisses and clears the one tracked AlertDialog, so each confirmation or save dialog
     * replaces the previous one instead of stacking on it.
     */
    private void dismissDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Loads the background from cropPath when both paths are set, and otherwise from the bundled
     * default drawable.
     */
    private void loadInitialImage() {

        if (cropPath != null && cropPath.length() != 0 &&
                imagePath != null && imagePath.length() != 0) {

            Logger.logDebug(tag, "crop_path::" + cropPath);
            Logger.logDebug(tag, "image_path::" + imagePath);

            try {
                if (cropPath.startsWith("https://") ||
                        cropPath.startsWith("http://")) {
                    loadBackground(cropPath);
                } else {
                    loadBackground("file:///" + cropPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadBackground("drawable://" + R.drawable.bg_editor_default);
        }
    }

    //</editor-fold>

    private void refreshEditPanels() {
        // Every selection or snap update marks the editor as changed. The brush strip and brush
        // edit bar always close, then the panel for currentView's type opens.
        hasChanges = true;
        hideAllViews(null);

        if (magicBrushEditLayout.getVisibility() == View.VISIBLE) {
            magicBrushEditLayout.setVisibility(View.GONE);
        }

        if (currentView != null) {

            if (currentView instanceof FontView) {

                FontView activeStickerView = (FontView) currentView;

                // The view's stored visibility flag decides whether its panel opens. A view marked
                // GONE by the toggle or by deselectView is selected with its panel closed and the
                // invisible icon shown.
                if (activeStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.GONE) {
                    stickerEditLayout.setVisibility(View.VISIBLE);
                }

                // Syncs the opacity seek bar to this view's stored alpha. The listener ignores it
                // because it is not from the user.
                opacitySeek.setProgress(activeStickerView.getLayerAlpha());

            } else if (currentView instanceof LayerView) {

                LayerView activeStickerView = (LayerView) currentView;

                if (activeStickerView.getViewVisibility() == View.GONE) {

                    imageEditPanel.setVisibility(View.GONE);

                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.GONE) {
                    stickerEditLayout.setVisibility(View.VISIBLE);
                }

                alphaSeek.setProgress(activeStickerView.getLayerAlpha());

            } else if (currentView instanceof SnapTextView) {

                SnapTextView activeStickerView = (SnapTextView) currentView;

                if (activeStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.GONE) {
                    stickerEditLayout.setVisibility(View.VISIBLE);
                }

                opacitySeek.setProgress(activeStickerView.getLayerAlpha());

            } else {
                // An unknown view type is dropped as the selection, and every panel closes as if
                // nothing were selected.
                currentView = null;

                stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.setVisibility(View.GONE);
                }
            }

        } else {

            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }

            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }

            if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                stickerEditLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grows the selected text by 2, so 20 becomes 22 dip. The logged value is the resulting pixel
     * size from getTextSize.
     */
    private void increaseTextSize() {

        if (currentView instanceof FontView) {
            FontView activeStickerView = (FontView) currentView;
            activeStickerView.increaseFontSize(2);
            activeStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activeStickerView.getFontSize());
            Logger.logDebug(tag, "TextSize::" + activeStickerView.getTextSize());
        } else if (currentView instanceof SnapTextView) {
            SnapTextView activeStickerView = (SnapTextView) currentView;
            activeStickerView.increaseFontSize(2);
            activeStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, activeStickerView.getFontSize());
            Logger.logDebug(tag, "TextSize::" + activeStickerView.getSnapTextSize());
        }
    }

    //<editor-fold desc="Initialization and Setup">

    private void initImageLoader() {
        try {
            // Failures are only logged and leave imageLoader null, and every later load goes
            // through that field.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wires the buttons of the text and image edit panels. Each handler checks currentView's type
     * itself, so a tap with the wrong type selected does nothing.
     */
    private void bindTextEditButtons() {

        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(v -> increaseTextSize());
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(v -> decreaseTextSize());
        findViewById(R.id.text_entity_color_change).setOnClickListener(v -> pickTextColor());
        findViewById(R.id.text_entity_font_change).setOnClickListener(v -> pickFont());
        findViewById(R.id.text_entity_edit).setOnClickListener(v -> editStickerText());
        findViewById(R.id.text_entity_font_texture).setOnClickListener(v -> openTextureEditor());
        findViewById(R.id.text_entity_bring_front).setOnClickListener(v -> bringTextToFront());
        findViewById(R.id.image_entity_color_change).setOnClickListener(v -> pickImageColor());
        findViewById(R.id.image_entity_bring_front).setOnClickListener(v -> bringImageToFront());
        findViewById(R.id.image_entity_color_reset).setOnClickListener(v -> resetImageColor());
    }

    /**
     * Binds every control, hides the brush strip, the fragment host and both edit bars, then
     * starts the background load. It must run after setContentView and initImageLoader.
     */
    private void initViews() {

        findViewById(R.id.imagesave).setOnClickListener(saveClickListener);
        findViewById(R.id.img_add_text).setOnClickListener(addTextClickListener);
        findViewById(R.id.img_add_phoho).setOnClickListener(addPhotoClickListener);
        findViewById(R.id.img_add_sticker).setOnClickListener(stickerClickListener);
        findViewById(R.id.img_add_tattoos).setOnClickListener(tattooClickListener);
        findViewById(R.id.img_main_photo_snap_text).setOnClickListener(snapTextClickListener);
        findViewById(R.id.img_add_border).setOnClickListener(borderClickListener);
        findViewById(R.id.img_add_bg_background).setOnClickListener(bgClickListener);
        findViewById(R.id.img_main_magic_brush).setOnClickListener(magicBrushClickListener);
        findViewById(R.id.img_add_bg_color).setOnClickListener(bgColorClickListener);

        brushDeleteButton = findViewById(R.id.img_brush_delete);
        brushDeleteButton.setOnClickListener(brushControlListener);
        brushUndoButton = findViewById(R.id.img_brush_undo);
        brushUndoButton.setOnClickListener(brushControlListener);
        brushCloseButton = findViewById(R.id.img_close_brush);
        brushCloseButton.setOnClickListener(brushControlListener);

        brushLayout = findViewById(R.id.layout_brush);
        brushLayout.setVisibility(View.GONE);

        RecyclerView brushList = findViewById(R.id.list_brush);
        brushList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The adapter receives imageLoader here, so imageLoader must already be set.
        brushList.setAdapter((brushAdapter = new BrushListAdapter(imageLoader)));

        // The view tag holds the thumbnail path, and an empty tag is ignored. The brush itself is
        // chosen by position through magicBrushHelper, so the thumbnail list order is the index
        // the helper receives.
        brushAdapter.setOnItemClickListener((position, view) -> {

            String brushPath = (String) view.getTag();
            if (brushPath != null && brushPath.length() != 0) {

                // After 500 ms the brush is applied and onTouchDetector is cleared. Any later
                // hideAllViews, brush close or back press sets it to true again.
                new Handler().postDelayed(() -> {
                    hasChanges = true;
                    brushView.setMagicBrushRes(magicBrushHelper.getBrushRes(getActivity(), position));
                    brushView.onTouchDetector = false;
                }, 500);
            }
        });

        fontManager = new FontManager(getResources());

        stickerView = findViewById(R.id.main_sticker_view);

        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);

        opacitySeek = findViewById(R.id.opacity_seek);
        opacitySeek.setOnSeekBarChangeListener(seekBarListener);

        alphaSeek = findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(seekBarListener);

        bindTextEditButtons();

        fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        mainFrame = findViewById(R.id.frm_main);
        backgroundImage = findViewById(R.id.img_bg);

        magicBrushHelper = new MagicBrushHelper(getActivity()).init(getActivity());

        brushView = findViewById(R.id.magic_brush_view);

        dragSnapTextView = findViewById(R.id.drag_snap_txt_view);
        // The snap view starts with empty text and stays invisible until a keyboard result with
        // text arrives.
        dragSnapTextView.setTextAndAddView("");
        dragSnapTextView.setVisibility(View.INVISIBLE);
        dragSnapTextView.setSnapListener(snapTextListener);


        stickerDeleteButton = findViewById(R.id.img_sticker_delete);
        stickerDeleteButton.setOnClickListener(stickerControlListener);
        stickerVisibleButton = findViewById(R.id.img_sticker_visible);
        stickerVisibleButton.setOnClickListener(stickerControlListener);
        closeStickerButton = findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerControlListener);

        magicBrushEditLayout = findViewById(R.id.lay_edit_magic_brush);
        magicBrushEditLayout.setVisibility(View.GONE);
        stickerEditLayout = findViewById(R.id.lay_edit_sticker);
        stickerEditLayout.setVisibility(View.GONE);

        // Starts the first background load from the launch paths or the default drawable.
        loadInitialImage();

        try {
            if (textPath != null && textPath.length() != 0) {

                try {
                    Logger.logDebug(tag, "text_path::" + textPath);
                    // The text from the launch intent is added as a FontView after the same 1500
                    // ms delay that showLoadedImage uses for layout.
                    new Handler().postDelayed(() -> addTextSticker(textPath), 1500);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The decode target is capped at the display's pixel width and height.
     */
    private void loadBackground(String file_path) {

        Logger.logDebug(tag, "file_path:" + file_path);

        // The decode target is the display size in pixels, so a phone at 1080x2340 decodes at most
        // to that box. Math.round only converts the float metrics back to int.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;

        int maxWidth = Math.round(screenWidth);
        int maxHeight = Math.round(screenHeight);

        Logger.logDebug(tag, "maxWidth:" + maxWidth);
        Logger.logDebug(tag, "maxHeight:" + maxHeight);

        ImageSize imageSize = new ImageSize(maxWidth, maxHeight);

        // Progress opens on start and closes on every outcome. Only completion reaches
        // showLoadedImage, and a failure leaves the old background as it was.
        imageLoader.loadImage(file_path, imageSize, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(tag, "Image Loaded");

                showProgress(false);
                showLoadedImage(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Same loader flow as loadBackground but with no target size, and a completed load becomes
     * mainFrame's foreground.
     */
    private void loadBorder(String file_path) {
        Logger.logDebug(tag, "file_path:" + file_path);

        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(tag, "Image Loaded");
                showProgress(false);
                setFrameForeground(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    //</editor-fold>

    private void loadBrushThumbnails() {
        try {
            // Clearing first keeps a repeat call from duplicating entries.
            brushPaths.clear();

            brushPaths.add("assets://MagicBrushThumb/icon_brush1.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush2.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush3.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush4.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush5.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush6.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush7.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush8.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush9.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush10.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush11.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush12.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush13.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush14.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush15.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush16.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush17.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush18.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush19.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush20.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush21.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush22.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush23.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush24.png");
            brushPaths.add("assets://MagicBrushThumb/icon_brush25.png");

            // The whole list is handed to the adapter in one call.
            brushAdapter.setItems(brushPaths);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Applies a texture chosen in TextureFragment to the selected text. Null or empty paths are
     * ignored.
     */
    private void applyTexture(String file_path) {
        if (file_path != null && file_path.length() != 0) {
            Logger.logDebug(tag, "image_path:" + file_path);

            // The border_00.png entry acts as "no texture": the FontView's shader is reset to a
            // solid bitmap of its own color without loading anything. The snap text is not handled
            // in this branch.
            if (file_path.contains("border_00.png")) {

                try {

                    if (currentView instanceof FontView) {
                        applyTextureShader(AppUtils.createColorBitmap(((FontView) currentView).getFontColor()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other path is decoded and applied as a tiled shader once it loads.
                imageLoader.loadImage(file_path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.logDebug(tag, "Image Loaded");
                        showProgress(false);
                        applyTextureShader(loadedImage);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.logDebug(tag, "onLoadingStarted");
                        showProgress(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.logDebug(tag, "onLoadingFailed");
                        showProgress(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.logDebug(tag, "onLoadingCancelled");
                        showProgress(false);
                    }
                });
            }

        }
    }

    /**
     * Shows progress, renders mainFrame to a bitmap, writes it as a JPEG at quality 100 and opens
     * ShareActivity with the saved path as request 666.
     */
    private void saveImage() {

        showProgress(true);

        // The spawned thread only posts the block back to the UI thread, so the view capture and
        // the file write run on the main thread once the current message finishes.
        Thread t = new Thread(() -> getActivity().runOnUiThread(() -> {
            try {
                // The file name is a fixed prefix plus whole epoch seconds, for example 1234567 ms
                // gives _1234. Two saves within the same second get the same name.
                long timeSeconds = System.currentTimeMillis() / 1000;
                String photoName = "Shayari On My Photo_" + timeSeconds;

                Bitmap finalBitmap = AppUtils.getBitmapFromView(mainFrame);

                String extension = "jpg";

                String sdcardPath = AppUtils.saveBitmap(getActivity(),
                        finalBitmap, photoName, 100, extension);


                showProgress(false);

                // Cleared even when the save returned an empty path. Leaving afterwards does not
                // prompt again.
                hasChanges = false;


                // An empty or null path skips the share screen. The progress dialog is already
                // closed at that point.
                if (sdcardPath != null && sdcardPath.length() != 0) {

                    runAction(() -> {
                        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                        shareIntent.putExtra("image_uri", sdcardPath);
                        startActivityForResult(shareIntent, 666);
                    }, 2);
                }

            } catch (Exception e) {
                Logger.logException(e);
                showProgress(false);
            }
        }));
        t.start();
    }

    /**
     * Picks a solid background color. On OK the color is remembered, converted to a bitmap and
     * loaded like any background, so it is scaled to the canvas and marks the editor changed.
     */
    private void pickBackgroundColor() {

        try {

            ColorPickerDialog colorPicker = ColorPickerDialog.with(getActivity());
            colorPicker.setTitle(R.string.title_choose_color);
            colorPicker.setInitialColor(backgroundColor);
            colorPicker.setWheelType(ColorPickerView.WheelType.CIRCLE);
            colorPicker.setDensity(5);

            // Live wheel selections are ignored. Only the OK button applies a color.
            colorPicker.setOnColorSelectedListener(index -> {
            });

            colorPicker.setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> {
                dialog.dismiss();
                backgroundColor = selectedColor;

                Logger.logDebug("check", "in textcolor text" + backgroundColor);
                try {
                    hasChanges = true;
                    // imagePath and cropPath are left unchanged, so BackgroundFragment and the
                    // gallery still receive the last picture paths.
                    Bitmap colorBitmap = AppUtils.createColorBitmap(backgroundColor);
                    showLoadedImage(colorBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            colorPicker.setNegativeButton(R.string.btn_cancel, (dialog, selectedColor) -> dialog.dismiss());

            colorPicker.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a new app image file and asks the media scanner
     * to index it. The absolute path is returned, or an empty string on an IOException, which the
     * picker fallback turns into a nonexistent File.
     */
    public String saveBitmapToFile(Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first, and the file is written in one call. A null
        // bitmap throws here, before the try.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        try {

            File file = AppUtils.createImageFile(getActivity());

            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }

            // To Show in Gallery
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getPath()},
                    new String[]{"image/jpeg"}, null);

            Logger.logWarning(tag, "File Saved::--->" + file.getAbsolutePath());

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Deleting the snap text empties it and makes it invisible instead of removing it, so the same
     * view can show new text later. The dialog can only be closed through its buttons.
     */
    public void confirmDeleteSnapText() {

        try {

            // Closes any earlier tracked dialog before this one takes the field.
            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.msg_delete_snap_text_view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {

                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.msg_deleted_successfully,
                            Toast.LENGTH_SHORT).show();

                    // Resetting to the empty string matches how initViews prepares the view.
                    dragSnapTextView.setTextAndAddView("");

                    if (dragSnapTextView.getVisibility() == View.VISIBLE) {
                        dragSnapTextView.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();


            // The buttons exist only after show, so their colors are set afterwards.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Removes the selected sticker from stickerView after confirmation. The dialog is built on the
     * given activity.
     */
    public void confirmDeleteSticker(Activity activity) {


        try {

            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.msg_delete_sticker_text_view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {

                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.msg_deleted_successfully,
                            Toast.LENGTH_SHORT).show();

                    // The selection is dropped right after removal, so deselectView then takes its
                    // nothing-selected path and only hides the panels and sets the invisible icon.
                    if (currentView != null) {
                        stickerView.removeView(currentView);
                        currentView = null;
                    }

                    deselectView();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();


            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Tints the selected sticker and stores the color so the next picker opens on it.
     * pickImageColor reaches it only after confirming a LayerView. Any other view type makes the
     * cast throw, and the catch only prints it.
     */
    public void applyStickerColor(int color) {

        try {

            if (currentView != null) {

                Logger.logDebug(tag, "updateStickerImageColorFilter currentStickerView != null");

                LayerView layerView = (LayerView) currentView;
                // SRC_ATOP paints the color only where the image already has pixels, so
                // transparent areas of the sticker stay transparent.
                layerView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                layerView.setLayerColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the container if hidden, then replaces its fragment and records the transaction on the
     * back stack under the given tag. That makes the stack count non-zero, which onBackPressed
     * checks.
     */
    public void showFragment(Fragment fragment, String fragment_tag) {

        try {
            if (fragmentContainer.getVisibility() == View.GONE) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_out_right,
                    R.anim.slide_in_left,
                    R.anim.slide_in_left_rev,
                    R.anim.slide_out_right_rev);
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            transaction.addToBackStack(fragment_tag);
            transaction.replace(R.id.fragment_container, fragment);

            // Commit the transaction
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a centered FontView sticker with the given text and fixed defaults: 5 px padding,
     * the splash text color, 20 dip and the FontManager default font. Null or empty text adds
     * nothing and leaves hasChanges unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void addTextSticker(String editText) {

        if (editText != null && editText.length() != 0) {

            hasChanges = true;
            // Posted to the sticker layer's queue so creation happens on the UI thread, after any
            // pending layout of stickerView.
            stickerView.post(() -> {
                FontView stickerTextView = new FontView(getActivity());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                stickerTextView.setLayoutParams(layoutParams);

                stickerTextView.setFontText(editText);
                stickerTextView.setText(stickerTextView.getFontText());
                stickerTextView.setPadding(5, 5, 5, 5);
                stickerTextView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_clr_splash));

                stickerTextView.setTextColor(stickerTextView.getFontColor());

                // The size is stored on the view first. The increase and decrease buttons step
                // this stored value and reapply it in dip.
                stickerTextView.setFontSize(20);
                stickerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerTextView.getFontSize());

                stickerTextView.setFontTypeface(fontManager.getDefaultFont());

                stickerTextView.setTypeface(fontManager.getTypeface(stickerTextView.getFontTypeface()));
                // Touching the new text selects it through touchListener, as with image stickers.
                stickerTextView.setOnTouchListener(stickerTextView.getTouchHelper(touchListener));
                stickerView.addView(stickerTextView);
            });
        }
    }

    /**
     * Every call sets onTouchDetector to true. The brush strip is hidden unless it is the excluded
     * view, which lets the brush button pass brushLayout and toggle the strip itself.
     */
    public void hideAllViews(View excludeView) {

        if (excludeView != null) {
            if (brushView != null) {
                brushView.onTouchDetector = true;
            }

            if (excludeView != brushLayout) {
                if (brushLayout.getVisibility() == View.VISIBLE) {
                    brushLayout.setVisibility(View.GONE);
                }
            }

        } else {
            if (brushView != null) {
                brushView.onTouchDetector = true;
            }
            if (brushLayout.getVisibility() == View.VISIBLE) {
                brushLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales originalBitmap to fit inside the cached canvas while keeping its aspect ratio, with
     * integer math that truncates. It needs originalBitmap set and mainFrame laid out with a
     * non-zero size.
     */
    public Bitmap getFittedBitmap() {
        int bitmapHeight = originalBitmap.getHeight();
        int bitmapWidth = originalBitmap.getWidth();

        // A zero size means the frame has not been measured yet, so it is read again on the next
        // call.
        if (canvasHeight == 0) {
            canvasHeight = mainFrame.getHeight();
        }

        if (canvasWidth == 0) {
            canvasWidth = mainFrame.getWidth();
        }

        // Example, wider branch: 1200x800 on a 1080x1500 canvas gives width 1080 and height
        // 800*1080/1200 = 720, which fits. Taller branch: 600x1200 on the same canvas gives height
        // 1500 and width 600*1500/1200 = 750.
        int maxHeight = canvasHeight;
        int maxWidth = canvasWidth;

        int destwidth;
        int destHeight;

        // bitmap is wider
        if (bitmapWidth >= bitmapHeight) {
            destwidth = maxWidth;
            destHeight = bitmapHeight * maxWidth / bitmapWidth;

            // Too tall after matching the width: 1000x900 on 1080x700 first gives 1080x972. The
            // result is then scaled to height 700 and width 1080*700/972 = 777.
            if (destHeight > maxHeight) {
                destwidth = maxWidth * maxHeight / destHeight;
                destHeight = maxHeight;
            }

        } else {
            //bitmap is taller
            destHeight = maxHeight;
            destwidth = bitmapWidth * maxHeight / bitmapHeight;

            // Too wide after matching the height: the width is capped at the canvas width and the
            // height shrinks in proportion.
            if (destwidth > maxWidth) {
                destHeight = maxHeight * maxWidth / destwidth;
                destwidth = maxWidth;
            }
        }

        // The scaled copy uses no filtering.
        return Bitmap.createScaledBitmap(originalBitmap, destwidth, destHeight, false);
    }

    /**
     * Opens the system content picker for any image type, with result code 292.
     */
    public void openImagePicker() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The flag keeps the picker task out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dispatches on the request code: 666 share, 888 new text, 777 FontView text edit, 292 picked
     * photo, 393 crop, 315 gallery, 555 snap text. The codes must match those passed to
     * startActivityForResult in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A share that returns OK closes the editor with RESULT_OK. Otherwise the editor stays
        // open and the saved file is scanned again if the path came back.
        if (requestCode == 666) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                updateState(false);

                if (data != null) {
                    try {
                        if (data.getExtras() != null && data.getExtras().containsKey("image_uri")) {

                            String savedImagePath = data.getStringExtra("image_uri");

                            if (savedImagePath != null && savedImagePath.length() != 0) {
                                File file = new File(savedImagePath);
                                AppUtils.scanMedia(getActivity(), file);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 888) {

            // The runAction state is reset with updateState(false) whether or not a text was
            // chosen.
            updateState(false);

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("shayari_path")) {

                    String editText = data.getStringExtra("shayari_path");
                    if (editText != null && editText.length() != 0) {
                        try {

                            Logger.logDebug(tag, "shayari_path:" + editText);
                            addTextSticker(editText);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        } else if (requestCode == 777) {

            updateState(false);

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("edit_text_path")) {

                    String editText = data.getStringExtra("edit_text_path");
                    if (editText != null && editText.length() != 0) {
                        try {

                            // The edited text applies only if a FontView is still selected when
                            // the keyboard returns.
                            if (currentView instanceof FontView) {

                                FontView stickerTextView = (FontView) currentView;

                                stickerTextView.setFontText(editText);

                                stickerTextView.setText(stickerTextView.getFontText());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        } else if (requestCode == 292) {

            // A cancelled pick goes straight to updateState(false). A successful pick defers that
            // to the crop result.
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    if (data.getData() != null) {

                        Uri selectedImageUri = data.getData();
                        // FileUtils tries to map the content URI to a real file path. The input
                        // stream copy below is used only when it cannot.
                        String filePath = FileUtils.getPath(getActivity(), selectedImageUri);
                        if (filePath != null && filePath.length() != 0) {

                            pickedFile = new File(filePath);
                            Logger.logDebug(tag, "filePath : " + pickedFile.getAbsolutePath());
                        } else {
                            try (InputStream inputStream = getContentResolver().openInputStream(selectedImageUri)) {

                                Bitmap selectedImage = BitmapFactory.decodeStream(inputStream);
                                // Used when no file path can be resolved for the picked URI. The
                                // decoded bitmap is copied into a new file. If the content is no
                                // picture or saving fails, the empty path gives a File that does
                                // not exist, and openCropper then shows the missing-picture message.
                                String pickedImagePath = selectedImage != null ? saveBitmapToFile(selectedImage) : "";
                                pickedFile = new File(pickedImagePath);

                            } catch (IOException e) {
                                e.printStackTrace();
                                pickedFile = null;
                            }
                        }


                        // openCropper is reached whenever the result carries a URI, even if the
                        // copy above threw an IOException. In that case pickedFile is cleared, and
                        // openCropper shows the missing-picture message.
                        openCropper();
                    }
                }

            } else {
                updateState(false);
            }

        } else if (requestCode == 393) {

            // Crop results always reset state, and both paths must be present before the
            // background reloads.
            updateState(false);

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("crop_path") &&
                        data.getExtras().containsKey("image_path")) {

                    // Both paths are replaced, so later background and gallery screens get the new
                    // picture.
                    cropPath = data.getStringExtra("crop_path");
                    imagePath = data.getStringExtra("image_path");

                    loadInitialImage();
                }
            }

        } else if (requestCode == 315) {

            updateState(false);

            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("shayari_gallery_path")) {

                        // A gallery pick has no separate crop, so one path fills both fields and
                        // loadInitialImage sees them as set.
                        cropPath = imagePath = data.getStringExtra("shayari_gallery_path");
                        loadInitialImage();

                    } else if (data.getExtras().containsKey("crop_path") &&
                            data.getExtras().containsKey("image_path")) {

                        cropPath = data.getStringExtra("crop_path");
                        imagePath = data.getStringExtra("image_path");
                        loadInitialImage();
                    }

                }
            }

        } else if (requestCode == 555) {

            // Snap text results: non-empty text shows the overlay, sets its text, selects it and
            // opens the text panel. Empty text hides it and clears the selection.
            updateState(false);

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("edit_text_path")) {

                    String editText = data.getStringExtra("edit_text_path");
                    try {

                        if (editText != null && editText.length() != 0) {

                            // The hint text is a literal here, not a string resource.
                            Toast.makeText(getActivity(), "Long Press to Edit Snap Text.", Toast.LENGTH_SHORT).show();

                            if (dragSnapTextView.getVisibility() == View.INVISIBLE) {
                                dragSnapTextView.setVisibility(View.VISIBLE);
                            }

                            dragSnapTextView.setSnapText(editText);
                            currentView = dragSnapTextView;
                            refreshEditPanels();
                        } else {
                            // The view keeps its old text while invisible.
                            dragSnapTextView.setVisibility(View.INVISIBLE);
                            deselectView();
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

        }
    }

    /**
     * Handles back in priority order: pop a fragment, close the brush strip, close the sticker
     * edit bar, ask about unsaved changes, and only then leave with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Logger.logDebug(tag, "count::" + count);
        // A zero count means no decor fragment is showing.
        if (count == 0) {

            // Closing the brush strip also closes both edit bars and sets onTouchDetector back to
            // true.
            if (brushLayout.getVisibility() == View.VISIBLE) {
                brushLayout.setVisibility(View.GONE);
                stickerEditLayout.setVisibility(View.GONE);
                magicBrushEditLayout.setVisibility(View.GONE);
                if (brushView != null) {
                    brushView.onTouchDetector = true;
                }
            } else if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                // An open sticker edit bar only loses its selection. The editor stays.
                deselectView();
                if (brushView != null) {
                    brushView.onTouchDetector = true;
                }
            } else if (hasChanges) {
                // Unsaved work goes through showSaveDialog instead of closing.
                deselectView();
                showSaveDialog();
            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }

        } else {
            // With fragments on the back stack, the top entry is popped and the fragment currently
            // in the container is removed; the editor stays open.
            if (fragmentContainer.getVisibility() == View.GONE) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
            getSupportFragmentManager().popBackStack();
            Fragment fragmentToRemove = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragmentToRemove != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(fragmentToRemove);
                ft.commit();
            }
        }
    }

    /**
     * Reads the optional image_path, crop_path and text_path extras, then prepares the loader,
     * views, ad and state in that order. initViews needs both the paths and imageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Each extra is read on its own, so any subset may be present. loadInitialImage still
        // needs both picture paths to be non-empty.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("image_path")) {

            imagePath = getIntent().getExtras().getString("image_path");
            Logger.logDebug(tag, "image_path::" + imagePath);
        }

        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("crop_path")) {

            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.logDebug(tag, "crop_path::" + cropPath);
        }

        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("text_path")) {

            textPath = getIntent().getExtras().getString("text_path");
            Logger.logDebug(tag, "text_path::" + textPath);
        }

        initImageLoader();
        initViews();
        showSmallAd();
        // Starts with updateState(true). Each returning activity result for handled codes calls
        // updateState(false).
        updateState(true);
    }

    /**
     * When the picker permission request returns and hasPermissions reports granted, the system
     * picker opens directly, without the gallery check in openShayariGallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.requestCodePickerPermission) {
            if (hasPermissions()) {
                openImagePicker();
            }
        }
    }

    /**
     * Decodes a sticker or tattoo image at its natural size and adds it as a new LayerView. A null
     * bitmap is ignored and only closes progress.
     */
    public void addStickerFromPath(String file_path) {

        Logger.logDebug(tag, "sticker_path:" + file_path);
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgress(false);
                if (loadedImage != null) {

                    Logger.logDebug(tag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.logDebug(tag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addStickerBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }

    /**
     * The selectX methods wrap the matching load in runAction with flag 2 and log the path.
     */
    public void selectBackground(String background_path) {
        runAction(() -> {
            Logger.logDebug(tag, "background_path::" + background_path);
            loadBackground(background_path);
        }, 2);
    }

    public void selectBorder(String border_path) {

        runAction(() -> {
            Logger.logDebug(tag, "border_path::" + border_path);
            loadBorder(border_path);
        }, 2);
    }

    /**
     * Asks whether to save before leaving, and a tap outside dismisses it. Save runs saveImage,
     * whose share result decides whether the editor closes. Discard finishes without setting a
     * result.
     */
    public void showSaveDialog() {

        try {

            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            // The dialog is closed before saving so it does not stay over the progress dialog.
            builder.setPositiveButton(R.string.save, (dialog, which) -> {

                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    saveImage();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.discard, (dialog, which) -> {

                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Finishing here leaves any picture work unsaved, and hasChanges is not
                    // consulted again.
                    getActivity().finish();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            alertDialog = builder.create();
            alertDialog.show();


            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens DownloadDirectoryActivity with the category JSON and adapter position, as request 494.
     */
    public void openDownloadDirectory(int adaptor_position, String categoryData) {
        runAction(() -> {
            Intent intent = new Intent(getActivity(), DownloadDirectoryActivity.class);
            intent.putExtra("Directory_Category_Data", categoryData);
            intent.putExtra("Directory_Category_Position", adaptor_position);
            startActivityForResult(intent, 494);
        }, 2);
    }

    /**
     * Sends the picked file's absolute path to CropActivity as image_uri, with request 393. A null
     * or missing file shows the message dialog instead.
     */
    public void openCropper() {

        if (pickedFile != null && pickedFile.exists()) {

            String file_path = pickedFile.getAbsolutePath();
            Logger.logDebug(tag, "file_path::" + file_path);

            try {

                runAction(() -> {
                    Intent cropIntent = new Intent(getActivity(), CropActivity.class);
                    // The path is copied into a final local before the lambda, so a later change
                    // to pickedFile does not affect this launch.
                    cropIntent.putExtra("image_uri", file_path);
                    startActivityForResult(cropIntent, 393);
                }, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Without permissions it asks for them and stops. With them, it uses the gallery screen only
     * when stored meta_data exists, the network is available and the data lists at least one
     * gallery category. Otherwise it uses the system picker.
     */
    public void openShayariGallery() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodePickerPermission);
        } else {
            // An empty meta_data string skips parsing entirely and goes to the picker.
            if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0 &&
                    AppUtils.isNetworkAvailable(getActivity())) {

                String metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");

                Logger.logDebug(tag, "meta_data:" + metaDataJson);

                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                // Malformed JSON makes Gson throw here. The exception propagates to the caller's
                // catch, and no picker opens.
                MetaDataCategory metaData = new Gson().fromJson(metaDataJson, type);

                // Only a non-empty category list leads to the gallery screen. A null result or an
                // empty list falls back to the picker.
                if (metaData != null &&
                        metaData.shayari_gallery_categoryDatas != null &&
                        !metaData.shayari_gallery_categoryDatas.isEmpty()) {

                    runAction(() -> {
                        Intent galleryIntent = new Intent(getActivity(), ShayariGalleryActivity.class);

                        // Only non-empty paths are passed, and the gallery returns its choice as
                        // request 315.
                        if (imagePath != null && imagePath.length() != 0) {
                            galleryIntent.putExtra("image_path", imagePath);
                        }

                        if (cropPath != null && cropPath.length() != 0) {
                            galleryIntent.putExtra("crop_path", cropPath);
                        }

                        startActivityForResult(galleryIntent, 315);
                    }, 2);

                } else {
                    openImagePicker();
                }
            } else {
                openImagePicker();
            }
        }
    }

    /**
     * Stickers and tattoos take the same route through addStickerFromPath and become LayerViews.
     */
    public void selectSticker(String sticker_path) {
        runAction(() -> {
            Logger.logDebug(tag, "sticker_path::" + sticker_path);
            addStickerFromPath(sticker_path);
        }, 2);
    }

    public void selectTattoo(String tattoos_path) {
        runAction(() -> {
            Logger.logDebug(tag, "tattoos_path::" + tattoos_path);
            addStickerFromPath(tattoos_path);
        }, 2);
    }

    /**
     * The texture goes to the selection current at the moment the load finishes.
     */
    public void selectTexture(String image_path) {
        runAction(() -> {
            Logger.logDebug(tag, "texture_path::" + image_path);
            applyTexture(image_path);
        }, 2);
    }

    /**
     * Closes every edit panel and drops the selection. currentView is always null afterwards. A
     * FontView or LayerView whose panel was open is also marked GONE through setViewVisibility,
     * which refreshEditPanels reads on its next selection.
     */
    public void deselectView() {

        if (currentView != null) {
            if (currentView instanceof FontView) {

                FontView currentTextView = (FontView) currentView;
                // The GONE mark and the icon change happen only when the panel was open, so
                // deselecting twice does not alter the view's stored state again.
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    currentTextView.setViewVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.setVisibility(View.GONE);
                }

            } else if (currentView instanceof LayerView) {
                LayerView currentLayerView = (LayerView) currentView;
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);

                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    currentLayerView.setViewVisibility(View.GONE);
                }

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.setVisibility(View.GONE);
                }
            } else {

                // The SnapTextView ends up here. Its panels close, but its stored visibility is
                // left as it was.
                stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.setVisibility(View.GONE);
                }
            }
        } else {

            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);

            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }

            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }

            if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                stickerEditLayout.setVisibility(View.GONE);
            }
        }

        // Cleared on every path, including the unknown-type branch, so callers can rely on nothing
        // being selected after this call.
        currentView = null;
    }
}
