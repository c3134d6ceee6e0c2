/*
 * Shows one saved image whose path comes from the fragment arguments, with buttons to delete it or
 * share it. onCreate reads the "image_path" argument. onCreateView builds the screen, fetches the
 * shared ImageLoader, wires the buttons and starts loading the file when it exists. The loader
 * callbacks show a progress dialog while loading and put the finished bitmap into the preview.
 * Deleting goes through a confirmation dialog and then leaves the screen, and sharing is handed to
 * the hosting MyAlbumActivity.
 */
package com.hd.fashion.album;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hd.fashion.MyAlbumActivity;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.hd.fashion.imageloader.CacheUtils;
import com.hd.fashion.imageloader.GalleryHelper;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.FailReason;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;

public class MyAlbumDetailsFragment extends Fragment
{
	private String tag = MyAlbumDetailsFragment.class.getSimpleName ();
	/**
	 * Set in onCreate from the arguments, and left null when the "image_path" argument is missing.
	 */
	private String imagePath = null;
	private ImageView previewImage;
	private ImageLoader imageLoader;
	private AlertDialog deleteDialog;
	private DialogHelper messageHelper = new DialogHelper();

	private Dialog progressDialog;
	/**
	 * The progress dialog is built once, on the first request to show it, and is reused after
	 * that. It cannot be cancelled, so the user cannot dismiss it while an image is loading. Any
	 * exception is logged and swallowed, so the loader callbacks that call this method never
	 * throw.
	 */
	private void setLoadingVisible(boolean status){
		try {
			if (status) {
				if (progressDialog == null) {
					progressDialog = new Dialog(getActivity());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);

					Window window = progressDialog.getWindow();
					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						TextView textView = window.findViewById(R.id.txt_message);
						textView.setText(getString(R.string.loading));

						ProgressBar progressBar = window.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				// This check stops show() from being called again on a dialog that is already
				// visible when loading starts twice.
				if (!progressDialog.isShowing())
					progressDialog.show();
			} else {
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
	 * A null bitmap is ignored, so the preview keeps whatever it showed before.
	 */
	private void showBitmap(Bitmap image)
	{
		if (image != null) {
			previewImage.setImageBitmap(image);
		}
	}

	private void loadImage(String imagePath)
	{
		Logger.logDebug (tag, "image_path:" + imagePath);
		// The entry for this URI is removed from both the memory cache and the disk cache before
		// loading. That way the loader decodes the file again rather than returning an older
		// cached bitmap stored under the same path.
		CacheUtils.removeFromCache (imagePath, imageLoader.getMemoryCache ());
		GalleryHelper.removeFromCache (imagePath, imageLoader.getDiskCache ());

		// onLoadingStarted shows the progress dialog, and each of the three end callbacks (failed,
		// complete, cancelled) hides it. Only a completed load updates the preview.
		imageLoader.loadImage (imagePath, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted (String imageUri, View view)
			{
				Logger.logDebug (tag, "onLoadingStarted");
				setLoadingVisible(true);
			}

			@Override
			public void onLoadingFailed (String imageUri, View view, FailReason failReason)
			{
				Logger.logDebug (tag, "onLoadingFailed");
				setLoadingVisible(false);
			}

			@Override
			public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage)
			{
				Logger.logDebug (tag, "Image Loaded");
				setLoadingVisible(false);
				showBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled (String imageUri, View view)
			{
				Logger.logDebug (tag, "onLoadingCancelled");
				setLoadingVisible(false);
			}
		});
	}

	public static String getFragmentName ()
	{
		return "MyAlbumDetailsFragment";
	}

	private void confirmDelete(final String img_path)
	{
		try {
			// Any earlier confirmation dialog is closed first, so deleteDialog only ever holds the
			// dialog on screen now.
			dismissDeleteDialog ();
			AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
			builder.setTitle (R.string.title_image_delete);
			builder.setMessage (R.string.msg_image_delete);
			builder.setCancelable (true);
			builder.setPositiveButton (R.string.btn_del, (dialog, which) -> {

				try {
					if (dialog != null)
						dialog.dismiss ();
					// If the file has already gone, nothing is deleted and the screen stays open.
					if (AppUtils.isFileExists (img_path)) {
						File file = new File (img_path);
						AppUtils.deleteFile (getActivity(), file);
						// After the file is deleted, a back press closes this screen, because the
						// image it shows no longer exists.
						getActivity().onBackPressed ();
					}
				} catch (Exception e) {
					Logger.logException (e);
				}
			});
			builder.setNegativeButton (R.string.btn_cancel, (dialog, which) -> {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			deleteDialog = builder.create ();
			deleteDialog.show();
			// The button colours are set after show(), because AlertDialog.getButton returns null
			// until the dialog has been created.
			deleteDialog.getButton (AlertDialog.BUTTON_POSITIVE).setTextColor (ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
			deleteDialog.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor (ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.logException (e);
		}
	}

	private void dismissDeleteDialog()
	{
		try {
			if (deleteDialog != null) {
				if (deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
				deleteDialog.cancel();
				// Clearing the reference turns later calls into no-ops until a new dialog is
				// built.
				deleteDialog = null;
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void initImageLoader ()
	{
		try
		{
			// If getInstance throws, imageLoader stays null. The later loadImage call then fails
			// inside the try block in onCreateView, where it is logged.
			imageLoader = ImageLoader.getInstance ();
		}
		catch (Exception e)
		{
			Logger.logException (e);
		}
	}


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		if (getArguments () != null && getArguments ().containsKey ("image_path")) {
			imagePath = getArguments ().getString ("image_path");
			Logger.logDebug (tag, "image_path::" + imagePath);
		}
		else {
			// Without an "image_path" argument the fragment backs out at once.
			getActivity ().onBackPressed ();
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState)
	{
		View rootView = inflater.inflate (R.layout.fragment_my_album_details,
										  container, false);

		initImageLoader ();

		previewImage = rootView.findViewById (R.id.shareImageView);
		LinearLayout lay_delete = rootView.findViewById (R.id.lay_share_delete);
		// Deletion works on the path read in onCreate.
		lay_delete.setOnClickListener (view -> confirmDelete(imagePath));

		LinearLayout lay_share_facebook = rootView.findViewById (R.id.lay_share_facebook);
		lay_share_facebook.setOnClickListener (view -> {
			// Each of the three app-specific share buttons first checks that its package is
			// installed and shows a message if it is not. It shares only when the host activity is
			// a MyAlbumActivity.
			if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana"))
			{
				if (getActivity() instanceof MyAlbumActivity)
				{
					((MyAlbumActivity) getActivity()).shareImage(getActivity(), imagePath, "com.facebook.katana");
				}
			}
			else{
				messageHelper.showMessage(getActivity(), getString (R.string.msg_install_application_first));
			}
		});

		LinearLayout lay_share_whatup = rootView.findViewById (R.id.lay_share_whatup);
		lay_share_whatup.setOnClickListener (view -> {
			if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp"))
			{
				if (getActivity() instanceof MyAlbumActivity)
				{
					((MyAlbumActivity) getActivity()).shareImage(getActivity(), imagePath, "com.whatsapp");
				}
			}
			else{
				messageHelper.showMessage(getActivity(), getString (R.string.msg_install_application_first));
			}
		});
		LinearLayout lay_share_instagram = rootView.findViewById (R.id.lay_share_instagram);
		lay_share_instagram.setOnClickListener (view -> {
			if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android"))
			{
				if (getActivity() instanceof MyAlbumActivity)
				{
					((MyAlbumActivity) getActivity()).shareImage(getActivity(), imagePath, "com.instagram.android");
				}
			}
			else{
				messageHelper.showMessage(getActivity(), getString (R.string.msg_install_application_first));
			}
		});
		LinearLayout lay_share_other = rootView.findViewById (R.id.lay_share_other);
		// This button skips the install check and passes an empty package name.
		lay_share_other.setOnClickListener (view -> {
			if (getActivity() instanceof MyAlbumActivity)
			{
				((MyAlbumActivity)getActivity()).shareImage(getActivity(), imagePath, "");
			}
		});

		try
		{
			// If imagePath is null, new File throws. The exception is caught below, so nothing is
			// loaded.
			File fileImage = new File (imagePath);
			if (fileImage.exists ())
			{
				loadImage("file:///" + fileImage.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			Logger.logException (e);
		}

		return rootView;
	}
}
