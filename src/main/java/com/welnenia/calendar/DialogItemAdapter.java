/*
 * Adapts DialogItem rows to views, inflating each row once and reusing it through an
 * ItemViewHolder stored in the view's tag.
 */
package com.welnenia.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public final class DialogItemAdapter extends ArrayAdapter<DialogItem> {

  private LayoutInflater inflater;

  public DialogItemAdapter(Context context, List<DialogItem> items) {
    // A layout id of 0 is passed because getView inflates its own layout.
    super(context, 0, items);

    inflater = LayoutInflater.from(context);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Only new views are inflated and tagged, so a recycled convertView already carries its
    // holder.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listitem_dialog, parent, false);
      convertView.setTag(new ItemViewHolder(convertView));
    }
    
    ItemViewHolder wrapper = (ItemViewHolder) convertView.getTag();
    
    DialogItem item = getItem(position);

    wrapper.title.setText(item.title);
    
    // A null or blank subtitle is hidden. Otherwise it is set visible again, because a recycled
    // row may have been hidden before.
    if (item.subtitle == null || item.subtitle.trim().length() <= 0) {
      wrapper.subtitle.setVisibility(View.GONE);
    } else {
      wrapper.subtitle.setText(item.subtitle);
      wrapper.subtitle.setVisibility(View.VISIBLE);
    }

    return convertView;
  }
}
