/*
 * Supplies one image view per advertisement, loading each ad's image URL asynchronously over a
 * placeholder background. onDataChange swaps in a new list and notifies observers, while setAds
 * swaps the list without notifying. Rows are recycled through a small holder kept in each view's
 * tag.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.entity.AdEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;

import java.util.List;

public class AdAdapter extends BaseAdapter{
    
    private List<AdEntity> ads;
    private Context context;
    
    /**
     * The list is kept by reference, so later changes to that same list show up the next time rows
     * are bound.
     */
    public AdAdapter(Context context, List<AdEntity> ads){
        this.ads = ads;
        this.context = context;
    }
    
    public void onDataChange(List<AdEntity> newList){
        ads = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	return ads.size();
    }
    
    @Override
    public AdEntity getItem(int position) {
    	return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches the inflated row's image view so a recycled row needs no second findViewById.
     */
    private class CirculateImageViewHolder {  
        public ImageView imgView;  
    }  
    
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	CirculateImageViewHolder imageViewHolder ;
    	
    	// Wraps the position into the list, e.g. position 7 with 5 ads gives index 2; an empty
    	// list makes this a modulo by zero, which throws ArithmeticException.
    	int realPosition = position %ads.size();
    	
    	AdEntity ad = getItem(realPosition);
    	
    	String imageUrl = ad.getImage();
    	
        if(convertView == null) { 
        	imageViewHolder = new CirculateImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_slid_image_item, null);
            imageViewHolder.imgView = (ImageView) convertView.findViewById(R.id.slid_image_item);
            convertView.setTag(imageViewHolder);
        } else {
        	imageViewHolder = (CirculateImageViewHolder) convertView.getTag();
        }
        
        ImageView imageView = imageViewHolder.imgView;
        
        // The placeholder goes in first, so a recycled view does not keep the previous ad's
        // picture while the new one loads.
        imageView.setImageResource(R.drawable.course_default_bg);
        
        DGImageUtils.imageAsyncLoaderDisplay(imageView, imageUrl, false, true);
        
        return convertView;
    }

	public List<AdEntity> getAds() {
		return ads;
	}

	/**
	 * Unlike onDataChange, this does not call notifyDataSetChanged, so attached views are not told
	 * that the data changed.
	 */
	public void setAds(List<AdEntity> ads) {
		this.ads = ads;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
    
}
