/*
 * Shows one image full size with zoom and lets the user favourite it, download or delete a local
 * copy, share it to other apps, or hand an edit URL back to the activity, stepping through a list
 * copied from the application. onCreate reads an optional JSON ImageData and a position from the
 * arguments; onCreateView wires the views, registers a receiver, copies the list, and then
 * showCurrentImage picks the item, refreshes both icons and loads the image. An image not yet on
 * disk is serialized as an ImageDataQueue and passed to the activity, and the UPDATE_IMAGE_PATH
 * broadcast later carries the result back so handleDownloadedImage can finish the requested share.
 * Every icon refresh also passes the current position and item to the MyIdeasListFragment found by
 * tag, and onDestroyView unregisters the receiver, clears the image view and closes any open
 * dialog.
 */
package com.hd.fashion.myideas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.objects.ImageData;
import com.android.objects.ImageDataQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyApplication;
import com.hd.fashion.MyIdeasActivity;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.imageloader.CacheUtils;
import com.hd.fashion.imageloader.FailReason;
import com.hd.fashion.imageloader.GalleryHelper;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.hd.fashion.zoom.ZoomImageHelper;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsFragment extends Fragment{
	private String TAG = ImageDetailsFragment.class.getSimpleName();
	private DialogHelper messageHelper = new DialogHelper();
	private ZoomImageHelper zoomHelper;
	private AlertDialog alertDialog;
	/**
	 * Refilled from the application in loadIdeasList; the arrows and showCurrentImage index into
	 * it with imagePosition.
	 */
	private ArrayList<ImageData> ideasList = new ArrayList<>();
	/**
	 * Index into ideasList, also handed to the list fragment on each icon refresh and stored in
	 * each download queue entry.
	 */
	private int imagePosition;
	/**
	 * Current item, taken from the arguments or from ideasList; while it is null every click is
	 * ignored and the icons are not changed.
	 */
	private ImageData imageData;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so its lifetime follows the
	 * fragment's view.
	 */
	private UpdateImagePathReceiver pathReceiver;
	private ImageView favouriteView, downloadView;
	private ProgressBar progressBar;

	private FavouriteStore favouriteStore;
	private ImageLoader imageLoader;
	private ImageView fullPhotoView;
	
	/**
	 * Resets the view and asks the loader to cancel any display task it still holds for it; each
	 * step is inside one try, so an exception stops the rest and is only logged.
	 */
	private void clearFullPhoto() {
	    try
	    {
	        fullPhotoView.invalidate();
	        fullPhotoView.setImageResource(0);
	        fullPhotoView.setTag(null);
	        imageLoader.cancelDisplayTask(fullPhotoView);
	    }
	    catch (Exception ex) {  Logger.logException(ex); }
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no item from the arguments and no list entry at imagePosition, imageData stays
			// null and no button does anything.
			if(imageData == null) return;
			switch (view.getId()) {
			case R.id.img_download:
				// The download button toggles: a file already on disk offers deletion, otherwise
				// type 0 goes through shareImage, which queues a download because the image is not
				// on disk.
				if(AppUtils.isImageDownloaded(getActivity(), imageData))
					showDeleteDialog(imageData);
				else shareImage(imageData, 0);
				break;
			case R.id.img_set_image_as:
				shareImage(imageData, 1);
				break;
			case R.id.img_share:
				shareImage(imageData, 2);
				break;
			case R.id.img_favourite:
				// The flag on the object and the store are changed together; updateFavouriteIcon
				// then reads the store again, not the flag.
				if(favouriteStore.isFavourite(imageData)) {
					imageData.is_favourite = false;
					favouriteStore.removeFavourite(imageData);
				} else {
					imageData.is_favourite = true;
					favouriteStore.addFavourite(imageData);
				}
				updateFavouriteIcon();
				break;
			case R.id.img_edit_image:
				if(getActivity() instanceof MyIdeasActivity) {
					((MyIdeasActivity) getActivity()).finishWithImagePath(ApiRequests.getEditImageUrl(imageData));
				}
				break;
			// The right arrow moves to a lower index and the left arrow to a higher one; with 5
			// items, right does nothing at 0 and left does nothing at 4, so imagePosition stays
			// within 0 to 4.
			case R.id.img_right_arrow:
				if (imagePosition > 0) {
					imagePosition--;
					showCurrentImage();
				}
				break;
			case R.id.img_left_arrow:
				if (ideasList.size() != 0) {
					if (imagePosition < ideasList.size() - 1) {
						imagePosition++;
						showCurrentImage();
					}
				}
				break;
			case R.id.img_share_what_app:
				// Sharing to a named package is offered only when that package is installed;
				// otherwise the user gets a message and nothing is queued.
				if(AppUtils.isAppInstalled(getActivity(), "com.whatsapp"))
					shareImage(imageData, 3);
				else messageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
				break;
			case R.id.img_share_instagram:
				if(AppUtils.isAppInstalled(getActivity(), "com.instagram.android"))
					shareImage(imageData, 4);
				else messageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
				break;
			default:
				break;
			}
		}
	};
	
	private void showDeleteDialog(final ImageData data) {
		try {
			// Closing the previous dialog first keeps alertDialog pointing at the only dialog this
			// fragment has open.
			dismissDeleteDialog();

			final Context context = getActivity();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(R.string.title_image_delete);
			alertDialogBuilder.setMessage(R.string.msg_image_delete);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
				try {
					if (dialog != null)
						dialog.dismiss();

					// Download state is checked again when the user confirms rather than relying
					// on the check made when the dialog opened.
					if (AppUtils.isImageDownloaded(getActivity(), data)) {
						String path = AppUtils.getImagePath(getActivity(), data);
						if (path != null && path.length() > 0) {
							File file = new File(path);
							AppUtils.deleteFile(getActivity(), file);
							// Cache removal has its own try so a failure there still lets
							// updateDownloadIcon switch the icon back to download.
							try {
								GalleryHelper.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
								CacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						updateDownloadIcon();
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			});

			alertDialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			});

			alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			// AlertDialog buttons exist only after show(), which is why the colours are set after
			// it.
			Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

			Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	/**
	 * Does nothing when no dialog is held; otherwise dismisses it, cancels it and drops the
	 * reference.
	 */
	private void dismissDeleteDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) alertDialog.dismiss();			
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	private void showCurrentImage() {
		Logger.logDebug(TAG, "ideasListData.size():" + ideasList.size());
		Logger.logDebug(TAG, "image_position:" + (imagePosition));

		// If imagePosition is outside the list, imageData keeps its earlier value; with an empty
		// list and an item from the arguments, that item is still shown.
		if (ideasList.size() > imagePosition) {
			imageData = ideasList.get(imagePosition);
		}

		updateDownloadIcon();
		updateFavouriteIcon();
		loadFullImage();
	}
	
	/**
	 * The application context must be a MyApplication; if the cast fails the list is left as it
	 * was and the error is only logged.
	 */
	private void loadIdeasList(Context context) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			ideasList.clear();
			ideasList.addAll(application.getImageList());
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	/**
	 * The icon reflects whether the file exists on disk; the list fragment is notified even when
	 * imageData is null.
	 */
	private void updateDownloadIcon() {
		if (imageData != null) {
			if(!AppUtils.isImageDownloaded(getActivity(), imageData)) {
				downloadView.setImageResource(R.drawable.icon_ideas_download);
			} else {
				downloadView.setImageResource(R.drawable.icon_ideas_delete_image);
			}
		}
		
		if(getActivity() instanceof MyIdeasActivity) {
			MyIdeasListFragment fragment = (MyIdeasListFragment) ((MyIdeasActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(MyIdeasListFragment.getFragmentTag());
			if(fragment != null) 
				fragment.updateImageAt(imagePosition, imageData);
		}
	}

	private void updateFavouriteIcon() {
		// The icon follows the store, not imageData.is_favourite, so both stay consistent only if
		// every change goes through the store.
		if(this.imageData != null && favouriteStore.isFavourite(imageData))
			favouriteView.setImageResource(R.drawable.icon_ideas_favourites_active_header);
		else
			favouriteView.setImageResource(R.drawable.icon_ideas_favourites_header);
		if(getActivity() instanceof MyIdeasActivity) {
			MyIdeasListFragment fragment = (MyIdeasListFragment) ((MyIdeasActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(MyIdeasListFragment.getFragmentTag());
			if(fragment != null) fragment.refreshFavouriteAt(imagePosition, imageData);
		}
	}
	
	private void initImageLoader () {
        try {
        	this.imageLoader = ImageLoader.getInstance();
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	private void loadFullImage() {
		// Clearing first keeps the previous image from showing while the next loads; when there is
		// no item the view is simply left empty.
		fullPhotoView.setImageResource(0);
        fullPhotoView.setImageBitmap(null);
		if(this.imageData != null) {
			imageLoader.displayImage(ApiRequests.getFullImageUrl(imageData), fullPhotoView, new ImageLoadingListener () {
		        @Override
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        	// On completion the zoom is reset and then updated so each new image starts
		        	// unzoomed and fitted; the progress bar is hidden on complete, fail and cancel
		        	// alike.
		        	try {
		        		setProgressVisible(false);
		        		zoomHelper.resetZoom();
			        	zoomHelper.updateZoom();			        		
		        	} catch (Exception ex) {
		        		Logger.logException(ex);
					}
		        }
		        
		        @Override
		        public void onLoadingStarted(String imageUri, View view) {
		            setProgressVisible(true);
		        }

		        @Override
		        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		        	try {
		        		setProgressVisible(false);
			            messageHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
					} catch (Exception ex) {
						Logger.logException(ex);
					}
		        }
		        
		        @Override
		        public void onLoadingCancelled(String imageUri, View view) {
		        	try {
		        		setProgressVisible(false);
		        	} catch (Exception ex) {
		        		Logger.logException(ex);
					}
		        }
		        
		    });
		}
	}

	// intent_type: 0 download, 1 set as wallpaper, 2 share, 3 WhatsApp, 4 Instagram, 5 Facebook
	private void shareImage(ImageData photo, int intent_type) {
		// The network check comes first, so while offline even an image already on disk cannot be
		// shared.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			messageHelper.showAlert(getActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		// For a file on disk, type 0 matches no branch and nothing happens; the click handler
		// sends that case to the delete dialog instead.
		if(AppUtils.isImageDownloaded(getActivity(), photo)) {
			String path = AppUtils.getImagePath(getActivity(), photo);
			if (path != null && path.length() > 0) {
				if (getActivity() instanceof MyIdeasActivity) {
					MyIdeasActivity activity = (MyIdeasActivity) getActivity();
					if (intent_type == 1) {
						activity.shareImage(getActivity(), path, "set_wallpaper");
					} else if (intent_type == 2) {
						activity.shareImage(getActivity(), path, "");
					} else if (intent_type == 3) {
						activity.shareImage(getActivity(), path, "com.whatsapp");
					} else if (intent_type == 4) {
						activity.shareImage(getActivity(), path, "com.instagram.android");
					} else if (intent_type == 5) {
						activity.shareImage(getActivity(), path, "com.facebook.katana");
					}
				}
			}
		} else {
			// A missing file is packed with its position and share type; it is handed to the
			// activity only when getImageFolderPath returns a non-empty path, and any exception is
			// logged without a message to the user.
			ImageDataQueue photoData = new ImageDataQueue();
	    	photoData.photo = photo;
	    	photoData.position = imagePosition;
	    	photoData.share_type = intent_type;
	    	
	    	try {
				String path = AppUtils.getImageFolderPath(getActivity(), true);
				if (path != null && path.length() != 0) {
					sendQueueToActivity(photoData);
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}
	
	private void setProgressVisible(boolean flag) {
		if(flag) progressBar.setVisibility(View.VISIBLE);
		else progressBar.setVisibility(View.GONE);
	}
	
    /**
     * Registered on the activity as not exported, so only broadcasts sent from this app reach it;
     * unregisterPathReceiver must use the same activity.
     */
    private void registerPathReceiver() {
    	try {
    		pathReceiver = new UpdateImagePathReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("UPDATE_IMAGE_PATH");
            ContextCompat.registerReceiver(getActivity(), pathReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	} catch (Exception ex) {
    		ex.printStackTrace();
		}
    }
    
    /**
	 * Receives the UPDATE_IMAGE_PATH broadcast carrying the path of a saved image.
	 */
	private class UpdateImagePathReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			// The action is matched without regard to case, and both extras must be present or the
			// broadcast is dropped.
			if (null == intent || null == intent.getAction()) return;
            if (intent.getAction().equalsIgnoreCase("UPDATE_IMAGE_PATH")) {
            	final Bundle extras = intent.getExtras();
            	if (null == extras || !extras.containsKey("image_path") || !extras.containsKey("image_data")) return;
            	
            	final String imagePath = extras.getString("image_path");
            	// This local holds the JSON of an ImageDataQueue, not an ImageData.
            	final String queueJson = extras.getString("image_data");
            	// The payload is parsed as the same ImageDataQueue type that sendQueueToActivity
            	// serializes, so its share_type and photo come back with it.
            	final ImageDataQueue image = new Gson().fromJson(queueJson, ImageDataQueue.class);
            	
            	// An empty or missing path is reported as a failed save; the queue entry parsed
            	// above is then not used.
            	if(imagePath == null || imagePath.length() == 0) {
            		messageHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
            		return;
            	}
    			Logger.logDebug(TAG, "Wallpaper has been download successfully.");
    			File file = new File(imagePath);
    			// A reported path with no file behind it is passed to deleteFile and reported
    			// as not found.
    			if(file.exists()) {
    				handleDownloadedImage(image);
    			} else {
    				AppUtils.deleteFile(getActivity(), file);
    				messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
    			}
            }
        }
	}
	
	/**
	 * The path is computed again from the queued photo rather than taken from the broadcast; when
	 * it is empty nothing is scanned, shared or refreshed.
	 */
	private void handleDownloadedImage(ImageDataQueue image) {
		final String path = AppUtils.getImagePath(getActivity(), image.photo);
		if (path == null || path.length() <= 0) return;

		Logger.logDebug("sdcardPath", path);
		
		final File file = new File(path);
		// The saved file is scanned so it shows up in media listings before it is shared.
		AppUtils.scanMedia(getActivity(), file);
		
		if (getActivity() instanceof MyIdeasActivity) {
			MyIdeasActivity activity = (MyIdeasActivity) getActivity();
			// The queued share type picks the target: 1 wallpaper, 2 any app, 3 to 5 a named
			// package, and 0 (a plain download) ends in the success message.
			if (image.share_type == 1) {
				activity.shareImage(getActivity(), path, "set_wallpaper");
			} else if (image.share_type == 2) {
				activity.shareImage(getActivity(), path, "");
			} else if (image.share_type == 3) {
				activity.shareImage(getActivity(), path, "com.whatsapp");
			} else if (image.share_type == 4) {
				activity.shareImage(getActivity(), path, "com.instagram.android");
			} else if (image.share_type == 5) {
				activity.shareImage(getActivity(), path, "com.facebook.katana");
			} else {
				messageHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
			}
		}
		
		// Runs even when the host is not MyIdeasActivity, so the icon switches to delete once the
		// file exists.
		updateDownloadIcon();
	}

    private void unregisterPathReceiver() {
    	try {
    		getActivity().unregisterReceiver(pathReceiver);
    	} catch (Exception ex) {
    		ex.printStackTrace();
		}
    }
    
    /**
     * The queue entry is sent as JSON; a host of any other activity type gets nothing and the
     * download never starts.
     */
    private void sendQueueToActivity(ImageDataQueue photoData) {
    	if(getActivity() instanceof MyIdeasActivity) {
    		MyIdeasActivity activity = (MyIdeasActivity) getActivity();
    		String picture_data = new Gson().toJson(photoData, new TypeToken<ImageDataQueue>(){}.getType());
    		Logger.logDebug(TAG, "picture_data:" + picture_data);
    		activity.openDownloadWallpaper(picture_data);
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An image in the arguments selects single-image mode, which onCreateView uses to hide the
		// edit and arrow controls.
		if (getArguments() != null) {
			if (getArguments().containsKey("image_data")) {
				final String image = getArguments().getString("image_data");
				this.imageData = new Gson().fromJson(image, ImageData.class);
			}

			if (getArguments().containsKey("image_position")) {
				imagePosition = getArguments().getInt("image_position", 0);
				Logger.logDebug(TAG, "image_position::" + imagePosition);
			}
		}

		// The stored flag makes the screen name be set only on the first creation ever, not on
		// each visit.
		if (!AppUtils.getBoolean(getActivity(), "mobile_level_achieved", false)) {
			AppUtils.putBoolean(getActivity(), "mobile_level_achieved", true);
			if (getActivity() instanceof MyIdeasActivity) {
				((MyIdeasActivity) getActivity()).setScreenName("Image Details");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_ideas_details, container, false);
		// The store and the loader are created before showCurrentImage runs at the end, because it
		// reads both.
		favouriteStore = new FavouriteStore(getActivity());
		initImageLoader();
		registerPathReceiver();
        
		fullPhotoView = rootView.findViewById(R.id.imgFullPhoto);
		zoomHelper = new ZoomImageHelper(fullPhotoView);
		zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
		this.progressBar = rootView.findViewById(R.id.progressBarView);
		this.progressBar.setVisibility(View.GONE);
		this.downloadView = rootView.findViewById(R.id.img_download);
		this.downloadView.setOnClickListener(clickListener);
		this.favouriteView = rootView.findViewById(R.id.img_favourite);
		this.favouriteView.setOnClickListener(clickListener);
		
		// This variable is reused; its last value is the edit button, which is the one hidden or
		// shown below.
		ImageView imgEdit = rootView.findViewById(R.id.img_share);
		imgEdit.setOnClickListener(clickListener);

		imgEdit = rootView.findViewById(R.id.img_share_what_app);
		imgEdit.setOnClickListener(clickListener);

		imgEdit = rootView.findViewById(R.id.img_share_instagram);
		imgEdit.setOnClickListener(clickListener);

		imgEdit = rootView.findViewById(R.id.img_edit_image);
		imgEdit.setOnClickListener(clickListener);

		ImageView imgSetAs = rootView.findViewById(R.id.img_set_image_as);
		imgSetAs.setOnClickListener(clickListener);

		ImageView imgRArrow = rootView.findViewById(R.id.img_right_arrow);
		imgRArrow.setOnClickListener(clickListener);

		ImageView imgLArrow = rootView.findViewById(R.id.img_left_arrow);
		imgLArrow.setOnClickListener(clickListener);	
		
		// In single-image mode the list is still loaded, and if imagePosition falls inside it
		// showCurrentImage replaces the argument item with the list entry at that index.
		if(this.imageData != null) {
			imgEdit.setVisibility(View.GONE);
			rootView.findViewById(R.id.sep_edit_image).setVisibility(View.GONE);
			rootView.findViewById(R.id.frm_edit_image).setVisibility(View.GONE);
			
			imgRArrow.setVisibility(View.GONE);
			rootView.findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
			rootView.findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
			
			imgLArrow.setVisibility(View.GONE);
			rootView.findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
			rootView.findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
		} else {
			imgEdit.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.sep_edit_image).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);
			
			imgRArrow.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.sep_right_arrow).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);
			
			imgLArrow.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.sep_left_arrow).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
		}
		loadIdeasList(getActivity());
		showCurrentImage();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
        // Each cleanup step has its own try so a failure in one does not skip the others or
        // super.onDestroyView(); an open delete dialog is closed too.
        try {
			unregisterPathReceiver();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        try {
        	clearFullPhoto();
        } catch (Exception e) {
			e.printStackTrace();
		}
        // The dialog is closed here so it does not outlive the view whose icon its delete action
        // updates.
        dismissDeleteDialog();
        super.onDestroyView();
	}
	
	public static String getFragmentTag() {
		return "MyIdeasDetailsFragment";
	}
}
