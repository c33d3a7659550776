/*
 * Loads a batch of feed ads for one slot. loadNativeAd checks the options, starts a timeout timer
 * and posts a JSON request through HttpService, passing this object as the ShowData callback.
 * setData either builds ADNativeView objects from the server's own creatives or, for a third-party
 * reply, uses selectAdType to hand the slot to one of three ad SDK loaders. When a third-party
 * load fails, loadAdFailed can retry once with the reply's bottom creative before reporting
 * failure. All paths share the isTimeOut flag and the timer, and the monitoring URL fields hold
 * the current creative's URLs for the monitor calls and views that follow.
 */
package com.mivanix.adsdk.awo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.ADNativeLoadListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.widget.ADNativeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告加载
 */
public class XKXAdNative implements ShowData<ReturnCode> {
    private final String TAG = XKXAdNative.class.getSimpleName();//日志

    private Context mContext;//上下文

    private ADNativeLoadListener mNativeListener; //信息流广告加载监听

    private HttpService httpService;  //网络请求实例

    /**
     * Failures report reqtagid when it is non-empty and otherwise posid as the slot identifier.
     */
    private String reqtagid; //广告位id

    private String mediaid; //子媒体id

    private String posid; //广告位id

    /**
     * Capped at 10 in loadNativeAd, then passed unchanged as the requested count to the TTAdNative
     * and NativeUnifiedAD loaders.
     */
    private int adCountNum = 0;  //根据开发者填写判断加载条数

    private String requestId;//本地请求id

    /**
     * Stays 0 until setData picks a creative and is passed to every listener call, so on a fresh
     * instance failures before setData report 0.
     */
    private int adType;//广告类型

    private int position; //开发者传过来的标识

    private int width;  //广告视图宽度

    private int height; //广告视图高度

    /**
     * Set only by the timer callback and cleared by getData; once true, server and SDK callbacks
     * return before reaching the listener.
     */
    private  boolean isTimeOut;  //是否超时

    /**
     * Milliseconds, capped at Constants.MAX_DEALY; 0 means the caller gave no timeout, and setData
     * then takes the reply's adTimeOut instead.
     */
    private int adDelay=0;  //最大值10S 具体时间根据返回结果来定
    /**
     * Style key handed to ADNativeView for third-party ads; it keeps its previous value when the
     * reply's style is empty. Server creatives use "1" regardless.
     */
    private String infoStyle="1";//信息流的样式
    private BaseTimer baseTimer; //开始计时器
    /**
     * True while a bottom creative is still available; loadAdFailed clears it before using it, so
     * the fallback runs at most once per reply.
     */
    private  boolean isExistBottom; //该值标记是否存在兜底
    private int imgWidth;
    private int imgHeight;
    private  String processId;
            
    /**
     * The fields from here to clickUrl are filled from the current creative and read by the
     * DspBuriedPoint calls and the views built afterwards.
     */
    private boolean isListen;//是否监控
    private String listenReqUrl;//请求第三方URL监控
    private String listenRespUrl;//响应第三方URL监控
    private String listenDspRespUrl;//dsp请求返回结果监控
    private String listenRespFailUrl;//dsp失败监控
    private String listenRespTimeOutUrl; //dsp超时监控
    private List<String> exposureUrlList;//展示监测
    private String clickUrl;//点击监测

    /**
     * Last server reply; loadAdFailed reads its bottom creative and info style for the fallback
     * load.
     */
    private ReturnCode returnCode;//返回code

    /**
     * Only stores the context; each load call supplies its own listener and options.
     */
    public XKXAdNative(Context context) {
        mContext = context;
    }

    /**
     * 请求数据
     */
    public void loadNativeAd(AdOption adOption, ADNativeLoadListener nativeListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        // A request needs either a tag id or both a media id and a pos id; with neither, it fails
        // at once, before any timer starts or request is sent.
        if (TextUtils.isEmpty(adOption.getTagId()) && (TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId()))) {
            nativeListener.onNativeFail("NoaID or posId se medit", adType,"",position);
            return;
        } else if ((TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId())) && TextUtils.isEmpty(adOption.getTagId())) {
            nativeListener.onNativeFail("No tagid set", adType,"",position);
            return;
        } else if (adOption.getWidth() == 0 || adOption.getHeight() == 0) {
            if (!TextUtils.isEmpty(adOption.getTagId())){
                nativeListener.onNativeFail("No width or height set", adType,adOption.getTagId(), position);
            }else {
                nativeListener.onNativeFail("No width or height set", adType,adOption.getPosId(), position);
            }
            return;
        }else {
            // Each accepted call gets a fresh request id, used in the request body and in the
            // count calls.
            requestId= RequestIdInfo.getRequestId();
            // The timeout option is in seconds: 3.5 gives 3500 ms. Values above MAX_DEALY are
            // capped, and 0 or less leaves the timer to be started later from the server's
            // adTimeOut.
            int delayMillis= (int) (adOption.getTimeout()*1000.0);
            if (delayMillis <= Constants.MAX_DEALY){//根据配置的时间来定值
                adDelay=delayMillis;
                if (adDelay>0){
                    startTimer();
                }
            }else {
                adDelay=Constants.MAX_DEALY;
                startTimer();
            }
            width = adOption.getWidth();
            height = adOption.getHeight();
            imgWidth=adOption.getImgWidth();
            imgHeight=adOption.getImgHeight();
            reqtagid = adOption.getTagId();
            mediaid = adOption.getMediaId();
            posid = adOption.getPosId();
            position = adOption.getPosition();
            processId= adOption.getProcessId();
            // Records the load attempt before the request is built.
            DspBuriedPoint.getInstance().listenForCount(mContext,TAG,reqtagid,mediaid,posid,requestId);
    
            mNativeListener = nativeListener;
    
            // Amount is capped at 10, so 15 becomes 10; smaller values, including 0, pass through
            // unchanged.
            int amount = adOption.getAmount();
            if (amount > 10) {
                amount = 10;
            }
            this.adCountNum = amount;
    
            int sendCodeWidth = adOption.getWidth();
            int sendCodeHeight = adOption.getHeight();

            //封装请求参数
            getData(adOption.getTagId(),sendCodeWidth,sendCodeHeight);

        }
    }

    /**
     * 封装请求参数
     */
    private void getData(String tagid,int sendCodeWidth,int sendCodeHeight) {
        // Clears a timeout flag left by an earlier load on this instance before the new request
        // goes out.
        isTimeOut = false;
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(tagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        // Width and height are sent as strings, so 320 becomes "320".
        String adWidth = "" + sendCodeWidth;
        String adHeight = "" + sendCodeHeight;
        adposition.setWidth(adWidth);
        adposition.setHeight(adHeight);
        adposition.setCreativetype(Constants.CREATIVE_TYPE_FEED);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);

        // If device info cannot be read, the error is logged and the request still goes out
        // without setDevice having been called.
        try {//获取手机信息
            GetDeviceBeanUtils deviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCode.setDevice(deviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG, "xkxsdk:get phone info error");
        }

        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);

        sendCode.setAdposition(adposition);
        DspBuriedPoint.getInstance().listenDPSForCount(mContext,TAG, tagid, mediaid, posid, requestId);
        // The serialized SendCode is the whole request body; this object is passed as the ShowData
        // callback whose setData and setMessage handle the reply.
        String sendStr = JsonUtil.toJson(sendCode);
        // HttpService is fetched lazily and reused for later loads on this instance.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.getADData(this, sendStr, mContext);
    }

    
    /**
     * The timer fires once after adDelay. Setting isTimeOut makes every later server or SDK
     * callback of this request return without calling the listener again, so after a timeout the
     * listener only sees this failure.
     */
    private void startTimer(){//开始计时器
        // One BaseTimer is reused per instance.
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen, listenRespTimeOutUrl);
                isTimeOut = true;
                Log.d(TAG,"xkxSdk timeOut");
                // The slot is identified by tag id when set, else by pos id.
                if (!TextUtils.isEmpty(reqtagid)) {
                    mNativeListener.onNativeFail("xkxSdk timeOut", adType,reqtagid, position);
                }else {
                    mNativeListener.onNativeFail("xkxSdk timeOut", adType,posid, position);
                }
                stopTimer();
            }
        });
    }

    /**
     * Kills the timer only if one exists and is running, so calling this after the timer fired or
     * before any timer started has no effect.
     */
    private void stopTimer(){//结束计时器
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    @Override
    public void setData(ReturnCode data, String json) {
        // After a timeout the reply is only recorded as late and dropped, because the listener has
        // already received the timeout failure.
        if (isTimeOut){ //判断超时
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext,TAG,reqtagid,mediaid,posid,requestId);
            return;
        }
        // A null reply is a failure; the timer is stopped so it cannot report a second failure.
        if (data == null) {
            if (!TextUtils.isEmpty(reqtagid)){
                mNativeListener.onNativeFail("return data is null", adType,reqtagid, position);
            }else {
                mNativeListener.onNativeFail("return data is null", adType,posid, position);
            }
            stopTimer();
            return;
        }
        returnCode = data;
        //respType：响应内容类型（ 0：默认，创意内容; 1：第三方，跳转第三方请求,返回广告数据）
        final String respType = data.getRespType();
        // Third-party reply: the creative must name an ad type, otherwise the load fails here.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)){
            LogConsole.d(TAG,"第三方创意");
            if (data.getThirdPartyCreative()==null||data.getThirdPartyCreative().getType()==null||"".equals(data.getThirdPartyCreative().getType())){
                mNativeListener.onNativeFail("return data is null", adType,reqtagid, position);
                stopTimer();
                return;
            }
            // When the caller gave no timeout, the reply's adTimeOut becomes adDelay and the timer
            // starts only now; a timeout from the caller takes priority.
            int adTimeOut= Integer.parseInt(returnCode.getAdTimeOut());
            if (adDelay<=0){//根据配置的时间来定值
                adDelay=adTimeOut;
                startTimer();
            }
            isExistBottom=data.isExistBottom();//标记是否存在兜底
            
            // Monitoring URLs come from the third-party creative, so the request, response,
            // failure and timeout calls and the built views all use them.
            isListen =data.getThirdPartyCreative().isListen();
            listenReqUrl=data.getThirdPartyCreative().getListenReqUrl();
            listenRespUrl = data.getThirdPartyCreative().getListenRespUrl();
            listenDspRespUrl = data.getThirdPartyCreative().getListenDspRespUrl();
            listenRespFailUrl = data.getThirdPartyCreative().getListenRespFailUrl();
            listenRespTimeOutUrl = data.getThirdPartyCreative().getListenRespTimeOutUrl();
            exposureUrlList = data.getThirdPartyCreative().getExposureUrl();
            clickUrl = data.getThirdPartyCreative().getClickUrl();
            
            // The numeric type picks the SDK in selectAdType; a type equal to Constants.BAIDU, for
            // example, loads through BaiduNative.
            adType = Integer.parseInt(data.getThirdPartyCreative().getType());
            // An empty info style keeps the previous value, which is "1" on a fresh instance.
            if (!data.getThirdPartyCreative().getInfoStyle().isEmpty()){
                infoStyle=data.getThirdPartyCreative().getInfoStyle();
            }

            // The DSP response monitor fires before any SDK request is made.
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext,TAG,isListen,listenDspRespUrl);//dsp返回监控
            //判断第三方是什么
            selectAdType(adType,data.getThirdPartyCreative().getTagId(),data.getThirdPartyCreative().getAccountId(),data);
            
        }else if (Constants.RESP_TYPE_DEFAULT.equals(respType)){
            // Server creative reply: ads are built directly from the default creative list, with
            // no SDK involved.
            LogConsole.d(TAG,"默认创意");
            adType=Constants.DEFAULT_AD;
            // An empty list fails at once, and the timer is stopped first.
            if (data.getDefaultCreativeList().isEmpty()){
                stopTimer();
                if (!TextUtils.isEmpty(reqtagid)){
                    mNativeListener.onNativeFail("return data is null", adType,reqtagid, position);
                }else {
                    mNativeListener.onNativeFail("return data is null", adType,posid, position);
                }
                return;
            }
            int adTimeOut= Integer.parseInt(returnCode.getAdTimeOut());
            if (adDelay<=0){//根据配置的时间来定值
                adDelay=adTimeOut;
                startTimer();
            }
            LogConsole.d(TAG,"xkx","ll");

            // Monitoring URLs come from the first creative only, though one view is built per
            // creative.
            ReturnCode.DefaultCreative defaultCreative = data.getDefaultCreativeList().get(0);
            isListen =defaultCreative.isListen();
            listenReqUrl=defaultCreative.getListenReqUrl();
            listenRespUrl = defaultCreative.getListenRespUrl();
            listenDspRespUrl = defaultCreative.getListenDspRespUrl();
            listenRespFailUrl = defaultCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();

            DspBuriedPoint.getInstance().listenDspRespUrl(mContext,TAG,isListen,listenDspRespUrl);//dsp返回监控
            xkxNativeAd(data.getDefaultCreativeList());
        }
    }

    /**
     * 判断第三方是什么
     */
    private void selectAdType(int adType, String tagId, String accountId,ReturnCode data) {
        // Each known type fires the request monitor and then starts that SDK's load, whose result
        // comes back through the listener set up in the loader. The adType parameter shadows the
        // field, and both callers pass the field's current value.
        if (adType==Constants.BAIDU){ //百度广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
            LogConsole.d(TAG,"baidu","ll");
            getBdFeedNativeData(tagId,data);
        }else if (adType==Constants.TENGXUN){ //腾讯广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
            LogConsole.d(TAG,"tencent","ll");
            getTXFeedNativeData(accountId, tagId,data);
        }else if (adType==Constants.CSJ){ //穿山甲广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
            LogConsole.d(TAG,"csj","ll");
            getCSJFeedNativeData(tagId,data);
        }else { //返回第三方空
            // An unknown type fails with type 0 rather than the parsed value, and the timer is
            // stopped.
            mNativeListener.onNativeFail("no third adType",0, reqtagid, position);
            stopTimer();
        }
    }


    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    @Override
    public void setMessage(String msg) {
        // Error text from the network layer is dropped after a timeout; otherwise it goes to the
        // listener and the timer is stopped.
        if (isTimeOut){ //判断超时
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        if (!TextUtils.isEmpty(reqtagid)){
            mNativeListener.onNativeFail(msg, adType, reqtagid, position);
        }else {
            mNativeListener.onNativeFail(msg, adType, posid, position);
        }
        stopTimer();
    }

    /**
     * Shared failure path for all three SDK loaders. The failure monitor fires before the timeout
     * check, so the failure is recorded even when the listener is no longer told.
     */
    private void loadAdFailed(String platform,String errMessage){
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext,TAG,isListen,listenRespFailUrl);
        if (isTimeOut){ //判断超时
            return;
        }
        // With a bottom creative, the flag is cleared first, its monitoring URLs and type replace
        // the current ones, and selectAdType loads it. If that load fails too, control comes back
        // here with the flag false and onNativeFail is called once.
        if (isExistBottom && returnCode!=null){
            isExistBottom=false;
            ReturnCode.BottomCreativeBean bottomCreative=returnCode.getBottomCreative();
            isListen =bottomCreative.isListen();
            listenReqUrl=bottomCreative.getListenReqUrl();
            listenRespUrl = bottomCreative.getListenRespUrl();
            listenDspRespUrl = bottomCreative.getListenDspRespUrl();
            listenRespFailUrl = bottomCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreative.getListenRespTimeOutUrl();
            exposureUrlList = bottomCreative.getExposureUrl();
            clickUrl = bottomCreative.getClickUrl();
            // The info style still comes from the third-party creative, not from the bottom one.
            if (!returnCode.getThirdPartyCreative().getInfoStyle().isEmpty()){
                infoStyle=returnCode.getThirdPartyCreative().getInfoStyle();
            }
            adType=Integer.parseInt(bottomCreative.getType());
            selectAdType(adType,bottomCreative.getTagId(),bottomCreative.getAccountId(),returnCode); //拿兜底数据
        }else {
            if (!TextUtils.isEmpty(reqtagid)){
                mNativeListener.onNativeFail(errMessage, adType, reqtagid, position);
            }else {
                mNativeListener.onNativeFail(errMessage, adType, posid, position);
            }
            stopTimer();
        }
    }

    /**
     * xkx广告
     */
    private void xkxNativeAd(List<ReturnCode.DefaultCreative> nmgADArray) {

        // Server ads are built in this call, so the timer is stopped before any views exist and
        // cannot fire during delivery.
        if (isTimeOut){ //判断超时
            return;
        }
        stopTimer(); //关闭定时器

        // 返回数据，展示广告
        if (nmgADArray != null && nmgADArray.size() > 0) {
            // Response and request monitors both fire here, because no separate SDK request was
            // made.
            DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);//返回监控
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);//请求监控
            List<ADNativeView> nmgADNativeView = new ArrayList<>();//广告视图类数组
            // One ADNativeView per creative, each carrying its own click and exposure URLs and
            // style "1".
            for (ReturnCode.DefaultCreative nmgADData : nmgADArray) {
                NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                nmgNativeResponse.setImgUrlOne(nmgADData.getMaterialPathOne());
                nmgNativeResponse.setTitle(nmgADData.getInfoTitle());
                nmgNativeResponse.setNMGData(nmgADData);
                nmgNativeResponse.setClickUrl(nmgADData.getClickUrl());//点击监测
                nmgNativeResponse.setExposureUrl(nmgADData.getExposureUrl());//展示监测
                nmgNativeResponse.setShowAdDesc(true);
                nmgADNativeView.add(new ADNativeView(mContext,"1", nmgNativeResponse, width, height,imgWidth,imgHeight));
            }
            // The whole list is delivered in a single onNativeLoad call.
            mNativeListener.onNativeLoad(nmgADNativeView,adType, reqtagid, position);
        } else {//数据为空
            if (!TextUtils.isEmpty(reqtagid)){
                mNativeListener.onNativeFail("xkxData is null", adType,reqtagid, position);
            }else {
                mNativeListener.onNativeFail("xkxData is null", adType,posid, position);
            }
        }
    }

    /**
     * 请求穿山甲广告
     *
     * @param codeId 穿山甲id
     */
    private void getCSJFeedNativeData(String codeId,ReturnCode returnCode){
        // Images are requested at 640 by 320, with up to adCountNum ads.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(adCountNum) //请求广告数量
                .build();
        // TTAdManagerHolder.get() supplies the SDK manager, and a new ad native is created for
        // each load.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // The error code and message are joined into the failure text: code 5 with message
                // "x" gives "load error : 5, x".
                loadAdFailed("csj","load error : " + i + ", " + s);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // The response monitor fires even when the load arrives after a timeout; the ads
                // are then dropped.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);//返回监控
                if (isTimeOut){ //判断超时
                    return;
                }
                // Stopping the timer before building the views means a timeout failure cannot
                // follow while the views are being built.
                stopTimer();
                if (list != null && list.size() > 0) { // 返回数据，展示广告
                    List<ADNativeView> nmgNativeView = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                        // Only the first image of each ad is used.
                        nmgNativeResponse.setImgUrlOne(list.get(i).getImageList().get(0).getImageUrl());
                        nmgNativeResponse.setLogoBitmap(list.get(i).getAdLogo());//展示的logo图
                        nmgNativeResponse.setTitle(list.get(i).getTitle());
                        nmgNativeResponse.setTTData(list.get(i));
    
                        // Click and exposure monitor URLs come from the creative being loaded
                        // and are the same for every ad in the list.
                        nmgNativeResponse.setClickUrl(clickUrl);//点击监测
                        nmgNativeResponse.setExposureUrl(exposureUrlList);//展示监测
    
                        nmgNativeResponse.setShowAdDesc(true);
                        nmgNativeView.add(new ADNativeView(mContext,infoStyle, nmgNativeResponse, width, height,imgWidth,imgHeight));
                    }
                    // One view per returned ad, all using the current infoStyle and the slot's
                    // sizes.
                    mNativeListener.onNativeLoad(nmgNativeView,adType, reqtagid, position);
                } else {
                    if (!TextUtils.isEmpty(reqtagid)){
                        mNativeListener.onNativeFail("csjData is null", adType,reqtagid, position);
                    }else {
                        mNativeListener.onNativeFail("csjData is null", adType,posid, position);
                    }
                }
            }
        });

    }

    /**
     * 请求腾讯广告
     *
     * @param appId 腾讯appId
     * @param posId 腾讯广告id
     */
    private void getTXFeedNativeData(String appId, String posId,ReturnCode returnCode){
        // appId receives the creative's accountId and posId its tagId, in the order that
        // selectAdType passes them.
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(mContext, appId, posId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Same order as the other loaders: response monitor, timeout check, then timer
                // stop.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);//返回监控
                if (isTimeOut){ //判断超时
                    return;
                }
                stopTimer();
                if (list != null && list.size() > 0) { // 返回数据，展示广告
                    List<ADNativeView> nmgNativeView = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                        nmgNativeResponse.setImgUrlOne(list.get(i).getImgUrl());
                        nmgNativeResponse.setTitle(list.get(i).getTitle());
                        nmgNativeResponse.setTXData(list.get(i));
    
                        // Every view gets the same click and exposure URLs from the current
                        // creative.
                        nmgNativeResponse.setClickUrl(clickUrl);//点击监测
                        nmgNativeResponse.setExposureUrl(exposureUrlList);//展示监测
    
                        nmgNativeView.add(new ADNativeView(mContext,infoStyle, nmgNativeResponse, width, height,imgWidth,imgHeight));
                    }
                    mNativeListener.onNativeLoad(nmgNativeView,adType, reqtagid, position);
                } else {
                    if (!TextUtils.isEmpty(reqtagid)){
                        mNativeListener.onNativeFail("tencentData is null", adType,reqtagid, position);
                    }else {
                        mNativeListener.onNativeFail("tencentData is null", adType,posid, position);
                    }
                }

            }

            @Override
            public void onNoAD(AdError adError) {
                // Failure goes through loadAdFailed, which may switch to the bottom creative.
                loadAdFailed("tencent",adError.getErrorMsg());
            }
        });
        // Asks for adCountNum ads, which arrive in onADLoaded above.
        mAdManager.loadData(adCountNum);
    }

    /**
     * 订阅百度广告
     *
     * @param adId 百度广告id
     */
    private void getBdFeedNativeData(String adId, ReturnCode returnCode){
        // adId is the creative's tagId, passed in by selectAdType.
        BaiduNative baiduNative = new BaiduNative(mContext, adId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // The error code's text becomes the failure message passed to loadAdFailed.
                loadAdFailed("baidu",nativeErrorCode.toString());
            }

            /**
             * 物料返回时回调
             */
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);//返回监控
                if (isTimeOut){ //判断超时
                    return;
                }
                stopTimer(); // 定时器关闭
                if (list != null && list.size() > 0) { // 返回数据，展示广告
                    List<ADNativeView> nmgNativeView = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                        // This SDK supplies the logo as a URL, unlike the bitmap taken from
                        // TTFeedAd.
                        nmgNativeResponse.setImgUrlOne(list.get(i).getImageUrl());
                        nmgNativeResponse.setLogoUrl(list.get(i).getBaiduLogoUrl());
                        nmgNativeResponse.setTitle(list.get(i).getTitle());
                        nmgNativeResponse.setBDData(list.get(i));
    
                        nmgNativeResponse.setClickUrl(clickUrl);//点击监测
                        nmgNativeResponse.setExposureUrl(exposureUrlList);//展示监测
    
                        nmgNativeResponse.setShowAdDesc(true);
                        nmgNativeView.add(new ADNativeView(mContext,infoStyle, nmgNativeResponse, width, height,imgWidth,imgHeight));
                    }
                    mNativeListener.onNativeLoad(nmgNativeView,adType, reqtagid, position);
                } else {
                    if (!TextUtils.isEmpty(reqtagid)){
                        mNativeListener.onNativeFail("baiduData is null", adType,reqtagid, position);
                    }else {
                        mNativeListener.onNativeFail("baiduData is null", adType,posid, position);
                    }
                }
            }
        });

        // The request starts only after the listener has been attached in the BaiduNative
        // constructor above.
        RequestParameters parameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(parameters);
    }


}
