/*
 * Binds article records to list rows that show a cover image, a rounded author avatar, a title,
 * the author name, a creation date and a hit count. Each row's child views are looked up once and
 * kept in a holder on the row's tag, so recycled rows rebind without new lookups. Binding first
 * resets the images and texts to their defaults. It then fills in only the fields that are not
 * blank, and DGImageUtils fetches the images asynchronously.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

/**
 * The inflation lint is suppressed because rows are inflated with a null root view.
 */
@SuppressLint("InflateParams")
public class ArticleAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Kept by reference; onDataChange replaces it and triggers a redraw.
     */
    private List<ArticleEntity> articleList;
    
    public ArticleAdapter(Context context, List<ArticleEntity> articleEntities){
    	articleList = articleEntities;
        inflater = LayoutInflater.from(context);
    }
    
    public void onDataChange(List<ArticleEntity> newList){
    	articleList = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public ArticleEntity getItem(int position) {
        return articleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than any article field.
        return position;
    }
    
    /**
     * Holds the row's child views, found once when the row is first inflated.
     */
    private class ArticleViewHolder{
        ImageView articleImage;
        ImageView articleAuthorAvatar;
        TextView articleTitle;
        TextView articleAuthorName;
        TextView articleCreateDate;
        TextView articleHits;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// A null element is tolerated: the binding block below is then skipped and the row keeps
    	// the reset values.
    	ArticleEntity articleEntity = articleList.get(position);

    	ArticleViewHolder articleViewHolder;
        
        // A new row is inflated only when the list offers no recycled view; otherwise its holder
        // is read back from the tag.
        if(convertView == null) {
        	articleViewHolder = new ArticleViewHolder();
            convertView = inflater.inflate(R.layout.article_list_item_layout, null);
            
            articleViewHolder.articleImage = (ImageView) convertView.findViewById(R.id.article_item_image);
            articleViewHolder.articleAuthorAvatar = (ImageView) convertView.findViewById(R.id.article_author_avatar);
            articleViewHolder.articleTitle = (TextView) convertView.findViewById(R.id.articl_title);
            articleViewHolder.articleAuthorName = (TextView) convertView.findViewById(R.id.article_author_text);
            articleViewHolder.articleCreateDate = (TextView) convertView.findViewById(R.id.article_create_time_text);
            articleViewHolder.articleHits = (TextView) convertView.findViewById(R.id.article_hits_text);
            
            convertView.setTag(articleViewHolder);
        } else {
        	articleViewHolder = (ArticleViewHolder) convertView.getTag();
        }
        
        // Resets the cover and avatar to their placeholders and clears the texts before any load,
        // so a recycled row never shows another article's.
        articleViewHolder.articleImage.setImageResource(R.drawable.course_default_bg);
        articleViewHolder.articleAuthorAvatar.setImageResource(R.drawable.avatar_default);
        articleViewHolder.articleTitle.setText("");
        articleViewHolder.articleAuthorName.setText("");
        articleViewHolder.articleCreateDate.setText("");

        if (articleEntity != null) {
        	
        	// Each field is set only when it is not blank, so a blank value leaves the placeholder
        	// or empty text from the reset above.
        	if (DGStringUtils.isNotBlank(articleEntity.getImage())) {
        		DGImageUtils.imageAsyncLoaderDisplay(articleViewHolder.articleImage, articleEntity.getImage(), false, true);
        	}
            
            if (DGStringUtils.isNotBlank(articleEntity.getEngineAvatar())) {
            	// The avatar goes through the rounded-corner loader with 100f as its last
            	// argument, unlike the cover's plain loader.
            	DGImageUtils.asyncLoaderDisplayWithRoundedCorner(articleViewHolder.articleAuthorAvatar, articleEntity.getEngineAvatar(), true, false, 100f);
        	}
            
            if (DGStringUtils.isNotBlank(articleEntity.getTitle())) {
                articleViewHolder.articleTitle.setText(articleEntity.getTitle());
            }
            
            if (DGStringUtils.isNotBlank(articleEntity.getAuthorName())) {
            	articleViewHolder.articleAuthorName.setText(articleEntity.getAuthorName());
            }
            
            if (DGStringUtils.isNotBlank(articleEntity.getCreateDate())) {
            	articleViewHolder.articleCreateDate.setText(articleEntity.getCreateDate());
            }
            
            // Concatenating with an empty string makes a CharSequence; passing a bare number to
            // setText would be read as a string resource id instead.
            articleViewHolder.articleHits.setText("" + articleEntity.getHits());
            
        } 
        return convertView;
    }

}
