/*
 * An Html.ImageGetter that returns a placeholder drawable at once for each img tag and fills it
 * later. Each source is first rewritten by getPsImage to a 320x238 variant. When the image loader
 * finishes, the bitmap is scaled to the text area width minus margins, keeping its aspect ratio.
 * The bitmap and bounds are stored in the placeholder, and the TextView's text is set again so the
 * layout picks up the new size.
 */
package com.pelvevia.dgmath.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import pl.droidsonroids.gif.GifDrawable;

public class HTMLImageGetter implements Html.ImageGetter {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 正文 TextView 
	 */
	private TextView textView;
	private boolean isGifFlag = false;
	private GifDrawable gifDrawable;
	private int scrollViewLayoutWidth;
	public HTMLImageGetter(Context context  , TextView textView , final int scrollViewLayoutWidth ){
		this.mContext = context;
		this.textView = textView;
		this.scrollViewLayoutWidth = scrollViewLayoutWidth;
	}	

	@Override
	public Drawable getDrawable(String source) {
		// Returned before loading ends; its bitmap and bounds are only set in onLoadingComplete.
		final ImageUrlDrawable imageUrlDrawable = new ImageUrlDrawable(); 
		String imgUrl = getPsImage(source);
		// Cached on disk only; RGB_565 uses two bytes per pixel and carries no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisk(true).showStubImage(R.drawable.course_default_bg)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().loadImage(imgUrl , options , new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
				int margin = DisplayUtils.dip2px(mContext, 10f);
				int imageDefaultWidth =  scrollViewLayoutWidth - margin * 2;
				// Multiplying before dividing keeps integer precision: width 720 with a 30px
				// margin gives 660, and an 800x600 image gives 600*660/800 = 495.
				int imageDefaultHeight = loadedImage.getHeight() *   imageDefaultWidth / loadedImage.getWidth() ;
				Bitmap bitmap = DGImageUtils.zoomBitmap(loadedImage, imageDefaultWidth, imageDefaultHeight);
				imageUrlDrawable.bitmap = bitmap;
				imageUrlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				textView.invalidate();
				// Setting the same text makes TextView lay the spans out again with the new
				// drawable bounds; invalidate only redraws.
				textView.setText(textView.getText());
			}
		});
		return isGifFlag ? gifDrawable : imageUrlDrawable;
	}
	
	/**
	 * 获取正文里面的 PS 图片
	 * @param  imgUrl 正文里面的图片
	 * @return 返回的 Img Url 映射成到 PS 上
	 */
	public  String getPsImage(String imgUrl) {
		// Returned when the URL is blank or contains neither host marker.
		String summaryImageSrc = "http://ps.site-a.example/default.jpg@!320x238";// 默认图片,320x238
		if (DGStringUtils.isNotBlank(imgUrl)) {
			if (imgUrl.indexOf("site-b") != -1) {
				// 图床 B 的图片
				summaryImageSrc =  imgUrl.replace("img.site-b.example", "ps.site-b.example") + "@!320x238";
			}
			// Checked after site-b, so a URL containing both markers ends with the site-a rewrite.
			if (imgUrl.indexOf("site-a") != -1) {
				// 图床 A 的图片
				summaryImageSrc =  imgUrl.replace("img.site-a.example", "ps.site-a.example") + "@!320x238";
			}
		}
		return summaryImageSrc;
	}
}
