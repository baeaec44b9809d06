package com.melvalia.emoji.themes.forsolo;

import android.content.Context;
import android.support.v4.g.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.c_2;
import com.melvalia.emoji.themes.gorgeousa.a.R;

import java.util.List;

public class ThemePreviewPagerAdapter extends p {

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

  @Override public int a() {
    return imageIds.size();
  }

  @Override public int a(Object object) {
    // POSITION_NONE
    return -2;
  }

  @Override public boolean a(View view, Object object) {
    return view == object;
  }

  @Override public void a(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override public Object a(ViewGroup container, int position) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_theme_perview, null);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (itemClickListener != null) {
          itemClickListener.onItemClick();
        }
      }
    });
    c_2.b(context).a(imageIds.get(position))
        .a(new com.a.a.g.e().a(R.drawable.bg_theme_gray).b(R.drawable.bg_theme_gray))
        .a(imageView);
    container.addView(view);
    return view;
  }


  public interface OnItemClickListener {
    void onItemClick();
  }
}
