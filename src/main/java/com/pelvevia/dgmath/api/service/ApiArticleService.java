/*
 * Wraps the article endpoints of the site API. Each static method builds RequestParams and posts
 * them through ApiRequestUtils, using the plain client for reads and the OAuth client for
 * favorite, vote and comment actions. The answer is handled in an anonymous ApiCallBack. Read
 * calls fill caller-owned entities or lists, then send a numbered message to the caller's Handler:
 * 33 for one article, 30 for a list, 31 for comments. Action calls update the given TextViews
 * directly. The static hasMoreData flag is shared across calls. A failure whose second response
 * header is accessDenied opens LoginActivity; other failures show a toast.
 */
package com.pelvevia.dgmath.api.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.adapter.ArticleCommentAdapter;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.entity.ArticleCommentEntity;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiArticleService {

	/**
	 * Paging flag shared by the article list, comment list and comment publish calls. It starts
	 * true and is rewritten on each successful response from those three, so a screen should read
	 * it right after its own message arrives.
	 */
	private static boolean hasMoreData = true;
	/**
	 * Holds the last short centred toast built by the favorite and vote callbacks; each new one
	 * replaces the reference.
	 */
	private static Toast toast;

	// 单篇文章
	public static ArticleEntity getArticle(final Activity activity, final Handler handler, final String articleId, final String userId,
			final ArticleEntity article) {
		// Returns the same article instance the caller passed in. Its fields are set in the
		// success callback, which then sends message 33, so the caller should read them when that
		// message reaches its handler.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", userId);
		ApiRequestUtils.ClientPost("https://www.mathsite.example/api/article/get_article", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				// Only a success type reaches the parsing. Any other type shows the server's
				// content text as a toast and sends no message.
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					JSONArray data = apiResult.getData();
					// An empty data array skips parsing but still sends message 33, leaving the
					// article unchanged.
					if (data.length() > 0) {
						try {
							// Only the first element is read. A missing key throws JSONException
							// midway, so fields set before it keep their new values and later ones
							// keep their old values. Message 33 is still sent.
							JSONObject jo = data.getJSONObject(0);
							article.setId(jo.getLong("id"));
							article.setTitle(jo.getString("title"));
							article.setAuthorName(jo.getString("authorName"));
							article.setArticleCategoryId(jo.getLong("articleCategoryId"));
							article.setEngineAvatar(jo.getString("engineAvatar"));
							article.setCreateDate(jo.getString("createDateStr"));
							article.setContent(jo.getString("content"));
							article.setHits(jo.getLong("hits"));
							article.setUpCount(jo.getInt("upCount"));
							article.setCommentQuantity(jo.getInt("commentQuantity"));
							article.setArticleCategoryName(jo.getString("articleCategoryName"));
							// The image comes from psImage here, while the list call reads image.
							article.setImage(jo.getString("psImage"));
							article.setUserIsFavorite(jo.getBoolean("userIsFavorite"));
							article.setUserIsVote(jo.getBoolean("userIsVote"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					handler.obtainMessage(33).sendToTarget();
				} else {
					Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On a transport failure this call only shows a toast and sends no handler
				// message.
				Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
			}
		});

		return article;
	}

	// 文章列表
	public static List<ArticleEntity> getArticleList(final Activity activity, final Handler handler, final String articleCategoryId,
			final String pageNumber, final List<ArticleEntity> articleList) {
		// Returns the caller's list at once. Entries are added inside the callback, and message 30
		// marks when they are in place.
		RequestParams params = new RequestParams();
		params.put("articleCategoryId", articleCategoryId);
		params.put("pageNumber", pageNumber);
		ApiRequestUtils.ClientPost("https://www.mathsite.example/api/article/get_article_list", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					JSONArray data = apiResult.getData();
					// A non-empty page sets hasMoreData true. An empty page sets it false so the
					// caller can stop paging.
					if (data.length() > 0) {
						setHasMoreData(true);
						// Page 1 replaces the list: with pageNumber "1" the old entries are
						// cleared before adding, while "2" appends after them. pageNumber must
						// parse as an integer, or Integer.valueOf throws inside the callback.
						if (Integer.valueOf(pageNumber) == 1) {
							articleList.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							// Each element is parsed in its own try block, so a malformed element
							// is skipped and the rest are still added.
							try {
								JSONObject jo = data.getJSONObject(i);
								ArticleEntity article = new ArticleEntity();
								article.setId(jo.getLong("id"));
								article.setTitle(jo.getString("title"));
								article.setAuthorName(jo.getString("authorName"));
								article.setArticleCategoryId(jo.getLong("articleCategoryId"));
								article.setEngineAvatar(jo.getString("engineAvatar"));
								article.setCreateDate(jo.getString("createDateStr"));
								article.setHits(jo.getLong("hits"));
								article.setUpCount(jo.getInt("upCount"));
								article.setCommentQuantity(jo.getInt("commentQuantity"));
								article.setArticleCategoryName(jo.getString("articleCategoryName"));
								article.setImage(jo.getString("image"));
								articleList.add(article);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						setHasMoreData(false);
						// An empty first page also empties the list, so no earlier articles remain
						// on screen.
						if (Integer.valueOf(pageNumber) == 1) {
							articleList.clear();
						}
					}
					handler.obtainMessage(30).sendToTarget();
				} else {
					// This branch dismisses the loading HUD itself, because message 30 is not sent
					// here.
					SimpleHUD.dismiss();
					Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
			}
		});

		return articleList;
	}

	// 文章评论列表
	public static List<ArticleCommentEntity> getArticleCommentList(final Activity activity, final Handler handler, final String articleId,
			final String pageNumber, final String userId, final List<ArticleCommentEntity> articleCommentList) {
		// Returns the caller's list immediately. Comments are appended in the callback, and
		// message 31 signals completion.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("pageNumber", pageNumber);
		params.put("userId", userId);
		ApiRequestUtils.ClientPost("https://www.mathsite.example/api/article/get_article_review", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					JSONArray data = apiResult.getData();
					if (data.length() > 0) {
						setHasMoreData(true);
						// Follows the same paging rule as the article list: page 1 clears before
						// adding, and later pages append.
						if (Integer.valueOf(pageNumber) == 1) {
							articleCommentList.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							try {
								JSONObject jo = data.getJSONObject(i);
								ArticleCommentEntity articleComment = new ArticleCommentEntity();
								articleComment.setId(jo.getLong("id"));
								articleComment.setUserAvatar(jo.getString("userAvatar"));
								articleComment.setUserName(jo.getString("userName"));
								articleComment.setContent(jo.getString("content"));
								articleComment.setCreateDate(jo.getString("createDateStr"));
								articleComment.setUserVoteCount(jo.getInt("userVoteCount"));
								articleComment.setUpCount(jo.getInt("upCount"));
								articleCommentList.add(articleComment);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Unlike the article list, an empty page here leaves the existing comments
						// in place, even on page 1.
						setHasMoreData(false);
					}
					handler.obtainMessage(31).sendToTarget();
				} else {
					SimpleHUD.dismiss();
					Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
			}
		});

		return articleCommentList;
	}

	// 收藏文章
	public static void articleFavorite(final Context mContext, final TextView bottomStarIcon, String articleId, String userId) {
		// Marks the article as favorite through the OAuth client and updates the star icon in
		// place. No handler message is sent.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", userId);
		ApiRequestUtils.OAuthClientPost("https://www.mathsite.example/api/article/oauth/favorite", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				// Success paints a filled red star, and warn paints an empty grey star. Any other
				// type only shows the toast and leaves the icon as it was.
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					toast = Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
					bottomStarIcon.setText(mContext.getResources().getString(R.string.icon_star));
					bottomStarIcon.setTextColor(mContext.getResources().getColor(R.color.red_main));
				} else if (apiResult.getType().equals(ApiResult.Type.warn)) {
					toast = Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
					bottomStarIcon.setText(mContext.getResources().getString(R.string.icon_star_empty));
					bottomStarIcon.setTextColor(mContext.getResources().getColor(R.color.gray));
				} else {
					toast = Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				// The length check above 1 keeps null or shorter header arrays from being indexed.
				// mContext must be an Activity here, because it is cast to call
				// startActivityForResult with the article login request code.
				if (headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					((Activity) mContext).startActivityForResult(intent, AppConstants.ARTICLE_ACTIVITY_OPEN_LOGIN_REQUEST_CODE);
					((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				} else {
					Toast.makeText(mContext, R.string.http_request_faile, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 检测文章是否已收藏
	public static void articleIsFavorite(final Context mContext, final TextView headFavoriteIcon, String articleId, String userId) {
		// Sets the heart icon only when the server answers success. Any other type, and every
		// failure, leaves the icon untouched and shows nothing.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", userId);
		ApiRequestUtils.OAuthClientPost("https://www.mathsite.example/api/article/oauth/favorite_check", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					headFavoriteIcon.setText(mContext.getResources().getString(R.string.icon_heart));
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	// 文章评论点赞
	public static void articleCommentVote(final Context mContext, final ArticleCommentAdapter.ViewHolder viewHolder, final List<ArticleCommentEntity> articleCommentList, String reviewId, String userId) {
		// On success the displayed count is read back from the TextView and raised by one, so that
		// text must hold a plain integer.
		RequestParams params = new RequestParams();
		params.put("reviewId", reviewId);
		params.put("userId", userId);
		ApiRequestUtils.OAuthClientPost("https://www.mathsite.example/api/article/oauth/review_vote", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					viewHolder.articleCommentVoteIcon.setTextColor(mContext.getResources().getColor(R.color.red_F01400));
					// For example, a count showing "4" becomes 5. That value is written to the
					// view and copied to the matching entity below.
					int upCount = Integer.valueOf(viewHolder.articleCommentVoteCount.getText().toString()) + 1;
					viewHolder.articleCommentVoteCount.setText(String.valueOf(upCount));
					// 同步更新列表中对应评论的点赞数
					if (articleCommentList != null && articleCommentList.size() > 0) {
						// Keeps the backing list in line with the view. Each entry whose id as
						// text equals reviewId, such as id 17 against reviewId "17", gets upCount
						// 5 and userVoteCount 1 in the example above.
						for (ArticleCommentEntity articleCommentEntity : articleCommentList) {
							if (DGStringUtils.equals(String.valueOf(articleCommentEntity.getId()), reviewId)) {
								articleCommentEntity.setUpCount(upCount);
								articleCommentEntity.setUserVoteCount(1);
							}
						}
					}
				} else {
					Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")) {
					// Here login is opened with startActivity rather than for a result, so no
					// request code comes back. The following cast still requires mContext to be an
					// Activity.
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
					((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				} else {
					Toast.makeText(mContext, R.string.http_request_faile, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 发表评论
	public static void articleCommentPublish(final Activity activity, final Handler handler, String articleId, String userId, String content,
			final List<ArticleCommentEntity> articleCommentList) {
		// Posts a new comment. On success it puts the returned comment at the head of the caller's
		// list, sends message 31 carrying that list, and finishes the given activity.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("content", content);
		params.put("userId", userId);
		ApiRequestUtils.OAuthClientPost("https://www.mathsite.example/api/article/oauth/review_submit", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					JSONArray data = apiResult.getData();
					// A non-empty answer sets hasMoreData true. An empty one sets it false, and
					// the list is sent unchanged.
					if (data.length() > 0) {
						setHasMoreData(true);
						try {
							JSONObject jo = data.getJSONObject(0);
							ArticleCommentEntity articleComment = new ArticleCommentEntity();
							articleComment.setId(jo.getLong("id"));
							articleComment.setUserAvatar(jo.getString("userAvatar"));
							articleComment.setUserName(jo.getString("userName"));
							articleComment.setContent(jo.getString("content"));
							articleComment.setCreateDate(jo.getString("createDateStr"));
							articleComment.setUpCount(jo.getInt("upCount"));
							articleComment.setUserVoteCount(jo.getInt("userVoteCount"));
							// Index 0 places the new comment ahead of the paged entries already in
							// the list.
							articleCommentList.add(0, articleComment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						setHasMoreData(false);
					}
					// Reuses message code 31 from the comment list, but this message carries the
					// whole list in a bundle under newArticleCommentList. The list object must be
					// Serializable at runtime for the cast to succeed.
					Message msg = handler.obtainMessage(31);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newArticleCommentList", (Serializable) articleCommentList);
					msg.setData(bundle);
					msg.sendToTarget();
					// The activity is finished only on success, after the message is sent. Error
					// branches keep it open.
					activity.finish();
				} else {
					SimpleHUD.dismiss();
					Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// 响应头中标记为 accessDenied 时跳转登录
				if (headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				} else {
					// This fallback toast shows the raw status code instead of the shared
					// request-failed string used elsewhere.
					Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 点赞
	public static void articleVote(final Context mContext, final TextView headVoteIcon, final TextView headVoteCount, String articleId, String userId,
			String voteType) {
		// voteType is sent to the server as given. The success branch adds one to the shown count
		// and turns both count and icon red, whatever voteType was.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", userId);
		params.put("voteType", voteType);
		ApiRequestUtils.OAuthClientPost("https://www.mathsite.example/api/article/oauth/vote", params, new ApiCallBack() {

			@Override
			public void onMySuccess(ApiResult apiResult) {
				if (apiResult.getType().equals(ApiResult.Type.success)) {
					// The count TextView must hold a plain integer; "12", for example, becomes 13.
					int upCount = Integer.valueOf(headVoteCount.getText().toString()) + 1;
					headVoteCount.setText(String.valueOf(upCount));
					headVoteCount.setTextColor(mContext.getResources().getColor(R.color.red_main));
					headVoteIcon.setTextColor(mContext.getResources().getColor(R.color.red_main));
				} else {
					toast = Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
				}
			}

			@Override
			public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				if (headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					((Activity) mContext).startActivityForResult(intent, AppConstants.ARTICLE_ACTIVITY_OPEN_LOGIN_REQUEST_CODE);
					((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				} else {
					Toast.makeText(mContext, R.string.http_request_faile, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Lets callers decide whether to request the next page. The list, comment and publish
	 * callbacks set this value.
	 */
	public static boolean isHasMoreData() {
		return hasMoreData;
	}

	public static void setHasMoreData(boolean hasMoreData) {
		// Because this is static and unsynchronised state, two screens paging at once overwrite
		// each other's value.
		ApiArticleService.hasMoreData = hasMoreData;
	}
}
