/*
 * Builds WeChat share requests for text, a web page or the bundled image, and sends them through
 * the WeChat open SDK. Each share method first runs checkInstallWx, which shows a toast when
 * WeChat is missing but does not stop the share. It then creates an IWXAPI, fills a WXMediaMessage
 * and sends a SendMessageToWX.Req. The request's scene is the caller's Scene value, and its
 * transaction id comes from buildTransaction. A single instance is created eagerly and returned by
 * getInstnce; it keeps no state between calls, so the methods need no particular order.
 */
package com.talrator.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrator.R;
import com.talrator.utils.StringUtils;
import com.talrator.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享功能
 */

public class WxShareHelper {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static WxShareHelper mInstance = new WxShareHelper();

    private WxShareHelper() {
    }

    public static WxShareHelper getInstnce() {
        return mInstance;
    }

    /**
     * 检查是否安装微信
     *
     * @param mContext 上下文
     */
    private void checkInstallWx(Context mContext) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        // Only a toast is shown; the calling share method goes on to send its request anyway.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.longToast(mContext, "对不起,您没有安装微信");
        }
    }

    /**
     * Every share method passes its Scene argument through unchanged as req.scene.
     */
    public static final int WX_SCENE = 0;
    public static final int TIMELINE_SCENE = 1;

    /**
     * 发送文本消息
     *
     * @param mContext 上下文
     * @param Scene    WX_SCENE代表会话 TIMELINE_SCENE代表朋友圈
     * @param text     待分享的文字内容
     */
    public void shareTextToWX(Context mContext, final int Scene, String text, String description) {

        // Blank text is replaced by a fixed default slogan, so the shared text is never blank.
        text = StringUtils.isBlank(text) ? "省钱365,返利真靠谱" : text;

        checkInstallWx(mContext);

        final String appId = "YOUR_WX_APP_ID";
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, appId);

        final WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = text;
        final WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxTextObject;
        // The description is attached as given, with no default.
        wxMediaMessage.description = description;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = wxMediaMessage;
        req.scene = Scene;
        wxApi.sendReq(req);
    }

    /**
     * 微信分享网页
     *
     * @param mContext     上下文
     * @param Scene        WX_SCENE代表会话 TIMELINE_SCENE代表朋友圈
     * @param title        分享的标题
     * @param description  分享的描述
     * @param webpageUrl   分享网页的url
     * @param resourceName 未使用
     */
    public void shareWebToWX(final Context mContext, final int Scene, String title, final String description, final String webpageUrl, final String resourceName) {

        // Only the title gets a default; description and webpageUrl are sent as given.
        title = StringUtils.isBlank(title) ? "省钱365,返利真靠谱" : title;

        checkInstallWx(mContext);

        final String appId = "YOUR_WX_APP_ID";
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, appId);

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bitmap;
            // The thumbnail is always the bundled share_logo image, whatever page is being shared.
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_logo);
            msg.setThumbImage(bitmap);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = Scene;
        wxApi.sendReq(req);

    }

    /**
     * 分享图片
     *
     * @param mContext 上下文
     * @param Scene    WX_SCENE代表会话 TIMELINE_SCENE代表朋友圈
     */
    public void shareBitmapToWX(final Context mContext, final int Scene) {

        checkInstallWx(mContext);

        final String appId = "YOUR_WX_APP_ID";
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, appId);
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_logo);

        // The full-size bitmap becomes the shared image, and the thumbnail is a 100x100 scaled
        // copy made from it.
        final WXImageObject wxImageObject = new WXImageObject(bitmap);
        final WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        // The bitmap is recycled once both the image object and the scaled copy exist; nothing
        // below uses it again.
        bitmap.recycle();
        // Passing true makes bmpToByteArray recycle scaleBitmap after compressing it, so the
        // thumbnail bitmap is freed too.
        wxMediaMessage.thumbData = bmpToByteArray(scaleBitmap, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        req.scene = Scene;
        wxApi.sendReq(req);
    }

    /**
     * Bitmap转byte[]
     *
     * @param bmp         图片转byte[]
     * @param needRecycle 回收
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect, and the whole image is written
        // to memory.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress has captured the bytes; with needRecycle true, callers
        // must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before close, so they are returned even if close throws.
        final byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 分享事务加了时间戳
     */
    private String buildTransaction(final String type) {
        // For example, type "img" at a millisecond time of 12345 gives "img12345", and a null type
        // gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
