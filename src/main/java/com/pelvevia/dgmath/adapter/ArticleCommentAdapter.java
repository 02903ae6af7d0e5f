/*
 * Binds article comments to rows showing an avatar, user name, time, content, vote count and vote
 * icon, and handles taps on the vote area. A row's vote area gets a click handler only while the
 * comment's user vote count is null or zero. A tap reads the stored user id from the "dgmath_user"
 * preferences. With no user it opens LoginActivity; otherwise it passes the row holder and the
 * whole list to ApiArticleService.articleCommentVote. The login path casts the context to
 * Activity, so the adapter must be built with an Activity.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.entity.ArticleCommentEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;  
	
    private List<ArticleCommentEntity> articleCommentList;
    /**
     * Used for the icon font, color lookups, preferences and for starting activities from click
     * handlers.
     */
    private Context context;
    
    public ArticleCommentAdapter(Context context, List<ArticleCommentEntity> articleCommentEntities){
    	articleCommentList = articleCommentEntities;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    public void onDataChange(List<ArticleCommentEntity> newList){
    	articleCommentList = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return articleCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return articleCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Public so the holder can be handed to ApiArticleService.articleCommentVote, which receives
     * the row's views with the vote request.
     */
    public class ViewHolder {  
    	public TextView articleCommentContent;
    	public TextView articleCommentVoteCount;
    	public LinearLayout articleCommentVoteLayout;
    	public TextView articleCommentVoteIcon;
    	public TextView articleCommentUserName;
    	public TextView articleCommentTime;
    	public ImageView articleCommentUserAvatar;
    } 
    
    @SuppressLint("InflateParams") 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	// Final so the click listener created below can capture this comment.
    	final ArticleCommentEntity articleCommentEntity = articleCommentList.get(position);

        ViewHolder articleViewHolder;
        
        if(convertView == null) {  
        	articleViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.article_comment_item_layout, null);
            
            articleViewHolder.articleCommentUserAvatar = (ImageView) convertView.findViewById(R.id.article_comment_user_avatar);
            articleViewHolder.articleCommentUserName = (TextView) convertView.findViewById(R.id.article_comment_user_name);
            articleViewHolder.articleCommentTime = (TextView) convertView.findViewById(R.id.article_comment_time);
            articleViewHolder.articleCommentContent = (TextView) convertView.findViewById(R.id.article_comment_content);
            articleViewHolder.articleCommentVoteCount = (TextView) convertView.findViewById(R.id.article_comment_vote_count);
            articleViewHolder.articleCommentVoteLayout = (LinearLayout) convertView.findViewById(R.id.article_comment_vote_layout);
            articleViewHolder.articleCommentVoteIcon = (TextView) convertView.findViewById(R.id.article_comment_vote_icon);
            
            // The typeface is created only when a row is first inflated; recycled rows keep it on
            // their icon view.
            Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont/jollyicons.ttf");
            
            articleViewHolder.articleCommentVoteIcon.setTypeface(iconFont);
            
            convertView.setTag(articleViewHolder);
        } else {
        	articleViewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Cleared first, so a recycled row shows none of another comment's avatar or texts.
        articleViewHolder.articleCommentUserAvatar.setImageResource(R.drawable.avatar_default);
        articleViewHolder.articleCommentUserName.setText("");
        articleViewHolder.articleCommentTime.setText("");
        articleViewHolder.articleCommentContent.setText("");

        if (articleCommentEntity != null) {
            
            if (DGStringUtils.isNotBlank(articleCommentEntity.getUserAvatar())) {
            	DGImageUtils.asyncLoaderDisplayWithRoundedCorner(articleViewHolder.articleCommentUserAvatar, articleCommentEntity.getUserAvatar(), true, false, 100f);
        	}
            
            if (DGStringUtils.isNotBlank(articleCommentEntity.getUserName())) {
            	articleViewHolder.articleCommentUserName.setText(articleCommentEntity.getUserName());
            }
            
            if (DGStringUtils.isNotBlank(articleCommentEntity.getCreateDate())) {
            	articleViewHolder.articleCommentTime.setText(articleCommentEntity.getCreateDate());
            }
            
            if (DGStringUtils.isNotBlank(articleCommentEntity.getContent())) {
            	articleViewHolder.articleCommentContent.setText(articleCommentEntity.getContent());
            }
            
            // getUpCount must return a non-null value here, since toString is called on it before
            // the blank check.
            if (DGStringUtils.isNotBlank(articleCommentEntity.getUpCount().toString())) {
            	articleViewHolder.articleCommentVoteCount.setText(articleCommentEntity.getUpCount().toString());
            }
            
            // A positive vote count for this user marks the icon red, and clears the click handler
            // a recycled row may still hold for another comment.
            if (articleCommentEntity.getUserVoteCount() != null && articleCommentEntity.getUserVoteCount() > 0) {
            	articleViewHolder.articleCommentVoteIcon.setTextColor(context.getResources().getColor(R.color.red_F01400));
            	articleViewHolder.articleCommentVoteLayout.setOnClickListener(null);
            } else {
            	articleViewHolder.articleCommentVoteIcon.setTextColor(context.getResources().getColor(R.color.gray));
            	// articleViewHolder is assigned in two branches and so is not effectively final;
            	// this final copy lets the anonymous listener capture it.
            	final ViewHolder voteHolder = articleViewHolder;
            	articleViewHolder.articleCommentVoteLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						SharedPreferences userSharePreferences = context.getSharedPreferences("dgmath_user", Context.MODE_PRIVATE);
						Long userId = userSharePreferences.getLong("userId", 0L);
						// 0 is the stored default when no user is logged in
					    if (userId == null || userId == 0L) {
					    	// Not logged in: opens the login screen with a slide animation; the
					    	// cast throws ClassCastException if the context is not an Activity.
					    	context.startActivity(new Intent(context, LoginActivity.class));
					    	((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					    } else {
					    	// The comment id and user id are passed as strings, so getId must be
					    	// non-null here.
					    	ApiArticleService.articleCommentVote(context, voteHolder, articleCommentList, articleCommentEntity.getId().toString(), userId.toString());
					    }
					}
            		
            	});
            }
            
        } 
        return convertView;
    }

}
