/*
 * Static helpers for the OCR capture flow. It builds a JSON request body from the session's
 * per-card settings and the current OCR type, signs that body into TC3-HMAC-SHA256 header maps,
 * and sends signed POSTs asynchronously. It also builds the loading, reminder and progress
 * dialogs, maps OCR types to tip strings and card codes, cancels a running recognition, and checks
 * whether a host is reachable using a cached lookup capped at five seconds. All shared state lives
 * in the SdkSession.Holder.INSTANCE singleton (credentials, card parameters, host cache) and the
 * OcrGlobalConfig.GlobalConfigHolder.instance singleton (current type, custom UI, callback).
 * Session parameters and the current OCR type must be set before a body is built or signed. The
 * body string that is hashed into the signature must be the same string that is sent.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrCallback;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.common.OcrReporter;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkSession;
import com.tencent.ocr.sdk.component.LoadingView;
import com.tencent.ocr.sdk.component.ProgressDialog;
import com.tencent.ocr.sdk.component.RemindDialogView;
import com.tencent.ocr.sdk.entity.IdCard;
import com.tencent.ocr.sdk.net.HostResolver;
import com.tencent.ocr.sdk.net.OcrNetException;
import com.tencent.ocr.sdk.utils.DebugConfig;
import com.tencent.ocr.sdk.utils.LoadingConfig;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no fields; every piece of state it reads or writes belongs to the SdkSession or
 * OcrGlobalConfig singletons.
 */
public class OcrHelper {

    /**
     * Euclidean distance. For example, (0,0) and (3,4) give dx 3 and dy 4, so sqrt(9+16)=5.0. The
     * squares are summed as int values, and only the square root is taken in double.
     */
    public static double distance(Point p, Point p2) {
        int x = p.x - p2.x;
        int y = p.y - p2.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * A null context returns "" before any resource lookup. A null ocrType still gets the identify
     * suffix, because getTipText returns "" for it.
     */
    public static String getIdentifyTitle(Context context,OcrType ocrType){
        if (context==null){
            return "";
        }
        StringBuilder sb = new StringBuilder(getTipText(context,ocrType));
        sb.append(context.getString(R.string.txy_ocr_txt_identify));
        return sb.toString();
    }

    /**
     * Matching is by enum position, not by name, so reordering OcrType constants silently changes
     * the codes returned. Several ordinals share a code (7, 9, 27 and 28 all give 5). Any ordinal
     * without a case gives 0, and a null ocrType throws NullPointerException at ordinal().
     */
    public static int getCardTypeCode(OcrType ocrType){
        // 按 OcrType 的声明序号映射卡片类型编码
        switch (ocrType.ordinal()){
            case 0:
                return 1;
            case 1:
                return 2;
            case 5:
                return 3;
            case 6:
            case 29:
                return 4;
            case 7:
            case 9:
            case 27:
            case 28:
                return 5;
            case 17:
            case 18:
                return 6;
            case 24:
                return 7;
            case 34:
                return 9;
            default:
                return 0;
        }
    }


    /**
     * 构造签名请求头
     */
    public static HashMap<String, String> buildSignedHeaders(String reqData) throws OcrNetException {
        // Reads the credentials and action from the session, picks a region from the current OCR
        // type's ordinal, and delegates to createSignedHeadersWithRegion, which fixes the host and
        // service.
        String region;
        SdkSession sdkSession = SdkSession.Holder.INSTANCE;
        String token = sdkSession.ocrParams.getTempToken();
        String secretId = sdkSession.ocrParams.getSecretId();
        String secretKey = sdkSession.ocrParams.getSecretKey();
        String service = sdkSession.ocrParams.getAction();
        // Sent as X-TC-Version. It differs from the version hard-coded in createSignedHeaders, so
        // the two signing paths are not interchangeable.
        String version = "2018-11-19";

        // 按 OcrType 的声明序号选择地域
        switch (OcrGlobalConfig.GlobalConfigHolder.instance.getCurrentOcrType().ordinal()) {
            case 0:
            case 1:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
                region = "ap-singapore";
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 34:
                region = "ap-hongkong";
                break;
            case 24:
                region = "ap-bangkok";
                break;
            // Ordinals with no case here, such as 3, 4, 8 and 10 through 16, get the default
            // region.
            default:
                region = "ap-guangzhou";
        }
        // Stays null only when signing throws, and in that case the method throws instead. Callers
        // therefore never receive null, but the exception carries a fixed message without the
        // original cause.
        HashMap<String, String> headers = null;
        try {
            headers = createSignedHeadersWithRegion(reqData,secretId,secretKey,token,service,version,region);
        } catch (Exception e) {
            throw new OcrNetException("getAuthorization happen Exception!");
        }
        return headers;
    }

    /**
     * 创建 loading 弹窗 view
     */
    public static Dialog createLoadingDialog(Activity activity, LoadingConfig loadingConfig, DialogInterface.OnCancelListener onCancelListener) {
        // Returns null rather than a dialog when the activity is missing or finishing, so callers
        // must null-check before calling show().
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Context context = null;
        // For an activity embedded in a parent, the parent becomes the dialog's context, while
        // setOwnerActivity below still records the child.
        if (activity.getParent() != null) {
            context = activity.getParent();
        }else {
            context = activity;
        }
        Dialog dialog = new Dialog(context, R.style.SDKDialog);
        // With no cancel listener, back-press cancellation is disabled entirely. Supplying a
        // listener enables cancellation and routes it to that listener.
        if (onCancelListener == null) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancelListener);
        }
        LoadingView loadingView = new LoadingView(context);
        // loadingConfig must be non-null; its text is handed straight to the view.
        loadingView.setLoadingText(loadingConfig.loadingText);
        ViewGroup.LayoutParams loadLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(loadingView,loadLp);
        dialog.setOwnerActivity(activity);

        return dialog;
    }
    /**
     * Unlike the other dialog builders, this one does not check for a null or finishing activity;
     * a null parentActivity throws at getParent(). The returned dialog is always non-cancelable,
     * so the button listeners are the only way to respond to it.
     */
    public static Dialog createRemindDialog(Activity parentActivity,
                                            String title, String desc, String positiveText, String negativeText, boolean isFullScreen, boolean isOnlyOneButton,
                                            View.OnClickListener cancelOnClickListener,
                                            View.OnClickListener positiveOnClickListener) {
        Context context;
        if (parentActivity.getParent() != null) {
            context = parentActivity.getParent();
        } else {
            context = parentActivity;
        }
        CustomConfigUi customConfigUi = OcrGlobalConfig.GlobalConfigHolder.instance.customUi;
        int theme = R.style.SDKDialog;
        // A custom style of -2 keeps the default SDKDialog theme; any other value replaces it.
        if (customConfigUi != null && customConfigUi.getRemindDialogCommonStyle() != -2) {
            theme = customConfigUi.getRemindDialogCommonStyle();
        }
        final Dialog dialog = new Dialog(context, theme);
        RemindDialogView remindDialogView = new RemindDialogView(context, null);
        remindDialogView.contextView.setVisibility(View.VISIBLE);
        // A null or empty desc or title leaves the view's own default text. A null or empty button
        // label hides that button with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(desc)) {
            remindDialogView.contextView.setText(desc);
        }
        if (!TextUtils.isEmpty(title)) {
            remindDialogView.titleView.setText(title);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            remindDialogView.positiveView.setText(positiveText);
        } else {
            remindDialogView.positiveView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            remindDialogView.noPositiveView.setText(negativeText);
        } else {
            remindDialogView.noPositiveView.setVisibility(View.GONE);
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        // Caps the height at 500 dp converted to pixels with rounding. At density 2.0 this is
        // 500*2+0.5=1000.5, which truncates to 1000 px; at density 1.5 it is 750.5, which
        // truncates to 750 px.
        int maxHeight = (int) (500 * density + 0.5f);
        remindDialogView.setMaxHeight(maxHeight);

        // Listeners are passed through as given, including null.
        remindDialogView.setButton(positiveOnClickListener);
        remindDialogView.setCancelButton(cancelOnClickListener);
        remindDialogView.setIsOnlyOneButton(isOnlyOneButton);
        if(customConfigUi!=null)
            remindDialogView.setCommonBgLayoutColor(customConfigUi.getRemindDialogCommonBgColor());
        // The custom texts, colors and labels apply only when both a title argument and a custom
        // UI exist. Only null is tested, so an empty title still enables them. They run after the
        // labels set from the arguments.
        if (title != null&&customConfigUi!=null) {
            remindDialogView.setContextText(customConfigUi.getRemindDialogText());
            remindDialogView.setPositiveTextColor(customConfigUi.getRemindDialogConfirmColor());
            remindDialogView.setNoPositiveTextColor(customConfigUi.getRemindDialogCancelColor());
            remindDialogView.setContextTextColor(customConfigUi.getRemindDialogTextColor());
            remindDialogView.setContextTextSize(customConfigUi.getRemindDialogTextSize());
            remindDialogView.setPositiveText(customConfigUi.getRemindDialogConfirmText());
            remindDialogView.setNoPositiveText(customConfigUi.getRemindDialogCancelText());
            remindDialogView.setShowTitle(customConfigUi.isRemindDialogShowTitle());
            // When the cancel text is not configured to sit on the left, the two buttons' current
            // text colors are exchanged. This runs after the custom colors above, so the
            // configured confirm color ends up on the cancel button, and the cancel color on the
            // confirm button.
            boolean isChangeButtonRight = !customConfigUi.isRemindDialogChangeModeTextOnLeft();
            TextView noPositiveView = remindDialogView.noPositiveView;
            if(noPositiveView!=null && remindDialogView.positiveView!=null && isChangeButtonRight){
                // Both colors are read before either is written; writing one first would lose it.
                int noPositiveColor = noPositiveView.getCurrentTextColor();
                int positiveColor = remindDialogView.positiveView.getCurrentTextColor();
                remindDialogView.noPositiveView.setTextColor(positiveColor);
                remindDialogView.positiveView.setTextColor(noPositiveColor);
            }
        }


        // Full-screen mode fixes the content width at half the display width, for example 960 px
        // on a display 1920 px wide. Without a WindowManager it falls back to wrapping the
        // content. Otherwise the content fills the width.
        if (isFullScreen) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                float remindDialogScreenWidthRatio = 0.5f;
                int width = (int) (displayMetrics.widthPixels * remindDialogScreenWidthRatio);
                ViewGroup.LayoutParams loadLp = new ViewGroup.LayoutParams(
                        width, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.addContentView(remindDialogView, loadLp);
            } else {
                ViewGroup.LayoutParams loadLp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.addContentView(remindDialogView, loadLp);
            }
        } else {
            ViewGroup.LayoutParams loadLp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(remindDialogView, loadLp);
        }
        dialog.setOwnerActivity(parentActivity);
        dialog.setCancelable(false);
        // Applied after the content is added. The window itself wraps its content whichever layout
        // params were chosen above.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Returns null for a missing or finishing activity, just as createLoadingDialog does.
     */
    public static ProgressDialog createScreenSizedDialog(Activity parentActivity, int style,
                                                         DialogInterface.OnCancelListener onCancelListener) {
        if (parentActivity == null || parentActivity.isFinishing()) {
            return null;
        }
        Activity context;
        if (parentActivity.getParent() != null) {
            context = parentActivity.getParent();
        } else {
            context = parentActivity;
        }

        ProgressDialog dialog = new ProgressDialog(context, onCancelListener);
        dialog.setStyle(style);

        // If there is no WindowManager, the dialog keeps the size its style gives it.
        WindowManager manager = context.getWindowManager();
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // For example, a 1080x2340 screen gives a height of (int)(2340*0.16)=374 px and a
            // width of (int)(1080*0.63)=680 px.
            float screenHeightRatio = 0.16f;
            float screenWidthRatio = 0.63f;
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = (int) (point.y * screenHeightRatio);
            lp.width = (int) (point.x * screenWidthRatio);
            window.setAttributes(lp);
        }
        return dialog;

    }

    /**
     * A null type returns "" without touching the context. A non-null type with a null context
     * throws at getString. Front and back variants share one tip, and any type not listed gets the
     * generic card tip.
     */
    public static String getTipText(Context context,OcrType ocrType){
        if (ocrType==null){
            return "";
        }
        int textId = R.string.txy_ocr_tip_card;
        if(ocrType==OcrType.IDCardOCR_FRONT || ocrType==OcrType.IDCardOCR_BACK){
            textId = R.string.txy_ocr_tip_id_card;
        }else if(ocrType==OcrType.BankCardOCR){
            textId = R.string.txy_ocr_tip_bank_card;
        }else if(ocrType==OcrType.VinOCR){
            textId = R.string.txy_ocr_tip_car_vin;
        }else if(ocrType==OcrType.BusinessCardOCR){
            textId = R.string.txy_ocr_tip_business_card;
        } else if(ocrType == OcrType.IDCardOCR_HK03) {
            textId = R.string.txy_ocr_hk_idcard_03;
        } else if(ocrType == OcrType.IDCardOCR_HK18) {
            textId = R.string.txy_ocr_hk_idcard_18;
        } else if(ocrType == OcrType.Exit_Entry_HK_Macao_Card) {
            textId = R.string.txy_ocr_exit_entry_hk_macao_card;
        } else if(ocrType==OcrType.LicensePlateOCR) {
            textId = R.string.txy_ocr_tip_car_card;
        }else if(ocrType==OcrType.DriverLicenseOCR_FRONT ||ocrType==OcrType.DriverLicenseOCR_BACK){
            textId = R.string.txy_ocr_tip_driver_license;
        }else if(ocrType==OcrType.VehicleLicenseOCR_FRONT || ocrType==OcrType.VehicleLicenseOCR_BACK){
            textId = R.string.txy_ocr_tip_vehicle_license;
        }else if(ocrType == OcrType.MLID_PASSPORT) {
            textId = R.string.txy_ocr_mlid_passport;
        } else if (ocrType == OcrType.IDCardOCR_INDONESIA) {
            textId = R.string.txy_ocr_indonesia_idcard;
        }else if(ocrType == OcrType.IDCardOCR_ML) {
            textId = R.string.txy_ocr_malaysia_idcard;
        }else if(ocrType == OcrType.DriverLicenseOCR_PHI){
            textId = R.string.txy_ocr_phi_driver_license;
        }else if(ocrType == OcrType.VoteID_PHI){
            textId = R.string.txy_ocr_phi_voteid;
        }else if(ocrType == OcrType.TinID_PHI){
            textId = R.string.txy_ocr_phi_tinid;
        }else if(ocrType == OcrType.SSSID_PHI){
            textId = R.string.txy_ocr_phi_sssid;
        }else if(ocrType == OcrType.UMID_PHI){
            textId = R.string.txy_ocr_phi_umid;
        }else if(ocrType == OcrType.IDCardOCR_TH) {
            textId = R.string.txy_ocr_thailand_idcard;
        } else if(ocrType == OcrType.IDCardOCR_KOREA){
            textId = R.string.txy_ocr_korea_idcard;
        } else if(ocrType == OcrType.DriverLicenseOCR_KOREA){
            textId = R.string.txy_ocr_korea_driver_license;
        } else if(ocrType == OcrType.DriverLicenseOCR_INDONESIA){
            textId = R.string.txy_ocr_indonesia_driver_license;
        } else if(ocrType == OcrType.DriverLicenseOCR_THAI){
            textId = R.string.txy_ocr_thai_driver_license;
        } else if(ocrType == OcrType.DriverLicenseOCR_ML){
            textId = R.string.txy_ocr_ml_driver_license;
        } else if(ocrType == OcrType.IDCardOCR_SINGAPORE){
            textId = R.string.txy_ocr_singapore_idcard;
        } else if(ocrType == OcrType.DriverLicenseOCR_SINGAPORE){
            textId = R.string.txy_ocr_singapore_driver_license;
        } else if(ocrType == OcrType.IDCardOCR_JAPAN){
            textId = R.string.txy_ocr_japan_idcard;
        } else if(ocrType == OcrType.DriverLicenseOCR_JAPAN){
            textId = R.string.txy_ocr_japan_driver_license;
        } else if (ocrType == OcrType.IDCardOCR_MACAU) {
            textId = R.string.txy_ocr_macau_idcard;
        } else if (ocrType == OcrType.IDCardOCR_TAIWAN) {
            textId = R.string.txy_ocr_taiwan_idcard;
        }
        return context.getString(textId);

    }


    /**
     * 构造请求体
     */
    public static String createRequestData(String imgData,String backImgData) throws OcrNetException {

        // The format of the body is chosen from the ordinal of the globally configured OCR type.
        // The extra parameters come from the session's string type through getOcrConfigParams, so
        // the two must describe the same request. Values are inserted with String.format without
        // JSON escaping, so imgData must be plain base64. Any exception becomes OcrNetException.
        // Unsupported ordinals return "" instead of throwing.
        String reqData = "";
        try {
            String sessionOcrType = SdkSession.Holder.INSTANCE.ocrParams.getOcrType();
            HashMap<String,String> map = getOcrConfigParams(sessionOcrType);
            OcrType ocrType = OcrGlobalConfig.GlobalConfigHolder.instance.getCurrentOcrType();
            // 按 OcrType 的声明序号选择请求体格式
            int ordinal = ocrType.ordinal();
            // Ordinal 34 is handled before the switch. Without a back image, it requests a
            // portrait through a Config string nested inside the JSON string. With a back image,
            // it sends both images and no Config.
            if (ordinal == 34) {
                if (TextUtils.isEmpty(backImgData)) {
                    reqData = String.format("{\"ImageBase64\":\"%s\", \"Config\":\"{\\\"RetImage\\\":\\\"portrait\\\"}\"}",imgData);
                } else {
                    reqData = String.format("{\"ImageBase64\":\"%s\", \"BackImageBase64\":\"%s\"}",imgData,backImgData);
                }
                return reqData;
            }
            switch (ordinal){
                case 0:
                case 1:
                    for(HashMap.Entry<String,String> entry: map.entrySet()){
                        reqData = String.format("%s,\\\"%s\\\":%s",reqData,entry.getKey(),entry.getValue());
                    }
                    // CardSide is FRONT only for IDCardOCR_FRONT; the other ordinal in this branch
                    // sends BACK. The crop flags are read from the session IdCard, which must be
                    // non-null.
                    String cardSide = "BACK";
                    if (ocrType==OcrType.IDCardOCR_FRONT)
                        cardSide = "FRONT";
                    IdCard idCard = SdkSession.Holder.INSTANCE.ocrParams.getIdCard();
                    reqData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\", \"CropPortrait\":%b, \"CropIdCard\":%b}"
                            , imgData,cardSide,idCard.isCropPortrait(),idCard.isCropIdCard());
                    break;
                case 2:
                    // Each entry is appended as ,"key":value with the value unquoted, so map
                    // values must already be JSON literals. For example, {RetCardNoImage=true}
                    // yields {"ImageBase64":"...","RetCardNoImage":true}. HashMap iteration order
                    // makes the field order vary between runs.
                    for(HashMap.Entry<String,String> entry: map.entrySet()){
                        reqData = String.format("%s,\"%s\":%s",reqData,entry.getKey(),entry.getValue());
                    }
                    if(map.size()>0){
                        reqData = String.format("{\"ImageBase64\":\"%s\"%s}",imgData,reqData);
                    }else {
                        reqData = String.format("{\"ImageBase64\":\"%s\"}",imgData);
                    }
                    break;
                case 3:
                    for(HashMap.Entry<String,String> entry: map.entrySet()){
                        // These entries go into a Config value that is itself a JSON string, so
                        // the keys and values are wrapped in escaped quotes. substring(1) drops
                        // the comma left by the first append. For example, one entry K=V builds
                        // ,\"K\":\"V\", which becomes "Config":"{\"K\":\"V\"}".
                        reqData = String.format("%s,\\\"%s\\\":\\\"%s\\\"",reqData,entry.getKey(),entry.getValue());
                    }
                    if(map.size()>0){
                        reqData = String.format("{\"ImageBase64\":\"%s\",\"Config\":\"{%s}\"}",imgData,reqData.substring(1));
                    }else {
                        reqData = String.format("{\"ImageBase64\":\"%s\"}",imgData);
                    }
                    break;
                case 5:
                case 6:
                    // Uses fixed flags and ignores the session parameters.
                    reqData = String.format("{\"ImageBase64\":\"%s\",\"DetectFake\":true, \"ReturnHeadImage\":true}",imgData);
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    // Four ordinals share this branch. FRONT is sent only for the two *_FRONT
                    // types; all others send BACK.
                    String vehicleCardSide = "BACK";
                    if (ocrType==OcrType.DriverLicenseOCR_FRONT || ocrType==OcrType.VehicleLicenseOCR_FRONT)
                        vehicleCardSide = "FRONT";
                    reqData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}",imgData,vehicleCardSide);
                    break;
                case 17:
                    reqData = String.format("{\"ImageBase64\":\"%s\",\"ReturnHeadImage\":true, \"Scene\":\"V2\"}",imgData);
                    break;
                case 18: {
                    // Relies on the session type being ML_id_card, since that is the only session
                    // type whose map holds ML_RetImage. The value is inserted unquoted, so it
                    // appears as a JSON boolean.
                    if (map.size() > 0) {
                        reqData = String.format("{\"ImageBase64\":\"%s\",\"RetImage\":%s}"
                                ,imgData,map.get("ML_RetImage"));
                    }else {
                        reqData = String.format("{\"ImageBase64\":\"%s\"}",imgData);
                    }
                    break;
                }
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 25:
                case 26:
                    reqData = String.format("{\"ImageBase64\":\"%s\",\"ReturnHeadImage\":true}",imgData);
                    break;
                case 4:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 24:
                    reqData = String.format("{\"ImageBase64\":\"%s\"}",imgData);
                    break;
                // Returns "" directly rather than throwing, so callers must treat an empty body as
                // an unsupported type.
                default:{
                    if(DebugConfig.DebugConfigHolder.instance.enabled) {
                        AiLog.error("NetWorkManager","un support ocr type");
                    }
                    return "";
                }
            }

        }catch (Exception e){


            // The detailed message is only logged, and only when debug logging is enabled. The
            // thrown exception carries a fixed message with no cause attached.
            String msg = "initRequestData has error！ "+e.getMessage();
            if(DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("NetWorkManager",msg);
            }
            throw new OcrNetException("createRequestData Exception!");
        }

        return reqData;
    }


    /**
     * Keys are API field names and values are strings, so booleans become "true" or "false". An
     * unrecognised type gives an empty map. A null ocrType throws NullPointerException, because a
     * Java switch on a null String does.
     */
    public static HashMap<String, String> getOcrConfigParams(String ocrType) {
        HashMap<String, String> retParams = new HashMap<String, String>();
        switch (ocrType) {
            case "bank_card":
                SdkSession sdkSession = SdkSession.Holder.INSTANCE;
                // Concatenating a boolean with "" yields "true" or "false", which
                // createRequestData embeds as bare JSON booleans.
                String retBorderCutImage = "" + sdkSession.ocrParams.getBankCard().isRetBorderCutImage();
                retParams.put("RetBorderCutImage", retBorderCutImage);

                String retCardNoImage = "" + sdkSession.ocrParams.getBankCard().isRetCardNoImage();
                retParams.put("RetCardNoImage", retCardNoImage);

                String enableQualityValue = "" + sdkSession.ocrParams.getBankCard().isEnableQualityValue();
                retParams.put("EnableQualityValue", enableQualityValue);
                break;
            case "id_card":
                IdCard idCard = SdkSession.Holder.INSTANCE.ocrParams.getIdCard();
                retParams.put("CropIdCard", "" + idCard.isCropIdCard());
                String copyWarn = "" + idCard.isCopyWarn();
                retParams.put("CopyWarn", copyWarn);

                String borderCheckWarn = "" + idCard.isBorderCheckWarn();
                retParams.put("BorderCheckWarn", borderCheckWarn);

                String reShootWarn = "" + idCard.isReshootWarn();
                retParams.put("ReshootWarn", reShootWarn);

                String detectPsWarn = "" + idCard.isDetectPsWarn();
                retParams.put("DetectPsWarn", detectPsWarn);

                String tempIdWarn = "" + idCard.isTempIdWarn();
                retParams.put("TempIdWarn", tempIdWarn);

                String invalidDateWarn = "" + idCard.isInvalidDateWarn();
                retParams.put("InvalidDateWarn", invalidDateWarn);

                String quality = "" + idCard.isQuality();
                retParams.put("Quality", quality);

                String cropPortrait = "" + idCard.isCropPortrait();
                retParams.put("CropPortrait", cropPortrait);

                String multiCardDetect = "" + idCard.isMultiCardDetect();
                retParams.put("MultiCardDetect", multiCardDetect);

                String reflectWarn = "" + idCard.isReflectWarn();
                retParams.put("ReflectWarn", reflectWarn);
                break;
            case "business_card":
                // Stored as returned, without the "" + conversion used for the boolean values.
                String imageType = SdkSession.Holder.INSTANCE.ocrParams.getBusinessCard().getRetImageType();
                retParams.put("RetImageType", imageType);
                break;
            case "ML_id_card": {
                String mlRetImage = "" + SdkSession.Holder.INSTANCE.ocrParams.getMlIdCard().isMlRetImage();
                retParams.put("ML_RetImage", mlRetImage);
                break;
            }
        }
        return retParams;
    }

    /**
     * 计算 HMAC-SHA256
     */
    public static byte[] hmacSha256(byte[] key, String msg) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The key bytes are used as the raw HMAC key, and the message is encoded as UTF-8. The
        // result is 32 bytes. A new Mac is created on each call, so concurrent callers share no
        // state.
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secretKeySpec);
        return mac.doFinal(msg.getBytes("UTF-8"));
    }

    /**
     * 计算 SHA-256 摘要并转为十六进制字符串
     */
    public static String sha256Hex(String sha256) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Hashes the UTF-8 bytes of the input. toHex then renders the 32-byte digest as 64
        // lowercase hex characters.
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        byte[] hash = digester.digest(sha256.getBytes("UTF-8"));

        return toHex(hash);
    }

    /**
     * 字节数组转十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        // Masking with 0xff makes negative bytes print as two digits: -1 becomes 255, giving "ff",
        // and 10 gives "0a". The output is always twice the input length, an empty array gives "",
        // and a null array throws.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * 创建签名头部信息
     */
    public static HashMap<String,String> createSignedHeaders(String reqData,String service,String host) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {

        // Signs for any caller-supplied host, using the host's first label as the service name.
        // Credentials come from the session, and the region comes from the global OCR type.
        long timeMillis = System.currentTimeMillis();
        String timestamp = String.valueOf(timeMillis/1000);
        String authorization;

        SdkSession sdkSession = SdkSession.Holder.INSTANCE;
        String token = sdkSession.ocrParams.getTempToken();
        String secretId = sdkSession.ocrParams.getSecretId();
        String secretKey = sdkSession.ocrParams.getSecretKey();

        // Built up in two steps: the algorithm and credential id here, then the scope, signed
        // headers and signature appended further down.
        authorization="TC3-HMAC-SHA256 Credential="	+ secretId;
        String    algorithm = "TC3-HMAC-SHA256";
        String    version   = "2018-03-01";
        String    date = "";

        String httpRequestMethod = "POST";
        String canonicalURI="/";
        // Must match the headers actually sent: lowercase names, each line ending in \n, and the
        // same Content-Type value put into the map below. Changing one side without the other
        // invalidates the signature. The canonical request has an empty query string between the
        // URI and the headers.
        String canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:" + host + "\n";
        String signedHeaders = "content-type;host";
        String hashedRequestPayload = sha256Hex(reqData);
        String canonicalRequest = httpRequestMethod + "\n" + canonicalURI + "\n" + "" + "\n" + canonicalHeaders +
                "\n" + signedHeaders + "\n" + hashedRequestPayload;

        // The timestamp is truncated to whole seconds, then "000" is appended to turn it back into
        // milliseconds. For example, 12,345 ms gives the timestamp "12" and the formatted instant
        // 12,000 ms. Formatting in UTC keeps the date consistent with the timestamp whatever the
        // device's time zone.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = fmt.format(new Date(Long.valueOf(timestamp+"000")));
        // The first dot-separated label of the host is the service; for example, a host starting
        // with "ocr." yields "ocr". It must equal the service name used to derive the signing key.
        String credentialScope = date + "/" + host.split("\\.")[0] + "/tc3_request"	;
        String stringToSign = algorithm + "\n" +  timestamp + "\n" +  credentialScope + "\n" +  sha256Hex(canonicalRequest);

        // Key derivation chain: "TC3" plus the secret keys an HMAC over the date, each result keys
        // the next step (service, then "tc3_request"), and the final key signs stringToSign. The
        // order of these steps is fixed by the scheme.
        byte[] secretDate = hmacSha256(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = hmacSha256(secretDate, host.split("\\.")[0]);
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        // toHex already emits lowercase, so toLowerCase changes nothing.
        String signature = toHex(hmacSha256(secretSigning, stringToSign)).toLowerCase();
        authorization += "/" + credentialScope + ", SignedHeaders=" +  signedHeaders + ", Signature=" + signature;

        // Reads the ocrType field directly rather than getCurrentOcrType(), and uses its own
        // region table: 5 and 6 get one region, 17 and 27 another, and everything else the
        // default.
        String regionStr = "";
        // 按 OcrType 的声明序号选择地域
        switch (OcrGlobalConfig.GlobalConfigHolder.instance.ocrType.ordinal()){
            case 5:
            case 6:
                regionStr = "ap-hongkong";
                break;
            case 17:
            case 27:
                regionStr = "ap-jakarta";
                break;
            default:
                regionStr = "ap-singapore";
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        // The token header is added only for non-empty tokens, so permanent credentials send no
        // X-TC-Token.
        if (token != null && !token.isEmpty()) {
            headers.put("X-TC-Token", token);
        }
        headers.put("Authorization",authorization);
        headers.put("Content-Type","application/json; charset=utf-8");
        headers.put("Host",host);
        headers.put("X-TC-Action",service);
        headers.put("X-TC-Timestamp",timestamp);
        headers.put("X-TC-Version",version);
        headers.put("X-TC-Region",regionStr);
        headers.put("X-TC-RequestClient","ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());

        return headers;
    }


    /**
     * 构造信息摘要 + 签名的算法
     */
    public static HashMap<String,String> createSignedHeadersWithRegion(String reqData, String secretId, String secretKey, String token, String service, String version, String regionStr) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {

        // Uses the same scheme as createSignedHeaders, but with a fixed host and service "ocr" and
        // with caller-supplied credentials, version and region. The region travels only as a
        // header and is not covered by the signature, because only content-type and host are
        // signed.
        long timeMillis = System.currentTimeMillis();
        String timestamp = String.valueOf(timeMillis/1000);
        String authorization;
        String algorithm = "TC3-HMAC-SHA256";
        String host = "ocr.tencentcloudapi.com";

        String httpRequestMethod = "POST";
        String canonicalURI="/";
        String canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:" + host + "\n";
        String signedHeaders = "content-type;host";
        String hashedRequestPayload = sha256Hex(reqData);
        String canonicalRequest = httpRequestMethod + "\n" + canonicalURI + "\n" + "" + "\n" + canonicalHeaders +
                "\n" + signedHeaders + "\n" + hashedRequestPayload;

        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = fmt.format(new Date(Long.parseLong(timestamp+"000")));
        String credentialScope = date + "/ocr/tc3_request"	;
        String stringToSign = algorithm + "\n" +  timestamp + "\n" +  credentialScope + "\n" +  sha256Hex(canonicalRequest);

        byte[] secretDate = hmacSha256(("TC3" + secretKey).getBytes("UTF-8"), date);
        byte[] secretService = hmacSha256(secretDate, "ocr");
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        // Lowercase hex as the scheme expects, since toHex emits lowercase.
        String signature = toHex(hmacSha256(secretSigning, stringToSign));
        authorization = algorithm + " " + "Credential=" + secretId + "/" + credentialScope + ", SignedHeaders=" +
                signedHeaders + ", Signature=" + signature;
        HashMap<String, String> headers = new HashMap<String, String>();

        if (token != null && !token.isEmpty()) {
            headers.put("X-TC-Token", token);
        }
        headers.put("Authorization",authorization);
        headers.put("Content-Type","application/json; charset=utf-8");
        headers.put("Host",host);
        headers.put("X-TC-Action",service);
        headers.put("X-TC-Timestamp",timestamp);
        headers.put("X-TC-Version",version);
        headers.put("X-TC-Region",regionStr);
        headers.put("X-TC-RequestClient","ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());


        return headers;
    }

    /**
     * 取消在线识别
     */
    public static void cancelOcr(Context context) {
        // The message is empty when no context is given. The callback, if present, must be an
        // OcrSDKKit.SdkCallback, or the cast throws ClassCastException. The callback and the
        // reporter receive the same event name, and the session is cleared after both have been
        // notified.
        String failMsg = "";
        if (context != null) {
            failMsg = context.getResources().getString(R.string.txt_user_cancel_ocr);
        }
        OcrGlobalConfig ocrGlobalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;

        OcrCallback callback = ocrGlobalConfig.ocrCallback;
        if (callback != null) {
            ((OcrSDKKit.SdkCallback) callback).onEvent("OcrSdk.UserCancelOcr", failMsg);
        }
        OcrReporter.getInstance().report("OcrSdk.UserCancelOcr", failMsg);
        ocrGlobalConfig.clearSession();
    }

    /**
     * 签名后异步发送请求
     */
    public static void sendAsyncRequest(String reqData,String service,String host,IJsonDataListener listener){

        String url = "https://" + host;
        try {
            HashMap<String, String> headers = createSignedHeaders(reqData,service,host);
            // The same reqData string is both hashed into the signature and sent as the body;
            // altering it in between would invalidate the signature.
            NetWorkParam netWorkParam = NetWorkParam.NetWorkParamBuilder.newBuilder()
                    .setUrl(url)
                    .setHttpMethod(HttpMethod.POST)
                    .setRequestData(reqData)
                    .setGzip(false)
                    .setRequestHeaders(headers)
                    .setRetryTimes(1).createNetWorkParam();

            TXCHttp.sendRequest(netWorkParam,listener);

        } catch (Exception e) {
            String message = "createAsynNetHeader error: " + e.getLocalizedMessage();
            if(DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("NetWorkManager",message);
            }
            if (listener != null) {
                listener.onFailed("createAsynNetHeader error!");
            }
        }

    }

    /**
     * Compares by identity. A null argument returns false, and null entries in the array never
     * match a non-null type.
     */
    public static boolean containsType(OcrType ocrType, OcrType[] ocrTypes){
        if (ocrType==null||ocrTypes==null)
            return false;
        for (OcrType type : ocrTypes) {
            if (ocrType==type){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断主机是否可达
     */
    public static boolean isHostReachable(String host) {
        // A cache hit returns at once without a lookup. Only successful lookups are cached, so an
        // unreachable host is retried on every call. The cache check here reads the set without
        // the lock used when adding to it.
        SdkSession session = SdkSession.Holder.INSTANCE;
        if (session.hostCache != null && session.hostCache.contains(host)) {
            Log.e("NetWorkManager","get host in cache ! " + host);
            return true;
        }

        try {
            HostResolver hostResolver = new HostResolver(host);
            //在子线程中解析主机域名，最多等待 5 秒
            Thread hostParseThread = new Thread(hostResolver);
            hostParseThread.start();
            // Waits at most 5 seconds. If the lookup has not produced an address by then, the host
            // counts as unreachable while the resolver thread keeps running.
            hostParseThread.join(5000);

            InetAddress address;
            // Reading inside synchronized(hostResolver) makes visible any write the resolver
            // thread made while holding the same lock.
            synchronized (hostResolver) {
                address = hostResolver.hostAddress;
            }
            if (address != null) {  //解析成功则缓存该主机
                // Creates the cache lazily under the SdkSession class lock, so concurrent
                // successful lookups do not create two sets.
                synchronized (SdkSession.class) {
                    if (session.hostCache == null) {
                        session.hostCache = new HashSet<String>();
                    }
                    session.hostCache.add(host);
                }
                return true;
            }

        } catch (Exception e) {
            // 解析失败视为不可达
        }

        // Reached after a timeout, a null address or any exception, such as an interruption during
        // join.
        return false;
    }
}
