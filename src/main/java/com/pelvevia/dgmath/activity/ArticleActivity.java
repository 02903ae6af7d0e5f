/*
 * Shows one article in a web view, with vote, favourite, comment and share controls. onCreate
 * reads the article id and any ArticleEntity passed in the intent, reads the stored user id, wires
 * the click listeners, starts a detail request through ApiArticleService and shows a loading
 * overlay. The handler's message 33 then fills the counts and the vote and favourite state from
 * the shared article field, loads its HTML and hides the overlay. Share taps go through a popup
 * and the Umeng share SDK, whose results come back to umShareListener.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.ui.commonview.DGScrollView;
import com.pelvevia.dgmath.ui.commonview.TouchyWebView;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.ui.popwindow.SharePopupWindow;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ArticleActivity extends BaseActivity {

	/**
	 * onCreate sends the detail request only when this id is non-null, and it passes the article
	 * field along with that request.
	 */
	private String articleId;
	/**
	 * Read from preferences, with 0 as the default when nothing is stored. It is turned into a
	 * string for every service call and read again after a login result in onActivityResult.
	 */
	private Long userId;
	private Context mContext;
	/**
	 * Shared state: it comes from the intent or is replaced by an empty entity in onCreate, then
	 * the handler, the listeners and the share code all read it.
	 */
	private ArticleEntity article;
	private Toast toast = null;
	private DGScrollView scrollViewLayout;
	private TextView headVoteIcon, headVoteCount, headShareIcon, bottomPencilIcon, bottomStarIcon, bottomChatIcon, bottomReviewQuantity;
	private RelativeLayout loadingViewLayout, publishCommentLayout;
	private FrameLayout headShareLayout, bottomFavoriteLayout;
	private TouchyWebView articleWebView;
	private LinearLayout headVoteLayout, bottomChatLayout;
	private DGLoadingView loadingView;
	/**
	 * A new popup is built on each share tap, and shareItemsOnClick dismisses whichever popup was
	 * shown last.
	 */
	private SharePopupWindow sharePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.article_layout);
		Intent intent = getIntent();
		articleId = intent.getStringExtra("articleId");
		article = (ArticleEntity) intent.getSerializableExtra("article");
		userId = MyApplication.userSharedPreferences.getLong("userId", 0);

		scrollViewLayout = (DGScrollView) findViewById(R.id.scroll_view_layout);
		articleWebView = (TouchyWebView) findViewById(R.id.article_webview);
		headShareLayout = (FrameLayout) findViewById(R.id.head_share_layout);
		headVoteIcon = (TextView) findViewById(R.id.head_vote_icon);
		headVoteCount = (TextView) findViewById(R.id.head_vote_count);
		headShareIcon = (TextView) findViewById(R.id.head_share_icon);
		headVoteLayout = (LinearLayout) findViewById(R.id.head_vote_layout);
		headShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup gets shareItemsOnClick for its items, so a tap on any item is handled
				// there, and that handler closes the popup first.
				sharePopupWindow = new SharePopupWindow(mContext, null, shareItemsOnClick);
				sharePopupWindow.showAtLocation((View) findViewById(R.id.article_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@SuppressLint({ "NewApi", "ResourceAsColor" })
					@Override
					public void onDismiss() {
						// Whenever the popup closes, by an item tap or any other way, this sets
						// the activity's background alpha back to 1f, fully opaque.
						sharePopupWindow.setBackgroundAlpha(mContext, 1f);
					}
				});
			}
		});

		publishCommentLayout = (RelativeLayout) findViewById(R.id.publish_comment);
		publishCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment screen gets the whole article, not just its id, because it reads
				// both the id and the comment count from it. The chat layout below opens the same
				// screen the same way.
				Intent intent = new Intent(mContext, ArticleCommentListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", article);
				intent.putExtras(bundle);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});

		bottomFavoriteLayout = (FrameLayout) findViewById(R.id.bottom_favorite_layout);
		bottomFavoriteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star icon view goes to the service together with the ids, so the service,
				// not this activity, updates the icon.
				ApiArticleService.articleFavorite(mContext, bottomStarIcon, article.getId().toString(), userId.toString());
			}
		});

		bottomChatLayout = (LinearLayout) findViewById(R.id.bottom_chat_layout);
		bottomChatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArticleCommentListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", article);
				intent.putExtras(bundle);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});

		bottomPencilIcon = (TextView) findViewById(R.id.bottom_pencil_icon);
		bottomStarIcon = (TextView) findViewById(R.id.bottom_star_icon);
		bottomChatIcon = (TextView) findViewById(R.id.bottom_chat_icon);
		bottomReviewQuantity = (TextView) findViewById(R.id.bottom_review_count);

		// The icon TextViews hold glyphs from this font, so they show as icons only once the
		// typeface is set.
		Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
		headShareIcon.setTypeface(iconFont);
		headVoteIcon.setTypeface(iconFont);
		bottomPencilIcon.setTypeface(iconFont);
		bottomStarIcon.setTypeface(iconFont);
		bottomChatIcon.setTypeface(iconFont);

		// When no article was passed in, an empty entity keeps the handler and the listeners from
		// working on null.
		if (article == null) {
			article = new ArticleEntity();
		}

		if (articleId != null) {
			// The article object goes to the request together with the handler, and message 33 in
			// the handler then reads its content, counts and flags.
			ApiArticleService.getArticle(this, handler, articleId, userId.toString(), article);
		}

		loadingViewLayout = (RelativeLayout) findViewById(R.id.loading_view_layout);
		loadingView = (DGLoadingView) findViewById(R.id.loading_view);
		// The overlay stays up until the handler has non-blank content to load; if the content
		// stays blank, nothing here hides it.
		loadingView.startAnimator();
		loadingView.setVisibility(View.VISIBLE);
		loadingViewLayout.setVisibility(View.VISIBLE);
		loadingView.bringToFront();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so the Umeng SDK gets the results of platform screens it opened, before
		// this activity checks its own result code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {

			// The switch is on resultCode, not requestCode. A login screen that returns this code
			// makes the user id be read again, so later votes and favourites use the new id.
			case AppConstants.LOGIN_SUCCESS_AFTER_REFRESH: {

				userId = MyApplication.userSharedPreferences.getLong("userId", 0);
				break;
			}

		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 33: { // 获取文章详情及投票

					if (article != null) {
						// Counts are shown as plain numbers; for example, an up count of 12
						// becomes the text "12".
						headVoteCount.setText("" + article.getUpCount());
						bottomReviewQuantity.setText("" + article.getCommentQuantity());
					}

					// Everything below, including hiding the overlay, waits for non-blank content.
					if (DGStringUtils.isNotBlank(article.getContent())) {

						// A vote listener is attached only when the user has not voted. If the
						// user already voted, no listener is set and both vote views are coloured
						// red instead.
						if (!article.getUserIsVote()) { // 如果未投票
							
							headVoteLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The icon and count views go to the service with the ids and
									// the fixed "1" argument, so the service updates them after
									// the call.
									ApiArticleService.articleVote(mContext, headVoteIcon, headVoteCount, article.getId().toString(), userId.toString(), "1");
								}
							});
						} else {
							headVoteCount.setTextColor(mContext.getResources().getColor(R.color.red_main));
							headVoteIcon.setTextColor(mContext.getResources().getColor(R.color.red_main));
						}

						if (article.getUserIsFavorite()) { // 如果已收藏
							// Swaps in the filled star glyph and colours it red; when the article
							// is not a favourite, the layout's default star stays.
							bottomStarIcon.setText(mContext.getResources().getString(R.string.icon_star));
							bottomStarIcon.setTextColor(mContext.getResources().getColor(R.color.red_main));
						}

						// Loaded as given, so '#' and '%' in the body are not read as URL encoding.
						articleWebView.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", null);
						// The animation, the view and its layout are all switched off here,
						// undoing the three steps from onCreate.
						loadingView.stopAnimator();
						loadingView.setVisibility(View.GONE);
						loadingViewLayout.setVisibility(View.GONE);
					}
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	private View.OnClickListener shareItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The share image is built from the article's image on every item tap, before the
			// switch, even for items that only show a toast.
			UMImage umImage = new UMImage(mContext, article.getImage());

			// Closing the popup here also fires its dismiss listener, which restores the
			// background alpha.
			sharePopupWindow.dismiss();
			switch (v.getId()) {

				case R.id.share_weixin_layout:
					// The share_weixin_layout, share_weixin_friends_layout and share_weibo_layout
					// items share nothing; each only shows the same short toast near the bottom,
					// 100 px up.
					toast = Toast.makeText(getApplicationContext(), "接口审核中...", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 100);
					toast.show();
					break;

				case R.id.share_weixin_friends_layout:
					toast = Toast.makeText(getApplicationContext(), "接口审核中...", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 100);
					toast.show();
					break;

				case R.id.share_weibo_layout:
					toast = Toast.makeText(getApplicationContext(), "接口审核中...", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 100);
					toast.show();
					break;

				case R.id.share_qq_layout:
					// QQ and QZONE share directly through ShareAction.share with the same text,
					// link and image, and their results arrive at umShareListener.
					new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力").withTargetUrl("http://www.mathapp.example")
							.withMedia(umImage).share();
					break;

				case R.id.share_qqzone_layout:
					new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力").withTargetUrl("http://www.mathapp.example")
							.withMedia(umImage).share();
					break;

				case R.id.share_email_layout:
					ShareAction shareAction = new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力")
							.withTargetUrl("http://www.mathapp.example").withMedia(umImage);
					// Email builds the same kind of action but hands it to UMShareAPI.doShare with
					// the listener, instead of calling share on it.
					UMShareAPI.get(mContext).doShare((Activity) mContext, shareAction, umShareListener);
					break;

				default:
					break;
			}

		}
	};

	/**
	 * All three outcomes, success included, are shown through SimpleHUD.showErrorMessage with a
	 * short message.
	 */
	UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			SimpleHUD.showErrorMessage(mContext, "分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SimpleHUD.showErrorMessage(mContext, "分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SimpleHUD.showErrorMessage(mContext, "分享取消了");
		}

	};

}
