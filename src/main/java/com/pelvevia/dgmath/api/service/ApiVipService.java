/*
 * Fetches the purchasable VIP types and creates VIP orders through authenticated requests. Each
 * method fills an object the caller supplies from an asynchronous callback, then signals
 * completion by posting a Handler message: 99 for the type list and 100 for an order. Both methods
 * report errors as Toasts and dismiss the SimpleHUD on most failure paths. An access-denied
 * failure while listing types sends the user to LoginActivity.
 */
package com.pelvevia.dgmath.api.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.entity.PaymentEntity;
import com.pelvevia.dgmath.entity.VipEntity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiVipService {


  /**
   * Parsed entries are appended without clearing vipList first, so calling this twice with the
   * same list adds the full set again.
   */
  public static List<VipEntity> getAllTypeVip(final Context mContext,final Handler handler , final List<VipEntity> vipList){
    ApiRequestUtils.OAuthClientGet("https://www.service-host.example/api/vip/get_all_type_vip",new ApiCallBack(){
      public void onMySuccess(ApiResult apiResult) {
        if(apiResult.getType().equals(ApiResult.Type.success)){
          JSONArray array = apiResult.getData();
          if(array.length() > 0){
            for (int i = 0; i < array.length(); i++) {
              JSONObject obj;
              try {
                obj = array.getJSONObject(i);
                VipEntity vipEntity = new VipEntity();
                vipEntity.setId(obj.getLong("id"));
                vipEntity.setName(obj.getString("name"));
                // The price is kept as the server's priceStr text, not converted to a number.
                vipEntity.setPrice(obj.getString("priceStr"));
                vipEntity.setType(obj.getString("type"));
                vipList.add(vipEntity);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          // Message 99 is sent after any success reply, including one with no VIP types.
          handler.obtainMessage(99).sendToTarget();
        }else{
          Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_LONG).show();
        }
      }

      public void onMyFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
        // This branch casts mContext to Activity, so a non-Activity context throws
        // ClassCastException here. It opens LoginActivity with request code 3, which the calling
        // activity receives in onActivityResult.
        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")){
          SimpleHUD.dismiss();
          Toast.makeText(mContext, "用户数据签名有误 - 请重新登录", Toast.LENGTH_LONG).show();
          Intent intent = new Intent(mContext, LoginActivity.class);
          ((Activity) mContext).startActivityForResult(intent, 3);
          ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }else{
          SimpleHUD.dismiss();
          Toast.makeText(mContext, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
        }
      }

    });
    return vipList;
  }


  /**
   * The three order parameters are posted as strings. The result is written into the paymentEntity
   * passed in rather than a new object.
   */
  public static PaymentEntity createVipOrder(final Activity activity,final Handler handler, String userId,String vipId,String paymentMethod,final PaymentEntity paymentEntity){
    //设置post参数
    RequestParams p  = new RequestParams();
    p.put("userId", userId);
    p.put("vipId", vipId);
    p.put("paymentMethod", paymentMethod);
    ApiRequestUtils.OAuthClientPost("https://www.service-host.example/api/vip/order/create",p,new ApiCallBack(){
      public void onMySuccess(ApiResult apiResult) {
        if(apiResult.getType().equals(ApiResult.Type.success)){
          JSONArray array = apiResult.getData();
          // Only the first element of the data array is read. An empty array leaves paymentEntity
          // unchanged, but message 100 is still sent.
          if(array.length() > 0){
            JSONObject obj;
            try {
              obj = array.getJSONObject(0);
              paymentEntity.setId(obj.getLong("id"));
              String amountStr = obj.getString("amountStr");
              // A blank amountStr shows a Toast and leaves the amount unset, yet the sn, method
              // and payInfo fields are still filled and message 100 still follows.
              if(DGStringUtils.isNotBlank(amountStr)){
                // The text is parsed exactly as given, so "12.50" becomes a BigDecimal with scale
                // 2. Non-numeric text throws NumberFormatException, which the JSONException catch
                // below does not handle.
                paymentEntity.setAmount(new BigDecimal(amountStr));
              }else{
                Toast.makeText(activity, "请求有误-错误代码为: 金额为0", Toast.LENGTH_LONG).show();
              }
              paymentEntity.setSn(obj.getString("sn"));
              paymentEntity.setPaymentMethod(obj.getString("paymentMethod"));
              paymentEntity.setPayInfo(obj.getString("payInfo"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // Unlike the failure paths, this success path does not dismiss SimpleHUD, so the handler
          // for message 100 must do so.
          handler.obtainMessage(100).sendToTarget();
        }else{
          SimpleHUD.dismiss();
          Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
        }
      }
      public void onMyFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")){
          SimpleHUD.dismiss();
          Toast.makeText(activity, "用户数据签名有误 - 拒绝访问", Toast.LENGTH_LONG).show();
        }else{
          SimpleHUD.dismiss();
          Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
        }
      }
    });
    // Returns the same entity at once. Its fields are filled only after the callback runs.
    return paymentEntity;
  }

}
