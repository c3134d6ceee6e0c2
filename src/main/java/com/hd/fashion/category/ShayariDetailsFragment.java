/*
 * Shows one shayari, either passed in as a JSON argument or picked by index from the application's
 * shared list, with arrows that step through that list. onCreate parses the arguments, and
 * onCreateView loads the list and then renders the current item. Share, edit and favourite actions
 * go to the host MyShayariActivity or to FavouriteStore. Every render also writes the current item
 * back into the list fragment at the same index. shayariData and statusPosition are the state
 * shared between the click handler and the display helpers.
 */
package com.hd.fashion.category;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.objects.ShayariData;
import com.google.gson.Gson;
import com.hd.fashion.MyApplication;
import com.hd.fashion.MyShayariActivity;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.dialog.DialogHelper;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;
import java.util.Objects;

public class ShayariDetailsFragment extends Fragment {
    private String tag = ShayariDetailsFragment.class.getSimpleName();
    public static String fragmentName(){
        return "MyShayariDetailsFragment";
    }
    private FavouriteStore favouriteStore;
    private DialogHelper toastHelper = new DialogHelper();

    private ShayariData shayariData;
    /**
     * Copy of the application-wide list refilled by loadShayariList; its indexes are the ones
     * statusPosition and the list fragment's replaceItem use.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();
    /**
     * Taken from the status_position argument, 0 when absent, and changed afterwards only by the
     * two arrow buttons.
     */
    private int statusPosition;
    private TextView shayariText;
    private ImageView favouriteIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When present, this argument fixes the item for the fragment's lifetime, since
        // showCurrentShayari checks the same key before replacing shayariData.
        if (getArguments() != null && getArguments().containsKey("shayari_data")){
            String shayariStr = getArguments().getString("shayari_data");
            Gson jsonHelper = new Gson();
            shayariData = jsonHelper.fromJson(shayariStr, ShayariData.class);
        }
        if (getArguments() != null && getArguments().containsKey("status_position")){
            statusPosition = getArguments().getInt("status_position", 0);
            Logger.logDebug(tag, "status_position::" + statusPosition);
        }
        // The flag is stored through AppUtils, so the screen name is set only the first time any
        // instance is created; later instances skip this block.
        if (!AppUtils.getBoolean(Objects.requireNonNull(getActivity()), "mobile_level_achieved", false)){
            AppUtils.putBoolean(Objects.requireNonNull(getActivity()), "mobile_level_achieved", true);
            if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                ((MyShayariActivity) Objects.requireNonNull(getActivity())).setScreenName("Shayari Details");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shayari_details, container, false);

        // Must exist before loadShayariList and showCurrentShayari run, because
        // refreshFavouriteIcon queries it.
        favouriteStore = new FavouriteStore(Objects.requireNonNull(getActivity()));

        shayariText = view.findViewById(R.id.txt_shayari);
        shayariText.setTypeface(AppUtils.getTypeface(Objects.requireNonNull(getActivity())));

        ImageView shareWhatsupImage = view.findViewById(R.id.img_share_whatup);
        shareWhatsupImage.setOnClickListener(clickListener);

        ImageView shareInstagramImage = view.findViewById(R.id.img_share_instagram);
        shareInstagramImage.setOnClickListener(clickListener);

        ImageView imgShare = view.findViewById(R.id.img_share);
        imgShare.setOnClickListener(clickListener);

        ImageView editShayariImage = view.findViewById(R.id.img_edit_shayari);
        editShayariImage.setOnClickListener(clickListener);

        ImageView imgClipboardCopy = view.findViewById(R.id.img_copy_to_clipboard);
        imgClipboardCopy.setOnClickListener(clickListener);

        favouriteIcon = view.findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(clickListener);

        ImageView imgRightArrow = view.findViewById(R.id.img_right_arrow);
        imgRightArrow.setOnClickListener(clickListener);

        ImageView imgLeftArrow = view.findViewById(R.id.img_left_arrow);
        imgLeftArrow.setOnClickListener(clickListener);

        // Visibility depends only on whether the argument was given.
        if (shayariData != null) {
            // A passed-in item is shown on its own, so the edit button and both arrows are hidden
            // together with their separators and frames.
            editShayariImage.setVisibility(View.GONE);
            view.findViewById(R.id.sep_edit_image).setVisibility(View.GONE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.GONE);
            imgRightArrow.setVisibility(View.GONE);
            view.findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
            imgLeftArrow.setVisibility(View.GONE);
            view.findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
        } else {
            // Without an argument, the item comes from the list, so navigation and editing are
            // offered.
            editShayariImage.setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep_edit_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);
            imgRightArrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep_right_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);
            imgLeftArrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep_left_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
        }

        // The list must be filled first; otherwise showCurrentShayari sees an empty list and
        // leaves shayariData null.
        loadShayariList(Objects.requireNonNull(getActivity()));
        showCurrentShayari();
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button does nothing until an item is shown; for example, with no argument and
            // an empty list, shayariData stays null and all clicks return here.
            if (shayariData == null){
                return;
            }
            switch (v.getId()) {
                case R.id.img_share_whatup:
                    // Sharing happens only when the host is MyShayariActivity; with another host
                    // the click does nothing, and only a missing app produces a message.
                    if (AppUtils.isAppInstalled(Objects.requireNonNull(getActivity()), "com.whatsapp")) {
                        if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                            ((MyShayariActivity) Objects.requireNonNull(getActivity())).shareShayari(Objects.requireNonNull(getActivity()),
                                    shayariText.getText().toString(), "com.whatsapp");
                        }
                    } else {
                        toastHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_instagram:
                    if (AppUtils.isAppInstalled(Objects.requireNonNull(getActivity()), "com.instagram.android")) {
                        if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                            ((MyShayariActivity) Objects.requireNonNull(getActivity())).shareShayari(Objects.requireNonNull(getActivity()),
                                    shayariText.getText().toString(), "com.instagram.android");
                        }
                    } else {
                        toastHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_facebook:
                    if (AppUtils.isAppInstalled(Objects.requireNonNull(getActivity()), "com.facebook.katana")) {
                        if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                            ((MyShayariActivity) Objects.requireNonNull(getActivity())).shareShayari(Objects.requireNonNull(getActivity()),
                                    shayariText.getText().toString(), "com.facebook.katana");
                        }
                    } else {
                        toastHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_install_application_first));
                    }
                    break;
                // Generic share passes an empty package name instead of a specific app, so no
                // install check is made.
                case R.id.img_share:
                    if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                        ((MyShayariActivity) Objects.requireNonNull(getActivity())).shareShayari(Objects.requireNonNull(getActivity()),
                                shayariText.getText().toString(), "");
                    }
                    break;
                case R.id.img_copy_to_clipboard:
                    // Any failure, for example a missing clipboard service, is only logged, and
                    // the confirmation toast is not shown.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity())
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(R.string.message),
                                shayariText.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(Objects.requireNonNull(getActivity()), getString(R.string.msg_caption_copied),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){
                        Logger.logException(ex);
                    }
                    break;
                // The right arrow moves toward index 0; for example, position 3 becomes 2, while
                // position 0 stays and nothing is redrawn.
                case R.id.img_right_arrow:
                    if (statusPosition > 0){
                        statusPosition--;
                        showCurrentShayari();
                    }
                    break;
                case R.id.img_left_arrow:
                    // The left arrow moves toward the end of the list; with 5 items, position 3
                    // becomes 4, while position 4 stays because 4 < 4 fails.
                    if (shayariList.size() != 0 && statusPosition < shayariList.size() - 1){
                        statusPosition++;
                        showCurrentShayari();
                    }
                    break;
                case R.id.img_favourite:
                    // The item's is_favourite field is kept in step with the store, and
                    // refreshFavouriteIcon then pushes the updated object into the list fragment.
                    if (favouriteStore.isFavourite(shayariData)){
                        shayariData.is_favourite = false;
                        favouriteStore.removeFavourite(shayariData);
                    } else {
                        shayariData.is_favourite = true;
                        favouriteStore.addFavourite(shayariData);
                    }
                    refreshFavouriteIcon();
                    break;
                case R.id.img_edit_shayari:
                    // Sends the displayed text, not the raw HTML title, back to the host activity.
                    if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
                        ((MyShayariActivity) Objects.requireNonNull(getActivity())).returnShayariPath(shayariText.getText().toString());
                    }
                    break;
            }
        }
    };

    private void displayTitle(){
        if (shayariData != null){
            // API 24 and later need the flag argument; older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                shayariText.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                shayariText.setText(Html.fromHtml(shayariData.title));
            }
        }
    }

    private void showCurrentShayari() {
        Logger.logDebug(tag, "shayariData.size():" + shayariList.size());
        Logger.logDebug(tag, "status_position:" + statusPosition);
        // An item passed as an argument stays on screen. Otherwise, if the position is out of range,
        // the current shayariData is kept, and a missing one stays null.
        if (shayariList.size() > statusPosition && (getArguments() == null || !getArguments().containsKey("shayari_data"))){
            // Only an index inside the list replaces the item; with 3 items, position 3 fails 3 >
            // 3 and the previous item is kept.
            shayariData = shayariList.get(statusPosition);
        }
        refreshFavouriteIcon();
        displayTitle();
    }

    private void loadShayariList(Context context){
        try{
            // The cast assumes the application class is MyApplication; any failure is only logged,
            // and the list may be left empty.
            MyApplication app = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(app.getShayariList());
        }catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void refreshFavouriteIcon(){
        // A null item shows the inactive icon and skips the store lookup.
        if (shayariData != null && favouriteStore.isFavourite(shayariData)){
            favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_active_header);
        } else {
            favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_header);
        }
        if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity){
            // The list fragment is looked up by tag and is updated only when it is currently
            // attached; a null shayariData is passed on as is.
            MyShayariListFragment shayariListFragment = (MyShayariListFragment)
                    ((MyShayariActivity) Objects.requireNonNull(getActivity())).getSupportFragmentManager().findFragmentByTag(MyShayariListFragment.getFragmentTag());
            if (shayariListFragment != null){
                shayariListFragment.replaceItem(statusPosition, shayariData);
            }
        }
    }
}
