package com.android.snapTextView;

/**
 * Told when the caption band is long-pressed (selected) and when a drag of it ends (updated).
 */
public interface SnapListener {
    void onSnapSelected(SnapTextView view);

    void onSnapUpdated(SnapTextView view);
}
