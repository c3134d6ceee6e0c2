/*
 * Fills a list with font family names, each drawn in its own font. getView reuses the recycled row
 * it is given when there is one, keeping the label lookup in a holder stored in the row's tag. For
 * each position it gets the name, asks the FontManager for that name's typeface, and sets both the
 * typeface and the text on the label.
 */
package com.hd.fashion.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hd.fashion.ads.FontManager;

import java.util.List;

public class FontArrayAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final FontManager fontProvider;

    public FontArrayAdapter(Context context, List<String> fontFamilyNames, FontManager fontProvider) {
        // getView inflates its own row layout, so it does not use the layout id 0 passed here.
        super(context, 0, fontFamilyNames);
        inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        FontLabelViewHolder viewHolder;

        // A new row is inflated only when there is none to recycle. Its holder goes into the tag,
        // so later reuse skips findViewById.
        if (rootView == null) {
            rootView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            viewHolder = new FontLabelViewHolder(rootView);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (FontLabelViewHolder) rootView.getTag();
        }

        String fontFamilyName = getItem(position);

        // The typeface is requested on every call, including for recycled rows, so each row always
        // matches its current name.
        Typeface customTypeface = fontProvider.getTypeface(fontFamilyName);
        viewHolder.label.setTypeface(customTypeface);
        viewHolder.label.setText(fontFamilyName);

        return rootView;
    }

    private static class FontLabelViewHolder {
        TextView label;

        FontLabelViewHolder(View view) {
            label = view.findViewById(android.R.id.text1);
        }
    }
}
