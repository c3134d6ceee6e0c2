/*
 * Load callback for the crop screen: on success it hides the crop activity's progress indicator,
 * and on error it hides it and toasts the load-failure message.
 */
package com.hd.fashion;

import com.hd.fashion.loader.LoadCallback;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

class CropCallback implements LoadCallback {

    final CropActivity cropActivity;

    CropCallback(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public void onSuccess() {
        cropActivity.showProgress(false);
    }

    @Override
    public void onError(Throwable e) {
        cropActivity.showProgress( false);
        cropActivity.toastHelper.showMessage( cropActivity.getActivity(),
                cropActivity.getString( R.string.msg_fail_to_load_image ) );
    }
}
