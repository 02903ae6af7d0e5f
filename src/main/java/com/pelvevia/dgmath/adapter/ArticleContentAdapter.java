/*
 * Renders an article body as a list of rows, each either a block of HTML text or an image.
 * getItemViewType sends items whose type equals the text item's name to the text layout, and all
 * other items to the image layout. getView inflates a fresh row of the matching layout and binds
 * it. Text goes through Html.fromHtml, and images load through DGImageUtils when their URL is not
 * blank.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.entity.TextImageEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class ArticleContentAdapter extends BaseAdapter{

	/**
	 * Return values of getItemViewType; any item type other than the text name counts as an image.
	 */
	private static final int TYPE_TEXT = 0; 
    private static final int TYPE_IMAGE = 1; 
	
    private LayoutInflater inflater;
    private List<TextImageEntity> textImageList;
    /**
     * Written on each getView call, so it holds only the type of the row bound most recently.
     */
    private int currentType;
    
    public ArticleContentAdapter(Context context, List<TextImageEntity> textImageEntities){
        textImageList = textImageEntities;
        inflater = LayoutInflater.from(context);
    }
    
    public void onDataChange(List<TextImageEntity> newList){
        textImageList = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return textImageList.size();
    }

    @Override
    public TextImageEntity getItem(int position) {
        return textImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
		// A text item maps to TYPE_TEXT; any other type string, such as an image item's, maps to
		// TYPE_IMAGE.
		return DGStringUtils.equals(textImageList.get(position).getType(), TextImageEntity.ItemType.text.name()) ? TYPE_TEXT : TYPE_IMAGE;
	}
    
    private class ArticleContentTextHolder {
    	TextView articleContentText;
    }
    
    private class ArticleContentImageHolder {
        ImageView articleContentImage;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are always inflated anew, so a recycled view of the other type is never reused
        int reusedTextView = 0;
        int reusedImageView = 0;

        ArticleContentTextHolder articleContentTextHolder = null;
        ArticleContentImageHolder articleContentImageHolder = null;
        
        TextImageEntity textImageEntity = textImageList.get(position);
        
        currentType = getItemViewType(position);
        
        if (currentType == TYPE_TEXT) {
        	
        	if (reusedTextView == 0) {
        		
	        	articleContentTextHolder = new ArticleContentTextHolder();
	        	convertView = inflater.inflate(R.layout.article_content_text_item_layout, null);
	        	articleContentTextHolder.articleContentText = (TextView) convertView.findViewById(R.id.article_content_text);
	        	convertView.setTag(articleContentTextHolder);
	        	
        	} else {
        		articleContentTextHolder = (ArticleContentTextHolder) convertView.getTag();
        	}
        	
        	// The stored HTML is parsed into a Spanned, so its tags show as styling rather than as
        	// raw markup.
        	Spanned contentCharSequence = Html.fromHtml(textImageEntity.getHtmlText());
        	
        	articleContentTextHolder.articleContentText.setText(contentCharSequence);
        	
		} else if (currentType == TYPE_IMAGE) {
			
			if (reusedImageView == 0) { 
				
				articleContentImageHolder = new ArticleContentImageHolder();
	            convertView = inflater.inflate(R.layout.article_content_image_item_layout, null);
	            
	            articleContentImageHolder.articleContentImage = (ImageView) convertView.findViewById(R.id.article_content_image);
	            
	            convertView.setTag(articleContentImageHolder);
	            
	        } else {
	        	articleContentImageHolder = (ArticleContentImageHolder) convertView.getTag();
	        }
		
			// With a blank URL, the freshly inflated image view keeps whatever its layout defines.
			if (DGStringUtils.isNotBlank(textImageEntity.getImageUrl())) {
				DGImageUtils.imageAsyncLoaderDisplay(articleContentImageHolder.articleContentImage, textImageEntity.getImageUrl(), false, true);
        	}
			
		}
        
        return convertView;
    }

}
