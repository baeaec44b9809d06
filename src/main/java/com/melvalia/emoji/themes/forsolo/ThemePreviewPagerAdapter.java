/*
 * Pager adapter that shows one image per drawable id, each loaded by Glide with a gray placeholder
 * and error image. Every page reports taps through one parameterless listener, so the receiver
 * knows a page was tapped but not which one.
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvalia.emoji.themes.gorgeousa.a.R;

import java.util.List;

public class ThemePreviewPagerAdapter extends PagerAdapter {

  private List<Integer> imageIds;
  private Context context;
  private OnItemClickListener itemClickListener;

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public ThemePreviewPagerAdapter(Context context, List<Integer> imageIds) {
    this.context = context;
    this.imageIds = imageIds;
  }

  @Override public int getCount() {
    return imageIds.size();
  }

  @Override public int getItemPosition(Object object) {
    // Returning POSITION_NONE makes the pager rebuild every page whenever the data set changes.
    return POSITION_NONE;
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    // The page key is the inflated view itself, as returned by instantiateItem.
    return view == object;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    // Inflated without a parent and then added to the container by hand.
    View view = LayoutInflater.from(context).inflate(R.layout.item_theme_perview, null);
    ImageView imageView = view.findViewById(R.id.imageView);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // With no listener set, taps are ignored.
        if (itemClickListener != null) {
          itemClickListener.onItemClick();
        }
      }
    });
    Glide.with(context).load(imageIds.get(position))
        .apply(new RequestOptions().placeholder(R.drawable.bg_theme_gray).error(R.drawable.bg_theme_gray))
        .into(imageView);
    container.addView(view);
    return view;
  }


  public interface OnItemClickListener {
    void onItemClick();
  }
}
