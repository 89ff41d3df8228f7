/*
 * Supplies ViewPager pages, one per image URL, each showing its image through the shared
 * ImageLoader and opening the matching target URL in WebViewActivity when tapped. The two lists
 * are matched by index: the page count comes from imgsUrl, while instantiateItem also reads
 * tgtsUrl at the same position, so tgtsUrl needs at least as many entries. Each page switches
 * between a progress state, the loaded image and a retry label through the loading listener
 * callbacks.
 */
package com.syvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import insigma.waybook.jinan.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	Context context;
	ArrayList<String> imgsUrl;
	ArrayList<String> tgtsUrl;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public ImagePagerAdapter(Context context, ArrayList<String> imgsUrl, ArrayList<String> targetsUrl) {
		super();
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.imgsUrl = imgsUrl;
		tgtsUrl = targetsUrl;
		// All pages share one options object, and caching in memory and on disk avoids a new
		// download when a destroyed page is recreated on swiping back.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * 這個方法返回的值是PagerAdapter管理的圖片Views的數量 getCount方法是必不可少的之一的方法。
	 */
	@Override
	public int getCount() {
		// A null list gives an empty pager rather than a NullPointerException.
		return imgsUrl == null ? 0 : imgsUrl.size();
	}

	/**
	 * 這個方法是檢查instantiateItem()方法所創建的對象是否是view，用法基本都是這樣。
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 這個方法簡單來說，是刪除指定位置的頁面。
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with a null parent leaves the page unattached; it is added to the pager below,
		// once its listeners are in place.
		View view = LayoutInflater.from(context).inflate(R.layout.details_imageshow_item, null);
		final ImageView full_image = (ImageView) view.findViewById(R.id.full_image);
		final TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
		final ProgressBar progress = (ProgressBar) view.findViewById(com.syvezo.user.R.id.progress);
		final TextView retry = (TextView) view.findViewById(R.id.retry);

		// The progress label shows the page index, not a load percentage.
		progress_text.setText(String.valueOf(position));

		// Held as final so the click listener keeps this page's target even after the adapter is
		// asked for other positions.
		final String targetUrl = tgtsUrl.get(position);
		full_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", targetUrl);
				context.startActivity(intent);
			}

		});

		imageLoader.displayImage(imgsUrl.get(position), full_image, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.VISIBLE);
				full_image.setVisibility(View.GONE);
				retry.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
				progress_text.setVisibility(View.GONE);
				full_image.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
				progress_text.setVisibility(View.GONE);
				full_image.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.GONE);
				progress_text.setVisibility(View.GONE);
				full_image.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
			}

		});

		((ViewPager) container).addView(view);
		return view;
	}
}
