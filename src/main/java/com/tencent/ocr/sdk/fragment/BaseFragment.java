/*
 * Runs a camera card-capture screen: it builds the scanning UI from the global config singleton,
 * opens the camera after permission and privacy checks, feeds preview frames to a detection
 * framework and hands the chosen image, as base64, to the host callback. Subclasses supply the
 * layout, frame conversion, camera config, sizing and status bar through the abstract methods.
 * Control runs from startPreview through the permission check and checkPrivacyConfirm to
 * initCameraHolder and openCamera; camera success restarts the preview, preview success starts the
 * detector once, and each delivered frame passes through processPreviewFrame. Shutter, album and
 * clip-tool results reach sendBase64Image, which also drives the double-sided flow and clears the
 * shared session. Volatile flags such as captureBlocked, isManualMode, isFocusing and
 * isClipWaiting gate whether frames are processed.
 */
package com.tencent.ocr.sdk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.utils.GZipUtils;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipListener;
import com.tencent.ocr.sdk.clip.ClipToolHolder;
import com.tencent.ocr.sdk.clip.OcrHelper;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DetectMode;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.KitManager;
import com.tencent.ocr.sdk.common.OcrCallback;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.ConfirmDialog;
import com.tencent.ocr.sdk.component.LoadingDialog;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.component.ProgressDialog;
import com.tencent.ocr.sdk.holder.FrameCallback;
import com.tencent.ocr.sdk.holder.SurfaceListener;
import com.tencent.ocr.sdk.holder.YouTuSdkHolder;
import com.tencent.ocr.sdk.holder.YouTuSdkHolderCallback;
import com.tencent.ocr.sdk.utils.DebugConfig;
import com.tencent.ocr.sdk.utils.FrameCache;
import com.tencent.ocr.sdk.utils.LoadingConfig;
import com.tencent.youtu.sdkkitframework.pub.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.pub.framework.YtStateMachine;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the capture screens; a subclass must assign the views (buttons, mask, tips, texture
 * view) in setFragmentView, because later steps dereference several of them without null checks.
 */
public abstract class BaseFragment extends Fragment {
    
    /**
     * Checked one by one in startPreview and requested through PermissionsHandler in
     * askForPermission; every entry must be granted before the camera is opened.
     */
    public static final String[] REQUIRED_PERMISSIONS = {"android.permission.CAMERA"};
    /**
     * Set by onAutoDetectTimeout to stop frames reaching the detector; cleared by the mode dialog,
     * switchToManualMode, resetDetectionState and takeOneShot. While true, processPreviewFrame
     * drops every frame.
     */
    public volatile boolean captureBlocked = false;
    /**
     * Set once the last image of a capture has been sent; from then on openCamera refuses to
     * reopen, including from onResume. Nothing in this class sets it back to false.
     */
    public volatile boolean cameraClosed = false;
    /**
     * True while the clip tool shows its loading state; it stops processPreviewFrame and makes
     * onResume return before resetting detection, so the screen does not restart scanning behind
     * the clip activity.
     */
    public volatile boolean isClipWaiting = false;
    /**
     * Guards the one-time detector setup in initYtSdkKitFramework; onPause and onResume only pause
     * or reset the detector once it is set.
     */
    public boolean isYtInitialized = false;
    public boolean isFlashOn = false;
    /**
     * Lets onResume skip reopening the camera on the very first resume; cleared at the end of
     * every onResume.
     */
    public boolean isFirstResume = true;
    /**
     * Once true, processPreviewFrame drops frames, onPause skips pausing the detector and
     * resetDetectionState returns early; set by switchToManualMode and by restartPreview in mode
     * 0.
     */
    public volatile boolean isManualMode = false;
    /**
     * While true, preview frames are skipped; it is cleared one second after autofocus succeeds
     * and immediately on camera error codes 4, 5 and 6.
     */
    public volatile boolean isFocusing = false;
    public CameraHolder cameraHolder;
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;
    public SurfaceListener surfaceListener;
    public LinearLayout rootLayout;
    public LayoutInflater layoutInflater;
    public YouTuSdkHolder youTuSdkHolder;
    public ClipPhotoHolder clipPhotoHolder;
    /**
     * Capture mode: 0 shows the shutter button and turns on manual mode at preview, 1 fails the
     * session on auto-detect timeout, and 2 offers the mode dialog on timeout. It is set in
     * onViewCreated and again in initYtSdkKitFramework.
     */
    public int modeType;
    public Dialog loadingDialog;
    public ProgressDialog progressDialog;
    public Dialog modeDialog;
    public Dialog doubleSideDialog;
    public ImageView backButton;
    public CameraMaskView maskView;
    public OcrDetectTipsView tipsView;
    public ImageButton flashButton;
    public ImageButton albumButton;
    public ImageButton takePictureButton;
    public PermissionDialog permissionDialog;
    /**
     * Card frame color; starts as the default blue and is replaced by a custom color when one is
     * set. successTextColor starts from the same value.
     */
    public int frameColor;
    public int successTextColor;
    /**
     * Drawables for the flash button's two states; toggleFlash picks one of them after a
     * successful parameter change, so both must be valid resource ids.
     */
    public int lightOnResId;
    public int lightOffResId;
    
    /**
     * Adds the id-card-only settings to the detector config and returns true only when all hold: a
     * custom UI exists with id-card mode on, the model file subject_idcard.iap is listed under
     * models/OcrModels, and the current type is the front or back of an id card. In any other case
     * it returns false without touching resultObject, and the caller then writes idcard_only as
     * false.
     */
    public final boolean updateIdCardModelConfig(JSONObject resultObject) throws JSONException {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        CustomConfigUi ui;
        
        if ((ui = globalConfig.customUi) == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.debug("BaseFragment", "updateByModelType customConfigUi is null");
            }
            return false;
        }
        if (!ui.isOnIdCardMode()) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "updateByModelType not use id card mode!");
            }
            return false;
        }
        Context appContext;
        boolean hasSubjectIdCardModel = false;
        // With no context available, the asset list cannot be read and the model counts as absent.
        if ((appContext = getAppContext()) != null) {
            AssetManager assets = appContext.getAssets();
            try {
                for (String modelName : assets.list("models/OcrModels")) {
                    if (modelName.equals("subject_idcard.iap")) {
                        hasSubjectIdCardModel = true;
                        break;
                    }
                }
            } catch (IOException e) {
                DebugConfig.DebugConfigHolder.instance.logError("e: " + e.getLocalizedMessage());
            }
        }
        if (hasSubjectIdCardModel) {
            
            OcrType currentCardType;
            if ((currentCardType = globalConfig.getCurrentOcrType()) == OcrType.IDCardOCR_FRONT
                               || currentCardType == OcrType.IDCardOCR_BACK) {
                
                resultObject.put("idcard_only", true);
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "updateByModelType use idcard_only mode!");
                }
                
                JSONObject idCardOnlyConfig = new JSONObject();
                idCardOnlyConfig.put("model_name", "subject_idcard.iap");
                // The two additions yield 1 for the front type and 2 for the back type; the branch
                // is only entered for these two types, so direction is never 0 or 3 here.
                int direction = currentCardType == OcrType.IDCardOCR_FRONT ? 1 : 0;
                direction += currentCardType == OcrType.IDCardOCR_BACK ? 2 : 0;
                idCardOnlyConfig.put("direction", direction);
                // Warning switches for the id-card-only model: cover and miss checks are on, the
                // other three are off.
                JSONObject warning = new JSONObject();
                warning.put("cover", true);
                warning.put("miss", true);
                warning.put("copy", false);
                warning.put("remake", false);
                warning.put("reflect", false);
                idCardOnlyConfig.put("warning", warning);
                resultObject.put("idcard_only_config", idCardOnlyConfig);
                
                return true;
            } else {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "updateByModelType current type is not id card!");
                }
                return false;
            }
        } else {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "updateByModelType not has model file");
            }
            return false;
        }
    }
    
    /**
     * Called with false at the end of onViewCreated and with true in onDestroy, so a subclass can
     * attach and detach its activity listeners in pairs.
     */
    public abstract void bindActivityEventListener(boolean isUnBind);
    
    /**
     * Converts a raw preview frame for the detector; the result is used as NV21 data of the mask's
     * preview-rect width and height, so its layout must match those dimensions. A null result
     * makes the caller skip detection for that frame.
     */
    public abstract byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize);
    
    /**
     * Supplies the configuration handed to CameraHolder.initCameraHolder each time
     * initCameraHolder runs.
     */
    public abstract CameraConfig createCameraConfig();
    
    /**
     * Context used both to initialize and to open the camera.
     */
    public abstract Context getCurrentActivityContext();
    
    /**
     * Runs first in restartPreview, before the preview is started on the texture.
     */
    public abstract void setCurrentSize();
    
    /**
     * Called in onViewCreated before initButtons, which calls methods on the three buttons and the
     * mask view directly; those fields must be set by then.
     */
    public abstract void setFragmentView();
    
    /**
     * Called only when a custom UI config exists, with its status bar color.
     */
    public abstract void updateStatusBar(int statusBarColor);
    
    /**
     * The surface listener is created here, early, so onStart can attach it to the texture view
     * every time the fragment starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceListener = new SurfaceListener(this);
    }
    
    /**
     * The layout is inflated without attaching to container; rootLayout is kept as the parent that
     * setView and findViewByXmlId work on, and the inflater is kept for setView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View contentView = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        rootLayout = contentView.findViewById(R.id.txy_avd_contain);
        return contentView;
    }
    
    /**
     * Reads the global config, builds the subclass view, wires the buttons, applies every custom
     * UI override, picks the mask style for the card type and registers this fragment in the
     * global config. The mode type must be known before initButtons runs, since that decides
     * whether the shutter button is shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 2 is the default mode when no sdk config is set
        modeType = 2;
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrSDKConfig sdkConfig = globalConfig.sdkConfig;
        // Without an SDK config, debug logging keeps whatever state it already had.
        if (sdkConfig != null) {
            modeType = sdkConfig.getModeType();
            DebugConfig.DebugConfigHolder.instance.enabled = sdkConfig.isOpenDebugLog();
        }
        setFragmentView();
        // The holder is reused if the fragment's view is recreated; only its log callback is
        // replaced.
        if (youTuSdkHolder == null) {
            youTuSdkHolder = new YouTuSdkHolder();
        }
        youTuSdkHolder.callback = new YouTuSdkHolderCallback() {
            @Override
            public void logMessage(String tag, String message) {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug(tag, message);
                }
            }
        };
        initButtons();
        // Default colors are set before the custom overrides below, so each unset custom value
        // leaves the default in place.
        frameColor = getResources().getColor(R.color.txy_blue);
        
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        successTextColor = frameColor;
        
        CustomConfigUi customConfigUi;
        if ((customConfigUi = globalConfig.customUi) == null) {
            // The mode dialog and the waiting dialog are built here, before any timeout could ask
            // to show them.
            showChangeModeDialog(false);
        } else {
            showChangeModeDialog(customConfigUi.isLandscape());
            if (customConfigUi.isRemoveAlbum()) {
                
                if (albumButton != null) {
                    albumButton.setVisibility(View.GONE);
                }
            }
            if (customConfigUi.isRemoveFlash()) {
                
                if (flashButton != null) {
                    flashButton.setVisibility(View.GONE);
                }
            }
            
            // Tips visibility, text and style are applied in turn; an empty custom text keeps the
            // view's existing text.
            if (tipsView != null && !customConfigUi.isShowTips()) {
                tipsView.setVisibility(View.GONE);
            }
            String showText = customConfigUi.getShowTipsText();
            if (tipsView != null && !TextUtils.isEmpty(showText)) {
                tipsView.setShowText(showText);
            }
            
            if (tipsView != null) {
                tipsView.setShowBackground(customConfigUi.isShowTipsBackground());
                tipsView.setShowIcon(customConfigUi.isShowTipsIcon());
                tipsView.setShowTextColor(customConfigUi.getShowTipsTextColor());
                tipsView.setShowTextSize(customConfigUi.getShowTipsTextSize());
            }
            
            // When the page closes on error, the tips view is hidden but keeps its layout space.
            if (globalConfig.closeOnError) {
                if (tipsView != null) {
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }
    
            // -2 marks an unset custom value
            if (customConfigUi.getCardFrameColor() != -2) {
                frameColor = customConfigUi.getCardFrameColor();
                if (maskView != null) {
                    maskView.frameColor = frameColor;
                }
            }
    
            if (!TextUtils.isEmpty(customConfigUi.getBottomTipsContext())) {
                if (maskView != null) {
                    maskView.bottomTipsContext = customConfigUi.getBottomTipsContext();
                }
            }
    
            if (takePictureButton != null) {
                if (customConfigUi.getTakePicturesResId() != -2) {
                    takePictureButton.setBackgroundResource(customConfigUi.getTakePicturesResId());
                }
            }
            
            if (albumButton != null) {
                if (customConfigUi.getImageSelectResId() != -2) {
                    albumButton.setBackgroundResource(customConfigUi.getImageSelectResId());
                }
            }
            
            if (backButton != null) {
                if (customConfigUi.getBackActionIconResId() != -2) {
                    backButton.setImageResource(customConfigUi.getBackActionIconResId());
                }
            }
            
            // The light icons are only replaced when both the on and off ids are set; with one set
            // and the other unset, both defaults stay.
            if (customConfigUi.getLightImageOnResId() != -2) {
                if (customConfigUi.getLightImageOffResId() != -2) {
                    lightOffResId = customConfigUi.getLightImageOffResId();
                    lightOnResId = customConfigUi.getLightImageOnResId();
                    if (flashButton != null) {
                        flashButton.setBackgroundResource(lightOffResId);
                    }
                }
            }
            
            if (customConfigUi.getSuccessRemindTextColor() != -2) {
                successTextColor = customConfigUi.getSuccessRemindTextColor();
                
                if (maskView != null) {
                    maskView.setMaskTipsLightColor(successTextColor);
                }
            }
            
            updateStatusBar(customConfigUi.getStatusBarColor());
        }
        // Edge-detect mode also hides the tips, after any custom settings above have applied.
        if (globalConfig.edgeDetectMode) {
            
            if (tipsView != null) {
                tipsView.setVisibility(View.INVISIBLE);
            }
        }
        updateTipsText();
        
        Activity currentActivity;
        if ((currentActivity = getActivity()) != null && maskView != null) {
            OcrType currentCardType;
            // A null type means the process state was lost. finishActivity only posts the finish,
            // so the switch below still runs and keeps the default style for the null type.
            if ((currentCardType = globalConfig.getCurrentOcrType()) == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            }
            // Card styles are chosen by the type's ordinal: ordinals 4 and 11 use style 3, 12 uses
            // style 2, 13 and 14 use style 4, 15 and 16 use style 5, and any other ordinal,
            // including -1 for a null type, keeps the mask's default.
            switch (currentCardType == null ? -1 : currentCardType.ordinal()) {
                case 4:
                case 11:
                    maskView.setCardStyle(currentActivity, 3);
                    break;
                case 12:
                    maskView.setCardStyle(currentActivity, 2);
                    break;
                case 13:
                case 14:
                    maskView.setCardStyle(currentActivity, 4);
                    break;
                case 15:
                case 16:
                    maskView.setCardStyle(currentActivity, 5);
                    break;
                default:
                    break;
            }
        }
        
        bindActivityEventListener(false);
        
        // A weak reference lets the global singleton reach this fragment without keeping it alive
        // after the activity is gone.
        globalConfig.baseFragmentRef = new WeakReference<>(this);
        
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.error("BaseFragment", "onViewCreated!");
        }
        DouSideStateEntity doubleSideStateEntity;
        // With a double-sided config present, the flow starts in state 1, the first side;
        // sendBase64Image later moves it to state 2.
        if ((doubleSideStateEntity = globalConfig.doubleSideState) != null
                    && doubleSideStateEntity.getDoubleSideConfig() != null) {
            
            globalConfig.doubleSideState.updateState(1);
        }
    }
    
    /**
     * Wires the three buttons and sets the mask frame for the current card type. It relies on
     * setFragmentView having assigned the buttons and mask view, and on modeType already being
     * set.
     */
    public final void initButtons() {
        
        takePictureButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(this::onFlashClicked);
        albumButton.setOnClickListener(this::onAlbumClicked);
        takePictureButton.setOnClickListener(this::onTakePictureClicked);
        // mode 0 is the manual capture mode
        if (modeType == 0) {
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            takePictureButton.setVisibility(View.GONE);
        }
        OcrType currentCardType;
        // If the type code lookup throws NullPointerException, for example with no current type,
        // the mask falls back to type 0.
        try {
            if ((currentCardType = OcrGlobalConfig.GlobalConfigHolder.instance.getCurrentOcrType()) == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            }
            int codeType = OcrHelper.getCardTypeCode(currentCardType);
            maskView.setMaskViewType(codeType);
        } catch (NullPointerException e) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "error in switch e: " + e.getLocalizedMessage());
            }
            maskView.setMaskViewType(0);
        }
    }
    
    /**
     * Flips the flash; isFlashOn only changes if the camera accepted the new parameters in
     * toggleFlash.
     */
    private void onFlashClicked(View v) {
        if (!isFlashOn) {
            toggleFlash(flashButton, true);
        } else {
            toggleFlash(flashButton, false);
        }
    }
    
    /**
     * Starts album selection: the flash is turned off, a listener for the result is installed, a
     * TimeoutStatus stop event is sent, and the picker is opened with compression settings from
     * the SDK config.
     */
    private void onAlbumClicked(View view) {
        toggleFlash(flashButton, false);
        
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        ClipPhotoEventListener clipPhotoEventListener = new ClipPhotoEventListener() {
            // Only logged; the scanning screen stays open.
            @Override
            public void onSelectFail(String errorMsg) {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "select fail: " + errorMsg);
                }
            }
            
            // An empty image is dropped here without reporting an error; a non-empty one goes
            // straight to delivery without clipping.
            @Override
            public void onSelectSucc(String base64Image) {
                if (TextUtils.isEmpty(base64Image)) {
                    return;
                }
                sendBase64Image(base64Image);
            }
            
            // The uri result goes to the in-app clip tool; the base64 argument is not used on this
            // path.
            @Override
            public void onSelectSucc(String base64Image, Uri uri) {
                callStartClipToolWith(uri);
            }
            
            @Override
            public void onSelectStart(Activity activity) {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "youtu select photo! start!");
                }
            }
        };
        clipPhotoHolder.setClipPhotoEventListener(clipPhotoEventListener);
        eventTimeoutStop();
        if (clipPhotoHolder != null) {
            OcrSDKConfig sdkConfig = OcrGlobalConfig.GlobalConfigHolder.instance.sdkConfig;
            if (sdkConfig == null) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true);
            } else {
                
                // The compress level enum maps to the holder's numbers: ordinal 1 gives 2, any
                // other ordinal gives 1. sendYuvImage uses the same mapping.
                int compressLevel = sdkConfig.getCompressLevel().ordinal() != 1 ? 1 : 2;
                clipPhotoHolder.setCompressLevel(compressLevel);
                Point compressSize = sdkConfig.getMinCompressSize();
                if (compressSize == null) {
                    // Without a configured minimum, images are compressed towards 516 by 380.
                    compressSize = new Point(516, 380);
                }
                clipPhotoHolder.setCompressImageSize(compressSize);
                // The picker is asked to clip only when clipping is enabled and the system clipper
                // is selected; either flag alone passes false.
                if (sdkConfig.isOpenClipImage() && sdkConfig.isUseSystemClip()) {
                    clipPhotoHolder.startSelectAlbum(getActivity(), true, sdkConfig.getMinCompressUpperLimitKb());
                } else {
                    clipPhotoHolder.startSelectAlbum(getActivity(), false, sdkConfig.getMinCompressUpperLimitKb());
                }
                if (sdkConfig.isUseSystemClip()) {
                    clipPhotoHolder.setReturnOnlyUri(false);
                } else {
                    clipPhotoHolder.setReturnOnlyUri(true);
                }
            }
        }
    }
    
    /**
     * The shutter button captures the next preview frame through takePicture.
     */
    private void onTakePictureClicked(View view) {
        takePicture();
    }
    
    /**
     * Used as the cancel action of the waiting dialogs: both waiting dialogs are dismissed and the
     * page is closed, without reporting anything.
     */
    public void closeAllUi() {
        dismissDialog(loadingDialog);
        dismissDialog(progressDialog);
        finishActivity();
    }
    
    /**
     * A cancelled result is not passed to the album holder, so it is only forwarded to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (clipPhotoHolder != null) {
            clipPhotoHolder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called when auto detection times out. Frames are blocked first; mode 2 then offers the mode
     * dialog, mode 1 closes the page and reports OcrSdk.AutoModeTimeOut, and mode 0 only stays
     * blocked.
     */
    public void onAutoDetectTimeout() {
        captureBlocked = true;
        if (modeType == 2 && getActivity() != null) {
            if (modeDialog != null) {
                showDialog(modeDialog);
            }
        }
        if (modeType == 1) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "Auto State error, time out!");
            }
            finishActivity();
            reportError("OcrSdk.AutoModeTimeOut", getString(R.string.txy_auto_mode_time_out_error));
        }
    }
    
    /**
     * dismissDialog posts the dismissal to the UI thread with the dialog it was given, so setting
     * the fields to null right after does not stop the dismissal.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        dismissDialog(modeDialog);
        modeDialog = null;
        dismissDialog(loadingDialog);
        dismissDialog(doubleSideDialog);
        loadingDialog = null;
    }
    
    /**
     * Releases everything in order: dialogs, the activity listeners, the frame cache, the scan
     * animation, the camera, the detector and the album holder, then clears the shared session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.error("BaseFragment", "YtSDKKitFramework deInit");
        }
        
        dismissDialog(modeDialog);
        modeDialog = null;
        
        bindActivityEventListener(true);
        FrameCache.FrameCacheHolder.instance.clearFrameBytes();
        // The animator is ended, its listeners removed and the reference dropped so it cannot call
        // back into the destroyed mask.
        if (maskView != null && maskView.scanAnimator != null) {
            maskView.scanAnimator.end();
            maskView.scanAnimator.removeAllListeners();
            maskView.scanAnimator = null;
        }
        
        if (cameraHolder != null) {
            cameraHolder.release();
        }
        if (youTuSdkHolder != null) {
            youTuSdkHolder.deInit();
        }
        if (clipPhotoHolder != null) {
            Log.e("BaseFragment", "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        globalConfig.clearSession();
        
        CustomConfigUi customConfigUi;
        if ((customConfigUi = globalConfig.customUi) != null) {
            // The host's onRelease is only called when a custom layout id is set, matching the
            // onCustomViewAdded call in setView.
            if (customConfigUi.getLandscapeLayoutResId() != -2
                        || customConfigUi.getPortraitLayoutResId() != -2) {
                if (globalConfig.eventListener != null) {
                    globalConfig.eventListener.onRelease();
                }
            }
        }
    }
    
    /**
     * The listener is attached on every start; textureView must already have been assigned by
     * setFragmentView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (surfaceListener != null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "add startCameraSurfaceHolder!");
            }
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }
    
    /**
     * Closes the camera but keeps the holder, so openCamera can reopen it unless cameraClosed is
     * set.
     */
    public void closeCamera() {
        if (cameraHolder != null) {
            
            cameraHolder.closeCamera();
        } else {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "can not close camera! cameraHolder is null!");
            }
        }
    }
    
    /**
     * After reopening the camera, detection is reset unless the clip tool is waiting or the
     * detector was never started.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // the first resume is skipped because the camera is opened after the surface is ready
        if (cameraHolder != null && !isFirstResume) {
            // Reopens the camera after a pause, unless a final image has closed it. The first
            // resume is skipped because the camera is first opened from startPreview.
            openCamera();
        }
        isFirstResume = false;
        // While the clip tool is busy, detection must not restart, or a new image could be sent
        // alongside the clipped one.
        if (isClipWaiting) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "isShowingClipWait!");
            }
            return;
        }
        if (isYtInitialized) {
            
            resetDetectionState();
        }
    }
    
    /**
     * The camera is closed on every pause; the detector is only paused in auto mode, since in
     * manual mode it receives no frames.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
            
        }
        if (isYtInitialized && !isManualMode) {
            
            if (youTuSdkHolder != null) {
                youTuSdkHolder.doPauseYouTuSDK();
            }
        }
    }
    
    /**
     * A mode dialog still shown is dismissed when the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        
        if (modeDialog.isShowing()) {
            dismissDialog(modeDialog);
        }
    }
    
    /**
     * Searches only under rootLayout, so views must have been added there, for example with
     * setView.
     */
    public <T extends View> T findViewByXmlId(int xmlId) {
        return rootLayout.findViewById(xmlId);
    }
    
    /**
     * Inflates a layout with no parent, so match-parent params are set explicitly before it is
     * added to rootLayout. It returns rootLayout, not the inflated view. When a custom layout id
     * is configured, the host receives the inflated view through onCustomViewAdded.
     */
    public View setView(int layout) {
        View view = layoutInflater.inflate(layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        rootLayout.addView(view);
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        CustomConfigUi customConfigUi;
        if ((customConfigUi = globalConfig.customUi) != null) {
            if (customConfigUi.getLandscapeLayoutResId() != -2
                        || customConfigUi.getPortraitLayoutResId() != -2) {
                if (globalConfig.eventListener != null) {
                    globalConfig.eventListener.onCustomViewAdded(view);
                }
            }
        }
        
        return rootLayout;
    }
    
    /**
     * Asks the user to turn the card over between the two sides. The dialog is built once and
     * reused; its back action cancels the session and its confirm action resets the mask for the
     * second side.
     */
    public void showDoubleSideDialog() {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        
        boolean isLandscape = false;
        if (globalConfig.customUi != null) {
            isLandscape = globalConfig.customUi.isLandscape();
        }
        Context context;
        // Strings come from the cached context when there is one, otherwise from the activity's
        // base context.
        if ((context = globalConfig.getCachedContext()) == null) {
            context = getActivity().getBaseContext();
        }
        if (doubleSideDialog == null) {
            doubleSideDialog = OcrHelper.createRemindDialog(getActivity(), context.getString(R.string.txy_doubule_side_dialog_title), context.getString(R.string.txy_doubule_side_dialog_title_info), context.getString(R.string.txy_ocr_ok), context.getString(R.string.txy_ocr_cancel), isLandscape, true, this::onBackClicked, this::onConfirmClicked);
        }
        doubleSideDialog.show();
    }
    
    /**
     * Runs the mask reset on the UI thread, which also dismisses this dialog and resumes
     * detection.
     */
    private void onConfirmClicked(View v) {
        resetMaskAndDetectOnUiThread();
    }
    
    /**
     * The page close is posted, then the cancellation is reported through OcrHelper.cancelOcr.
     */
    private void onBackClicked(View v) {
        finishActivity();
        
        OcrHelper.cancelOcr(getActivity());
    }
    
    /**
     * Sets isFlashOn from enable after a successful change. Torch is preferred because it
     * stays lit during preview. On is the fallback.
     */
    public final void toggleFlash(ImageButton mFlash, boolean enable) {
        if (cameraHolder == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "changFlashMode cameraHolder is null!");
            }
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        // Without an open camera nothing changes: no parameters, no icon and no isFlashOn update.
        if (camera == null) {
            
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            int imageResId;
            if (!enable) {
                parameters.setFlashMode("off");
                camera.setParameters(parameters);
                imageResId = lightOffResId;
            } else {
                // Torch is tried first; getSupportedFlashModes can return null on a camera without
                // flash, which raises an exception caught below.
                if (parameters.getSupportedFlashModes().contains("torch")) {
                    parameters.setFlashMode("torch");
                } else {
                    parameters.setFlashMode("on");
                }
                camera.setParameters(parameters);
                imageResId = lightOnResId;
            }
            mFlash.setBackgroundResource(imageResId);
            isFlashOn = enable;
        } catch (RuntimeException e) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "open flash error!");
            }
        }
    }
    
    /**
     * Registers a one-shot preview callback, so the next preview frame the camera delivers goes to
     * takeOneShot; a later frame does not trigger it again.
     */
    public final void takePicture() {
        if (cameraHolder == null) {
            return;
        }
        try {
            Camera camera = cameraHolder.getCurrentCamera();
            if (camera != null) {
                camera.setOneShotPreviewCallback(this::takeOneShot);
            }
        } catch (RuntimeException e) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "sendEventTakePhoto error, e: " + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Handles the manual shot: frames are unblocked, the raw frame is converted, wrapped as NV21
     * at the preview-rect size, announced to the state machine as a taken photo, then compressed
     * and sent. The frame is cached whether or not the rect and data were usable.
     */
    private void takeOneShot(byte[] data, Camera camera) {
        captureBlocked = false;
        if (cameraHolder == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "take one shot for cameraHolder is null!");
            }
            return;
        }
        byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());
        Rect previewRect = maskView.getPreViewRect();
        if (previewRect != null && newData != null) {
            int imageWidth = previewRect.width();
            int imageHeight = previewRect.height();
            YuvImage yuvImage = new YuvImage(newData, ImageFormat.NV21, imageWidth, imageHeight, null);
            if (youTuSdkHolder != null) {
                // The state machine is told a photo was taken, with a callback bound to the
                // detector holder; the image itself is still sent by sendYuvImage below.
                YtStateMachine.getInstance().takePhoto(new FrameCallback(youTuSdkHolder));
            } else {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "take one shot for youTuSdkHolder is null!");
                }
            }
            sendYuvImage(yuvImage);
            FrameCache.FrameCacheHolder.instance.addFrameBytes(newData);
        } else {
            FrameCache.FrameCacheHolder.instance.addFrameBytes(newData);
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "previewRect or newData is null!");
            }
        }
    }
    
    /**
     * Compresses the frame, encodes it as base64 without line breaks and sends it. The double-side
     * state is read before sendBase64Image, which moves state 1 to 2 and can clear the session;
     * with state 1 read here, the camera stays open for the second side, while for states 0 and 2
     * it is closed and cameraClosed stops onResume from reopening it.
     */
    public final void sendYuvImage(YuvImage yuvImage) {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrSDKConfig sdkConfig = globalConfig.sdkConfig;
        // Compress level 2 is used only when an SDK config exists and its level has ordinal 1;
        // otherwise level 1.
        byte[] compressedData = ImageCompressUtils.doCompressYuvImage(yuvImage, sdkConfig != null && sdkConfig.getCompressLevel().ordinal() == 1 ? 2 : 1);
        // A failed compression reports OcrSdk.InnerOcrError and keeps the camera open.
        if (compressedData == null) {
            reportError("OcrSdk.InnerOcrError", "error for get CompressYuvImage!");
            return;
        }
        String base64Image = Base64.encodeToString(compressedData, Base64.NO_WRAP);
        int currentState;
        if (globalConfig.doubleSideState != null) {
            currentState = globalConfig.doubleSideState.getCurrentState();
        } else {
            currentState = 0;
        }
        sendBase64Image(base64Image);
        // single side capture or second side of a double side capture is finished
        if (currentState == 0 || currentState == 2) {
            cameraClosed = true;
            closeCamera();
        }
    }
    
    /**
     * Delivers one image and chooses the outcome from the double-side state. State 1 with a config
     * stores the image as the first side, moves to state 2, switches the OCR type and shows the
     * flip dialog. State 2 stores the second image and hands both to the double-side listener. Any
     * other state, or state 1 without a config, goes to onBestImage and clears the session.
     */
    public void sendBase64Image(String base64Image) {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        boolean isSendGzip = globalConfig.sdkConfig != null && globalConfig.sdkConfig.isOpenGzip();
        if (isSendGzip) {
            
            try {
                Log.e("BaseFragment", "do changeImageBase64!");
                // The base64 text itself is gzip-compressed and the result encoded again as
                // base64; any failure empties the string, which is then reported as an error
                // below.
                base64Image = Base64.encodeToString(GZipUtils.compress(base64Image), Base64.NO_WRAP);
            } catch (Exception e) {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "");
                }
                base64Image = "";
            }
        }
        // An empty image is reported as an error and is not delivered.
        if (TextUtils.isEmpty(base64Image)) {
            reportError("OcrSdk.InnerOcrError", "base64 image error!");
            return;
        }
        int currentState;
        if (globalConfig.doubleSideState != null) {
            currentState = globalConfig.doubleSideState.getCurrentState();
        } else {
            currentState = 0;
        }
        DoubleSideConfig config;
        if (globalConfig.doubleSideState != null) {
            config = globalConfig.doubleSideState.getDoubleSideConfig();
        } else {
            config = null;
        }
        // Example: in a double-sided session the first image arrives in state 1, so it is stored,
        // the state becomes 2, and no callback is made yet.
        if (currentState == 1 && config != null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.debug("BaseFragment", "double finish first");
            }
            if (globalConfig.doubleSideState != null) {
                globalConfig.doubleSideState.setBase64Image(base64Image);
            }
            if (globalConfig.doubleSideState != null && globalConfig.doubleSideState.getDoubleSideConfig() != null) {
                
                globalConfig.doubleSideState.updateState(2);
            }
            // The OCR type is switched to the configured second type before the flip dialog is
            // shown.
            globalConfig.ocrType = config.getSecondType();
            showDoubleSideDialog();
            return;
        }
        // Past this point the session is finishing; with closeOnError set, the loading dialog is
        // dismissed and the page close is posted before delivery.
        if (globalConfig.closeOnError) {
            dismissDialog(loadingDialog);
            finishActivity();
        }
        if (currentState == 2) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.debug("BaseFragment", "double second first");
            }
            if (globalConfig.doubleSideState != null) {
                globalConfig.doubleSideState.setBase64Image(base64Image);
            }
            ISDKDoubleSideListener doubleSideListener;
            if ((doubleSideListener = globalConfig.doubleSideListener) != null) {
                HashMap<String, String> result = new HashMap<>();
                // Both images are read from the stored double-side state by side number, 1 and 2;
                // without that state each is an empty string.
                String firstImageData = globalConfig.doubleSideState != null
                                                ? globalConfig.doubleSideState.getBase64Image(1) : "";
                result.put("onSuccessFirstImage", firstImageData);
                String secondImageData = globalConfig.doubleSideState != null
                                                 ? globalConfig.doubleSideState.getBase64Image(2) : "";
                result.put("onSuccessSecondImage", secondImageData);
                doubleSideListener.onProcessSucceed(result);
            }
            // In the double-sided case the session is only cleared when closeOnError is set;
            // otherwise it is left for the host.
            if (globalConfig.closeOnError) {
                globalConfig.clearSession();
            }
            return;
        }
        
        OcrCallback ocrCallback;
        if ((ocrCallback = globalConfig.ocrCallback) != null) {
            ocrCallback.onBestImage(base64Image);
        }
        
        globalConfig.clearSession();
    }
    
    /**
     * Forwards a live preview frame to the detector only when every gate is open: not manual, not
     * blocked, not focusing, a camera holder present and no clip in progress. Frames that pass the
     * gate are cached even when the conversion or preview rect fails.
     */
    public final void processPreviewFrame(byte[] data) {
        if (!isManualMode && !captureBlocked && !isFocusing && cameraHolder != null && !isClipWaiting) {
            byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());
            Rect previewRect = maskView.getPreViewRect();
            if (youTuSdkHolder != null && previewRect != null && newData != null) {
                int imageWidth = previewRect.width();
                int imageHeight = previewRect.height();
                // The frame is passed with the preview-rect width and height, matching the size
                // the subclass converted it to.
                YtSDKKitFramework.getInstance().updateFrame(newData, imageWidth, imageHeight, 1);
            }
            FrameCache.FrameCacheHolder.instance.addFrameBytes(newData);
        }
    }
    
    /**
     * With an activity, the image goes to the clip tool on the UI thread; without one, it is
     * delivered directly, unclipped.
     */
    public final void processImage(String imageBase64) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> callStartClipTool(imageBase64, activity));
        } else {
            handleCapturedImage(imageBase64);
        }
    }
    
    /**
     * The clip activity gets its data from the shared ClipToolHolder singleton, not from the
     * intent, so the listener and bytes must be set before the activity starts. The original
     * base64 is kept as the fallback if clipping fails.
     */
    private void callStartClipTool(String imageBase64, Activity activity) {
        ClipToolHolder clipToolHolder = setClipListener(imageBase64);
        clipToolHolder.isUriSource = false;
        clipToolHolder.imageData = Base64.decode(imageBase64, Base64.NO_WRAP);
        Intent intent = new Intent(activity, ClipImageActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * Sets the clip tool's listener. An album image clipped from a uri has no original to fall back
     * on, so it passes "" and a clip error is reported as an empty image.
     */
    private ClipToolHolder setClipListener(String imageBase64) {
        ClipToolHolder clipToolHolder = ClipToolHolder.InstanceHolder.instance;
        clipToolHolder.clipListener = new ClipListener() {
            // Cancelling sends nothing: the wait flag is cleared, the loading dialog dismissed, a
            // toast shown and the holder released.
            @Override
            public void onCancel() {
                isClipWaiting = false;
                dismissDialog(loadingDialog);
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "use cancel");
                }
                showToast(R.string.txy_clip_cancel);
                clipToolHolder.release();
            }
            
            // On a clip error, the captured image passed to setClipListener is delivered instead;
            // for a uri source that is the empty string, which sendBase64Image reports as an
            // error.
            @Override
            public void onError(String errorMsg) {
                isClipWaiting = false;
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "Clip Error!: " + errorMsg);
                }
                handleCapturedImage(imageBase64);
                clipToolHolder.release();
            }
            
            // Each outcome clears isClipWaiting before the holder is released, so frame processing
            // and onResume resets are possible again.
            @Override
            public void onSuccess(String base64Image) {
                isClipWaiting = false;
                handleCapturedImage(base64Image);
                clipToolHolder.release();
            }
            
            // Setting the wait flag here stops frame processing and the onResume reset while the
            // clip tool is working.
            @Override
            public void showLoading() {
                stopMaskAnimationOnUiThread();
                isClipWaiting = true;
                showDialog(loadingDialog);
            }
        };
        return clipToolHolder;
    }
    
    /**
     * Opens the clip tool for an album uri; the uri travels in the intent data, and no activity
     * means the request is only logged.
     */
    public void callStartClipToolWith(Uri uri) {
        Activity activity = getActivity();
        if (activity == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "error! callStartClipToolWith activity == null");
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setClipListener("").isUriSource = true;
                    Intent intent = new Intent(activity, ClipImageActivity.class);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });
        }
    }
    
    /**
     * Final step for an image from the clip tool or from processImage: the loading dialog is
     * dismissed and the scan animation stopped before delivery. The length is logged after
     * sending.
     */
    public final void handleCapturedImage(String base64Image) {
        dismissDialog(loadingDialog);
        stopMaskAnimationOnUiThread();
        sendBase64Image(base64Image);
        int dataLength = base64Image.getBytes().length;
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.error("BaseFragment", "image size:" + dataLength);
        }
    }
    
    /**
     * Posted by resetMaskAndDetect after its delay to restart detection.
     */
    private void resumeDetection() {
        resetDetectionState();
    }
    
    /**
     * Restarts automatic detection: unblocks frames, calls stopGetFrame on the detector holder and
     * dismisses the mode dialog if it is open. In manual mode it returns at once and changes
     * nothing.
     */
    public final void resetDetectionState() {
        if (isManualMode) {
            return;
        }
        isManualMode = false;
        captureBlocked = false;
        if (youTuSdkHolder != null) {
            youTuSdkHolder.stopGetFrame();
        }
        if (modeDialog != null && modeDialog.isShowing()) {
            dismissDialog(modeDialog);
        }
    }
    
    /**
     * Shows whichever waiting dialog showChangeModeDialog built for the current useProgressDialog
     * value; if that field is null, showDialog only logs.
     */
    public void showLoadingDialog() {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        showDialog(globalConfig.useProgressDialog ? progressDialog : loadingDialog);
    }
    
    /**
     * Keeps the texture, then checks each required permission against the package manager; all
     * must be granted. Example: with no package manager, hasPermissions stays false and the
     * request path runs.
     */
    public void startPreview(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.error("BaseFragment", "startPreview !");
        }
        
        Activity activity = getActivity();
        String[] permissions = REQUIRED_PERMISSIONS;
        boolean hasPermissions = false;
        if (activity != null && permissions != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                hasPermissions = true;
                String packageName = activity.getPackageName();
                for (String permission : permissions) {
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        hasPermissions = false;
                        break;
                    }
                }
            } else if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("PermissionsHandler", "checkPermissions packageManager is null");
            }
        } else if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.error("PermissionsHandler", "checkPermissions context or permissions is null");
        }
        
        // The permission request is posted 600 ms later through the mask view; with no mask view
        // the page closes and OcrSdk.PermissionError is reported.
        if (!hasPermissions) {
            if (maskView != null) {
                maskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doRequestPermission();
                    }
                }, 600);
            } else {
                finishActivity();
                reportError("OcrSdk.PermissionError", "mask view is null!");
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "mask view is null!");
                }
            }
            return;
        }
        
        checkPrivacyConfirm();
    }
    
    /**
     * Posts restartPreview to the UI thread; with no activity, nothing happens.
     */
    public final void startPreviewOnUiThread() {
        Activity currentActivity;
        if ((currentActivity = getActivity()) != null) {
            currentActivity.runOnUiThread(this::restartPreview);
        }
    }
    
    /**
     * Sets sizes, turns on manual mode for mode 0, starts the preview when texture, holder and
     * view all exist, and reports the mask's center rect to the event listener under the
     * CenterMarkRect key.
     */
    private void restartPreview() {
        setCurrentSize();
        if (modeType == 0) {
            isManualMode = true;
        }
        if (surfaceTexture != null && cameraHolder != null && textureView != null) {
            cameraHolder.startPreviewWithTexture(textureView, surfaceTexture);
        }
        if (maskView != null) {
            Rect rect = maskView.getCenterMarkRect();
            HashMap<String, Object> map = new HashMap<>();
            map.put("CenterMarkRect", rect);
            OcrEventListener eventListener = OcrGlobalConfig.GlobalConfigHolder.instance.eventListener;
            if (eventListener != null) {
                eventListener.onEvent(map);
            }
        }
    }
    
    /**
     * Gates camera opening on the privacy dialog when the SDK config asks for it. On the UI thread
     * a ConfirmDialog is built; an earlier confirmation skips showing it and calls confirmOk
     * directly, which opens the camera. Cancelling closes the page and reports a cancel. Without
     * the dialog, the camera is set up and opened at once on the calling thread.
     */
    public final void checkPrivacyConfirm() {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrSDKConfig sdkConfig = globalConfig.sdkConfig;
        if (sdkConfig != null && sdkConfig.isShowPrivacyPolicyDialog()) {
            
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.debug("BaseFragment", "real showConfirmDialog!");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void confirmOk() {
                            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                                AiLog.debug("BaseFragment", "confirmOk!");
                            }
                            openCameraAfterConfirm();
                        }
                        
                        @Override
                        public void cancel() {
                            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                                AiLog.debug("BaseFragment", "Confirm user cancel!");
                            }
                            finishActivity();
                            
                            OcrHelper.cancelOcr(getActivity());
                        }
                    });
                    
                    CustomConfigUi customConfigUi;
                    if ((customConfigUi = OcrGlobalConfig.GlobalConfigHolder.instance.customUi) != null
                                && customConfigUi.isLandscape()) {
                        WindowManager wm = activity.getWindowManager();
                        if (wm != null) {
                            
                            Display display = wm.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            Window window = confirmDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            // In landscape the dialog takes 80% of each display side; for a 2400
                            // by 1080 display that is 1920 by 864.
                            params.width = (int) (size.x * 0.8f);
                            params.height = (int) (size.y * 0.8f);
                            
                            window.setAttributes(params);
                        }
                    }
                    if (confirmDialog.checkIsConfirmed(activity)) {
                        if (DebugConfig.DebugConfigHolder.instance.enabled) {
                            AiLog.debug("OcrConfirmDialog", "checkIsConfirmed success!");
                        }
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        ConfirmDialog.ConfirmCallback confirmCallback = confirmDialog.confirmCallback;
                        if (confirmCallback != null) {
                            confirmCallback.confirmOk();
                        }
                    } else {
                        confirmDialog.show();
                    }
                }
            });
        } else {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.debug("BaseFragment", "customConfigUi is null or not oversea!");
            }
            
            initCameraHolder();
            openCamera();
        }
    }
    
    /**
     * Used by the privacy dialog's confirm path; openCamera still refuses once cameraClosed is
     * set.
     */
    public void openCameraAfterConfirm() {
        initCameraHolder();
        
        openCamera();
    }
    
    /**
     * Creates the camera holder once and on each call installs a new logger and event listener,
     * then initializes it with the subclass config. The listener links camera events to the rest
     * of the flow: camera success restarts the preview, preview success starts the detector, and
     * frames go to processFrameFromCallback.
     */
    public final void initCameraHolder() {
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        cameraHolder.setLoggerCallBack(new CameraLoggerCallBack() {
            @Override
            public void logger(String tag, String internalMessage) {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", internalMessage);
                }
            }
        });
        cameraHolder.setEventListener(new CameraEventListener() {
            // Closes the page first, then reports the failure through reportError, which also
            // clears the session.
            private void finishWithError(String errorMsg) {
                finishActivity();
                reportError("OcrSdk.InnerOcrError", errorMsg);
            }
            
            @Override
            public void onCameraSucceed() {
                restartPreviewFromCallback();
            }
            
            @Override
            public void onCameraClosed() {
                
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "Camera close success!");
                }
            }
            
            @Override
            public void onDataFrameCallBack(byte[] data) {
                processFrameFromCallback(data);
            }
            
            // isFocusing is cleared one second after focus succeeds, posted through the mask view;
            // without a mask view it is not cleared here.
            @Override
            public void onAutoFocusSucceed() {
                if (maskView != null) {
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFocusing = false;
                            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                                AiLog.error("BaseFragment", "isFocusing = false");
                            }
                        }
                    }, 1000);
                }
                
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "on auto focus succeed!");
                }
            }
            
            // Each preview success calls into the detector start, which returns early once
            // isYtInitialized is set.
            @Override
            public void onPreviewSucceed() {
                Log.e("BaseFragment", "onPreviewSucceed!");
                
                initYtSdkFromCallback();
                if (cameraHolder != null) {
                    if (DebugConfig.DebugConfigHolder.instance.enabled) {
                        AiLog.debug("BaseFragment", "current camera id: " + cameraHolder.getCameraId());
                    }
                }
            }
            
            // Error codes pick the message: 2 gives the close-error text, 3 the preview-error
            // text, and 1 or any other code the open-error text. Example: code 3 posts
            // finishWithError with the preview-error text, closing the page and reporting
            // OcrSdk.InnerOcrError. With no context the message is "error", and with no activity
            // nothing is reported.
            @Override
            public void onEventError(int errorCode, String msg) {
                // codes 4, 5 and 6 are only logged, the others close the page
                if (errorCode != 4 && errorCode != 5 && errorCode != 6) {
                    Activity currentActivity;
                    if ((currentActivity = getActivity()) != null) {
                        Context context = OcrGlobalConfig.GlobalConfigHolder.instance.getCachedContext();
                        if (context == null) {
                            context = getAppContext();
                        }
                        String tipText;
                        if (context == null) {
                            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                                AiLog.error("CommonUtils", "create error msg, but context is null");
                            }
                            tipText = "error";
                        } else {
                            int tipResId = R.string.txy_ai_camera_open_error;
                            if (errorCode == 2) {
                                tipResId = R.string.txy_ai_camera_close_error;
                            } else if (errorCode == 3) {
                                tipResId = R.string.txy_ai_camera_preview_error;
                            } else if (errorCode != 1) {
                                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                                    AiLog.error("CommonUtils", "error code");
                                }
                            }
                            tipText = context.getResources().getString(tipResId);
                        }
                        currentActivity.runOnUiThread(() -> {
                            finishWithError(tipText);
                        });
                    }
                    return;
                }
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", msg);
                }
                isFocusing = false;
            }
        });
        
        CameraConfig cameraConfig = createCameraConfig();
        Context currentActivityContext = getCurrentActivityContext();
        cameraHolder.initCameraHolder(currentActivityContext, cameraConfig);
    }
    
    /**
     * Camera success only schedules restartPreview on the UI thread.
     */
    public void restartPreviewFromCallback() {
        startPreviewOnUiThread();
    }
    
    /**
     * Swaps the generic orientation error tip for a side-specific one, only for id-card front or
     * back in id-card mode. Example: front type with ocr_card_orientation_error returns
     * ocr_card_orientation_head_side; any other tip id is returned unchanged.
     */
    public int getOrientationTipResId(int tipResId) {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrType currentType = globalConfig.getCurrentOcrType();
        if (currentType != null) {
            if (currentType == OcrType.IDCardOCR_FRONT || currentType == OcrType.IDCardOCR_BACK) {
                CustomConfigUi customConfigUi = globalConfig.customUi;
                if (customConfigUi != null && customConfigUi.isOnIdCardMode()
                            && tipResId == R.string.ocr_card_orientation_error) {
                    if (currentType == OcrType.IDCardOCR_FRONT) {
                        tipResId = R.string.ocr_card_orientation_head_side;
                    } else {
                        tipResId = R.string.ocr_card_orientation_badge_side;
                    }
                }
            }
        }
        return tipResId;
    }
    
    /**
     * Shows a short toast with text from the cached context when present. With no activity, the
     * SDK context shows it, or it is silently skipped if that is null too. With an activity, it
     * sits at the top, a quarter of the screen height down: for a 2400-pixel-high screen, 600
     * pixels.
     */
    public final void showToast(int tipResId) {
        Activity activity = getActivity();
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        Context context;
        if ((context = globalConfig.getCachedContext()) == null && activity != null) {
            context = activity.getBaseContext();
        }
        Toast toast;
        if (activity == null) {
            
            Context sdkContext;
            if ((sdkContext = globalConfig.getSdkContext()) == null) {
                return;
            } else {
                Context textContext = context != null ? context : sdkContext;
                toast = Toast.makeText(sdkContext, textContext.getString(tipResId), Toast.LENGTH_SHORT);
            }
        } else {
            
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            toast = Toast.makeText(activity.getApplicationContext(), context.getString(tipResId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, height / 4);
        }
        toast.show();
    }
    
    private void initYtSdkOnUiThread() {
        initYtSdkKitFramework();
    }
    
    public void initYtSdkFromCallback() {
        initYtSdk();
    }
    
    /**
     * Starts the detector on the UI thread when an activity exists, otherwise on the current
     * thread.
     */
    public final void initYtSdk() {
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(this::initYtSdkOnUiThread);
        } else {
            
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "get activity is null And try init youtu in current thread!");
            }
            initYtSdkKitFramework();
        }
    }
    
    /**
     * Sets up the detector once: it needs a camera holder and an SDK config, fetches the base
     * config for the detect mode, adds type thresholds, edge-detect, timeout, mode type and
     * id-card settings, then starts the detector with an application context. A missing config
     * reports OcrSdk.AuthLicenseError and closes the page.
     */
    public final void initYtSdkKitFramework() {
        if (cameraHolder == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "initYtSdkKitFramework cameraHolder is null!");
            }
            return;
        }
        if (isYtInitialized) {
            
            return;
        }
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrSDKConfig sdkConfig = globalConfig.sdkConfig;
        String errorMsg;
        if (sdkConfig == null) {
            errorMsg = "get license is null";
        } else {
            sdkConfig.getLicenseFile();
            if (youTuSdkHolder != null) {
                DetectMode detectMode = globalConfig.detectMode;
                
                JSONObject resultObject = null;
                boolean hasYouTuConfig = true;
                // Without a cached config JSON, initContext runs with the SDK context if there is
                // one; with no SDK context no config is fetched, which leads to the error below.
                if (globalConfig.youTuConfigJson == null) {
                    Context context;
                    if ((context = globalConfig.getSdkContext()) == null) {
                        hasYouTuConfig = false;
                    } else {
                        globalConfig.initContext(context);
                    }
                }
                if (hasYouTuConfig) {
                    // Detect mode ordinal 1 selects config index 1; every other mode uses index 0.
                    int detectModeIndex = detectMode.ordinal() != 1 ? 0 : 1;
                    resultObject = globalConfig.youTuConnector.getYouTuConfig(detectModeIndex, globalConfig.youTuConfigJson);
                }
                if (resultObject == null) {
                    reportError("OcrSdk.AuthLicenseError", "get youtu config is null");
                    finishActivity();
                    return;
                }
                try {
                    
                    // A JSONException from any of these steps is only logged, and setup continues
                    // with whatever keys were written.
                    putOcrTypeConfig(resultObject);
                    
                    if (resultObject != null) {
                        resultObject.put("edge_detect_mode", globalConfig.edgeDetectMode);
                        if (sdkConfig != null) {
                            resultObject.put("auto_timeout_ms", sdkConfig.getAutoTimeout());
                            // The mode type is both written into the config and copied back into
                            // the modeType field.
                            resultObject.put("mode_type", modeType = sdkConfig.getModeType());
                        } else {
                            
                            modeType = 2;
                        }
                    }
                    boolean isUseIdCardModel = updateIdCardModelConfig(resultObject);
                    if (!isUseIdCardModel) {
                        resultObject.put("idcard_only", false);
                    }
                    if (DebugConfig.DebugConfigHolder.instance.enabled) {
                        AiLog.error("BaseFragment", "youTuConfig type: " + resultObject.getString("ocrtype"));
                    }
                } catch (JSONException e) {
                    if (DebugConfig.DebugConfigHolder.instance.enabled) {
                        AiLog.error("BaseFragment", "changeYouTuOcrType fail e: " + e.getMessage());
                    }
                }
                Context initContext;
                Activity currentActivity;
                if ((currentActivity = getActivity()) != null) {
                    initContext = currentActivity.getApplicationContext();
                } else {
                    initContext = getAppContext();
                }
                
                if (youTuSdkHolder != null) {
                    // The shared callback holder from the global config receives detector results;
                    // the debug flag follows the SDK config.
                    youTuSdkHolder.initYouTuSdk(initContext, cameraHolder, resultObject, OcrGlobalConfig.GlobalConfigHolder.instance.youTuConnector.callbackHolder.holderCallback, sdkConfig.isOpenDebugLog());
                }
                // Marked done right after the init call, so later preview successes do not start
                // the detector again.
                isYtInitialized = true;
                return;
            } else {
                errorMsg = "find youtuhelper is null";
            }
        }
        
        reportError("OcrSdk.AuthLicenseError", errorMsg);
        finishActivity();
    }
    
    /**
     * Sets the ocrtype key and detection thresholds for the current card type; a null type falls
     * back to COMMON_OCR, which uses the business_card group. The defaults built here are merged
     * with any caller startup config by putStartupConfig.
     */
    public final void putOcrTypeConfig(JSONObject resultObject) throws JSONException {
        
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrType currentType;
        if ((currentType = globalConfig.getCurrentOcrType()) == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "getCurrentOcrType currentType is null");
            }
            
            currentType = OcrType.COMMON_OCR;
        }
        OcrStartupConfig ocrStartupConfig = globalConfig.startupConfig;
        OcrStartupConfig.Builder builder;
        switch (currentType) {
            // VIN types use a blur threshold of 0.1, 4 valid frames and an area ratio from 0.29 to
            // 1.76.
            case VinOCR: 
            case GENERAL_VIN: {
                resultObject.put("ocrtype", "vin");
                float blurThreshold = 0.1f;
                int validCountThreshold = 4;
                float targetAreaLowerRatio = 0.29f;
                float targetAreaUpperRatio = 1.76f;
                builder = OcrStartupConfig.builder().setBlurThreshold(blurThreshold).setValidCountThreshold(validCountThreshold).setTargetAreaLowerRatio(targetAreaLowerRatio).setTargetAreaUpperRatio(targetAreaUpperRatio);
            }
            break;
            // License plates use the lowest blur threshold here, 0.01, with an area ratio from
            // 0.16 to 1.65.
            case LicensePlateOCR: 
                
                resultObject.put("ocrtype", "carcard");
                builder = OcrStartupConfig.builder().setBlurThreshold(.01f).setValidCountThreshold(4).setTargetAreaLowerRatio(.16f).setTargetAreaUpperRatio(1.65f);
                break;
            case BusinessCardOCR: 
            case COMMON_OCR: 
            case HMT_RESIDENT_PERMIT_OCR: 
            case Exit_Entry_HK_Macao_Card: 
            case IDCardOCR_HK03: 
            case IDCardOCR_HK18: 
            case DriverLicenseOCR_KOREA: 
            case DriverLicenseOCR_PHI: 
            case IDCardOCR_INDONESIA: 
            case IDCardOCR_ML: 
            case IDCardOCR_KOREA: 
            case IDCardOCR_TH: 
            case SSSID_PHI: 
            case UMID_PHI: 
            case TinID_PHI: 
            case VoteID_PHI: 
            case DriverLicenseOCR_ML: 
            case DriverLicenseOCR_THAI: 
            case DriverLicenseOCR_INDONESIA:
            case IDCardOCR_SINGAPORE: 
            case DriverLicenseOCR_SINGAPORE: 
            case IDCardOCR_JAPAN: 
            case DriverLicenseOCR_JAPAN: 
            case IDCardOCR_MACAU:
            case IDCardOCR_TAIWAN: {
                resultObject.put("ocrtype", "business_card");
                float blurThreshold = 0.28f;
                int validCountThreshold = 5;
                float targetAreaLowerRatio = 0.35f;
                float targetAreaUpperRatio = 1.2f;
                builder = OcrStartupConfig.builder().setBlurThreshold(blurThreshold).setValidCountThreshold(validCountThreshold).setTargetAreaLowerRatio(targetAreaLowerRatio).setTargetAreaUpperRatio(targetAreaUpperRatio);
            }
            break;
            // Passports share the business_card type but need only 3 valid frames and allow up to
            // 1.35 area ratio.
            case MLID_PASSPORT: {
                resultObject.put("ocrtype", "business_card");
                float blurThreshold = 0.25f;
                int validCountThreshold = 3;
                float targetAreaLowerRatio = 0.35f;
                float targetAreaUpperRatio = 1.35f;
                builder = OcrStartupConfig.builder().setBlurThreshold(blurThreshold).setValidCountThreshold(validCountThreshold).setTargetAreaLowerRatio(targetAreaLowerRatio).setTargetAreaUpperRatio(targetAreaUpperRatio);
            }
            break;
            // This branch writes thresholds only; ocrtype keeps whatever value resultObject
            // already holds.
            case DriverLicenseOCR_BACK: {
                float blurThreshold = 0.3f;
                int validCountThreshold = 3;
                float targetAreaLowerRatio = 0.35f;
                float targetAreaUpperRatio = 1.55f;
                builder = OcrStartupConfig.builder().setBlurThreshold(blurThreshold).setValidCountThreshold(validCountThreshold).setTargetAreaLowerRatio(targetAreaLowerRatio).setTargetAreaUpperRatio(targetAreaUpperRatio);
            }
            break;
            // All other types use idcard, or creditcard for BankCardOCR, with the same defaults as
            // the business card group except a 0.3 blur threshold. This branch writes its config
            // itself and returns, so the shared tail below is skipped.
            default: {
                resultObject.put("ocrtype", currentType == OcrType.BankCardOCR ? "creditcard" : "idcard");
                float blurThreshold = 0.3f;
                int validCountThreshold = 5;
                float targetAreaLowerRatio = 0.35f;
                float targetAreaUpperRatio = 1.2f;
                OcrStartupConfig builtConfig = OcrStartupConfig.builder().setBlurThreshold(blurThreshold).setValidCountThreshold(validCountThreshold).setTargetAreaLowerRatio(targetAreaLowerRatio).setTargetAreaUpperRatio(targetAreaUpperRatio).build();
                putStartupConfig(resultObject, ocrStartupConfig, builtConfig);
                if (ocrStartupConfig != null && DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "ocrStartupConfig : " + ocrStartupConfig.toString());
                }
                if (builtConfig != null && DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.debug("BaseFragment", "defaultConfig : " + builtConfig.toString());
                }
                return;
            }
        }
        OcrStartupConfig builtConfig = builder.build();
        putStartupConfig(resultObject, ocrStartupConfig, builtConfig);
    }
    
    /**
     * Writes the four thresholds and the edge-detect inner padding. With no caller config, the
     * defaults are used as they are; otherwise each caller value replaces its default. For
     * padding, a caller value of 10 is treated like unset. Example: caller blur 0 and count 7
     * gives the default blur and a count of 7.
     */
    public final void putStartupConfig(JSONObject resultObject, OcrStartupConfig ocrStartupConfig, OcrStartupConfig builtConfig) throws JSONException {
        int edgeDetectInnerPadding;
        if (ocrStartupConfig == null) {
            resultObject.put("blur_threshold", builtConfig.getBlurThreshold());
            resultObject.put("valid_count_threshold", builtConfig.getValidCountThreshold());
            resultObject.put("target_area_lower_ratio", builtConfig.getTargetAreaLowerRatio());
            resultObject.put("target_area_upper_ratio", builtConfig.getTargetAreaUpperRatio());
            edgeDetectInnerPadding = builtConfig.getEdgeDetectInnerPadding();
        } else {
            // a zero value means the caller left it unset, so the default is used
            float blurThreshold = ocrStartupConfig.getBlurThreshold() == 0 ? builtConfig.getBlurThreshold() : ocrStartupConfig.getBlurThreshold();
            resultObject.put("blur_threshold", blurThreshold);
            int countThreshold = ocrStartupConfig.getValidCountThreshold() == 0 ? builtConfig.getValidCountThreshold() : ocrStartupConfig.getValidCountThreshold();
            resultObject.put("valid_count_threshold", countThreshold);
            float lowerRatio = ocrStartupConfig.getTargetAreaLowerRatio() == 0 ? builtConfig.getTargetAreaLowerRatio() : ocrStartupConfig.getTargetAreaLowerRatio();
            resultObject.put("target_area_lower_ratio", lowerRatio);
            float upperRatio = ocrStartupConfig.getTargetAreaUpperRatio() == 0 ? builtConfig.getTargetAreaUpperRatio() : ocrStartupConfig.getTargetAreaUpperRatio();
            resultObject.put("target_area_upper_ratio", upperRatio);
            if (ocrStartupConfig.getEdgeDetectInnerPadding() != 10) {
                edgeDetectInnerPadding = ocrStartupConfig.getEdgeDetectInnerPadding();
            } else {
                edgeDetectInnerPadding = builtConfig.getEdgeDetectInnerPadding();
            }
        }
        resultObject.put("edge_detect_inner_padding", edgeDetectInnerPadding);
    }
    
    /**
     * Runs the task on the activity's UI thread; with no task or no activity it is silently
     * dropped.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Activity currentActivity;
        if ((currentActivity = getActivity()) == null) {
            return;
        }
        currentActivity.runOnUiThread(runnable);
    }
    
    /**
     * Uses the mask view's handler for the delay; with no mask view the task is dropped.
     */
    public void runOnUiThreadDelay(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        if (maskView == null) {
            return;
        }
        maskView.postDelayed(runnable, delay);
    }
    
    /**
     * Builds the dialog offered on auto-detect timeout and the waiting dialog. The button texts
     * swap on isChangeButtonRight, and the two listeners swap in the same way: one switches to
     * manual mode, the other clears captureBlocked, calls stopGetFrame and dismisses, so detection
     * resumes. Only the progress dialog or the loading dialog is built, per useProgressDialog;
     * either can cancel only when the SDK config allows cancelling the wait.
     */
    public final void showChangeModeDialog(boolean isLandscape) {
        Context context;
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        if ((context = globalConfig.getCachedContext()) == null) {
            // With no cached context, an activity must exist here, since its base context is read
            // directly.
            context = getActivity().getBaseContext();
        }
        CustomConfigUi customConfigUi = globalConfig.customUi;
        boolean isChangeButtonRight = customConfigUi != null && !customConfigUi.isRemindDialogChangeModeTextOnLeft();
        String changeModeButtonText = context.getString(isChangeButtonRight ? R.string.txy_ocr_cancel : R.string.txy_ocr_change_mode);
        String okActionButtonText = context.getString(isChangeButtonRight ? R.string.txy_ocr_change_mode : R.string.txy_ocr_cancel);
        modeDialog = OcrHelper.createRemindDialog(getActivity(), context.getString(R.string.txy_ocr_tips), context.getString(R.string.txy_ocr_change_mode_info), changeModeButtonText,
                okActionButtonText, isLandscape, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChangeButtonRight) {
                            
                            switchToManualMode();
                        } else {
                            captureBlocked = false;
                            if (youTuSdkHolder != null) {
                                youTuSdkHolder.stopGetFrame();
                            }
                            dismissDialog(modeDialog);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isChangeButtonRight) {
                            captureBlocked = false;
                            if (youTuSdkHolder != null) {
                                youTuSdkHolder.stopGetFrame();
                            }
                            dismissDialog(modeDialog);
                        } else {
                            
                            switchToManualMode();
                        }
                    }
                });
        if (globalConfig.useProgressDialog) {
            int progressResId = globalConfig.progressValue;
            OcrSDKConfig sdkConfig;
            boolean canCancel;
            if ((sdkConfig = globalConfig.sdkConfig) != null && sdkConfig.isCanCancelWaiting()) {
                canCancel = true;
            } else {
                canCancel = false;
            }
            progressDialog = canCancel ?
                                     OcrHelper.createScreenSizedDialog(getActivity(), progressResId, new ProgressDialog.ProgressCancelListener() {
                                         @Override
                                         public void cancel() {
                                             closeAllUi();
                                         }
                                     }) :
                                     OcrHelper.createScreenSizedDialog(getActivity(), progressResId, null);
        } else {
            LoadingConfig config = new LoadingConfig();
            config.loadingText = context.getString(R.string.txy_ocr_loading);
            
            OcrSDKConfig sdkConfig;
            boolean canCancel;
            if ((sdkConfig = globalConfig.sdkConfig) != null && sdkConfig.isCanCancelWaiting()) {
                canCancel = true;
            } else {
                canCancel = false;
            }
            loadingDialog = canCancel ?
                                    OcrHelper.createLoadingDialog(getActivity(), config, new LoadingDialog.LoadingCancelListener() {
                                        @Override
                                        public void cancel() {
                                            closeAllUi();
                                        }
                                    }) :
                                    OcrHelper.createLoadingDialog(getActivity(), config, null);
        }
    }
    
    /**
     * Sets the mask tip: a custom no-card tip wins; otherwise the tip is the please text, the card
     * name and the hold-in-frame text joined in that order. With no cached context the tip is
     * empty.
     */
    public final void updateTipsText() {
        if (maskView == null) {
            return;
        }
        String tipsText = "";
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        Context context = globalConfig.getCachedContext();
        OcrType cardType = globalConfig.getCurrentOcrType();
        if (context != null) {
            CustomConfigUi customConfigUi;
            if ((customConfigUi = globalConfig.customUi) != null && !TextUtils.isEmpty(customConfigUi.getNoCardTips())) {
                
                tipsText = customConfigUi.getNoCardTips();
            } else {
                String tipsBegin = context.getString(R.string.txy_ocr_tip_please);
                String card = OcrHelper.getTipText(context, cardType);
                String tipsEnd = context.getString(R.string.txy_ocr_tip_hold_in_kuang);
                tipsText = tipsBegin + card + tipsEnd;
            }
        }
        maskView.setMaskTips(tipsText);
    }
    
    /**
     * Switches to the shutter: flags are set, a SwitchToManualMode event goes to the listener, an
     * optional toast shows, the mask tip is looked up by the resource name ocr_switch_to_manual in
     * the host package, the button is shown and the dialog dismissed. resetDetectionState returns
     * early while manual mode is set.
     */
    public void switchToManualMode() {
        isManualMode = true;
        captureBlocked = false;
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.debug("BaseFragment", "SwitchToManualMode!");
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("SwitchToManualMode", "SwitchToManualMode");
        
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        if (globalConfig.eventListener != null) {
            globalConfig.eventListener.onEvent(info);
        }
        
        CustomConfigUi customConfigUi;
        if ((customConfigUi = globalConfig.customUi) != null && customConfigUi.isShowSwitchToManualToast()) {
            showToast(R.string.txy_ocr_change_mode_manual);
        }
        maskView.setTipsState(0);
        maskView.setMaskTips(getResources().getString(getResources().getIdentifier("ocr_switch_to_manual", "string", getActivity().getPackageName())));
        takePictureButton.setVisibility(View.VISIBLE);
        dismissDialog(modeDialog);
    }
    
    /**
     * Asks for camera permission, first showing the custom explanation dialog if configured.
     * Granting leads to the privacy check and the camera; a refusal that needs the settings screen
     * only reports an error; a plain refusal closes the page and reports unless album-only mode is
     * on.
     */
    public void askForPermission() {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        CustomConfigUi customConfigUi;
        if ((customConfigUi = globalConfig.customUi) != null && customConfigUi.isShowCustomPermissionDialog()) {
            Context context;
            Context cachedContext = globalConfig.getCachedContext();
            if (cachedContext == null) {
                context = getAppContext();
            } else {
                context = cachedContext;
            }
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "res context == null: " + (context == null));
            }
            String dialogTitle = customConfigUi.getCustomPermissionDialogTitle();
            String dialogDetail = customConfigUi.getCustomPermissionDialogDetail();
            // Empty custom title or detail fall back to the built-in strings; with no context they
            // stay empty.
            if (TextUtils.isEmpty(dialogTitle) && context != null) {
                dialogTitle = context.getString(R.string.txy_permission_dialog_title);
            }
            if (TextUtils.isEmpty(dialogDetail) && context != null) {
                dialogDetail = context.getString(R.string.txy_permission_dialog_detail);
            }
            permissionDialog = new PermissionDialog(getActivity(), dialogTitle, dialogDetail, false);
            permissionDialog.show();
        }
        PermissionsHandler.InstanceHolder.instance.checkPermissions(getActivity(), REQUIRED_PERMISSIONS, new PermissionsHandler.PermissionCallback() {
            @Override
            public void passPermissions() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                checkPrivacyConfirm();
            }
            
            @Override
            public void goSettingPermissions() {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("[ocr-log]", "goSettingPermissions");
                }
                reportError("OcrSdk.PermissionError_GoSetting", "OcrSdk.PermissionError_GoSetting");
            }
            
            // In album-only mode the page stays open, so the album can still be used without the
            // camera.
            @Override
            public void forbidPermissions() {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("[ocr-log]", "forbidPermissions");
                }
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                
                OcrSDKConfig sdkConfig;
                if ((sdkConfig = OcrGlobalConfig.GlobalConfigHolder.instance.sdkConfig) != null && sdkConfig.isSupportOnlyAlbumMode()) {
                    
                    return;
                }
                finishActivity();
                reportError("OcrSdk.PermissionError", "OcrSdk.PermissionError");
            }
        });
    }
    
    /**
     * Tells the host the detection timeout is stopped, under the TimeoutStatus key, before the
     * album is opened.
     */
    private void eventTimeoutStop() {
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.debug("BaseFragment", "eventTimeoutStop!");
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("TimeoutStatus", "stop");
        OcrEventListener eventListener = OcrGlobalConfig.GlobalConfigHolder.instance.eventListener;
        if (eventListener != null) {
            eventListener.onEvent(info);
        }
    }
    
    /**
     * The finish is posted to the UI thread, so callers continue running and can still report
     * errors before the page closes.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
    
    /**
     * Prefers the SDK context, then the activity's application context; returns null when neither
     * exists.
     */
    public Context getAppContext() {
        Context context;
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        if ((context = globalConfig.getSdkContext()) != null) {
            return context;
        } else {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "SdkCommonCache getContext is null!");
            }
            Activity currentActivity;
            if ((currentActivity = getActivity()) != null) {
                return currentActivity.getApplicationContext();
            } else {
                if (DebugConfig.DebugConfigHolder.instance.enabled) {
                    AiLog.error("BaseFragment", "current activity is null! Will return context is null");
                }
                return null;
            }
        }
    }
    
    public final void stopMaskAnimationOnUiThread() {
        Activity currentActivity;
        if ((currentActivity = getActivity()) != null) {
            currentActivity.runOnUiThread(this::stopMaskAnimation);
        }
    }
    
    /**
     * Cancels the scan animation only while it is running, then redraws the mask so the stopped
     * state shows; the animator is kept for later use, unlike in onDestroy.
     */
    private void stopMaskAnimation() {
        if (maskView != null) {
            final ValueAnimator scanAnimator;
            if ((scanAnimator = maskView.scanAnimator) != null && maskView.isScanAnimating) {
                maskView.isScanAnimating = false;
                scanAnimator.cancel();
                maskView.invalidate();
            }
        }
    }
    
    /**
     * Once a final image has closed the camera, reopening is refused for the rest of the
     * fragment's life.
     */
    public final void openCamera() {
        if (cameraClosed) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "close camera already!");
            }
            return;
        }
        
        if (cameraHolder != null) {
            cameraHolder.openCamera(getCurrentActivityContext());
        }
    }
    
    /**
     * Prepares the second side: the mask frame and tips are rebuilt for the current type, the flip
     * dialog is dismissed and detection resumes after 500 ms.
     */
    private void resetMaskAndDetect() {
        if (maskView == null) {
            return;
        }
        int codeType = OcrHelper.getCardTypeCode(OcrGlobalConfig.GlobalConfigHolder.instance.getCurrentOcrType());
        maskView.setMaskViewType(codeType);
        maskView.postInvalidate();
        maskView.setTipsState(0);
        updateTipsText();
        
        if (doubleSideDialog != null) {
            dismissDialog(doubleSideDialog);
        }
        maskView.postDelayed(this::resumeDetection, 500);
    }
    
    public final void resetMaskAndDetectOnUiThread() {
        Activity activity;
        if ((activity = getActivity()) != null) {
            activity.runOnUiThread(this::resetMaskAndDetect);
        }
    }
    
    /**
     * Camera frames pass straight to processPreviewFrame, which applies the gating flags.
     */
    public void processFrameFromCallback(byte[] data) {
        processPreviewFrame(data);
    }
    
    /**
     * Posts the dismissal to the UI thread and only dismisses a dialog that is showing; a null
     * dialog is logged, and with no activity nothing happens.
     */
    public final void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "want dismiss, dialog is null!");
            }
            return;
        }
        Activity currentActivity;
        if ((currentActivity = getActivity()) != null) {
            currentActivity.runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }
    
    /**
     * Posts the show to the UI thread; null dialogs are logged and ignored.
     */
    public final void showDialog(Dialog dialog) {
        if (dialog == null) {
            if (DebugConfig.DebugConfigHolder.instance.enabled) {
                AiLog.error("BaseFragment", "want show dialog， dialog is null!");
            }
            return;
        }
        Activity currentActivity;
        if ((currentActivity = getActivity()) != null) {
            currentActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * Logs the platform SDK level and delegates to askForPermission.
     */
    public void doRequestPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (DebugConfig.DebugConfigHolder.instance.enabled) {
            AiLog.debug("BaseFragment", "begin askForPermission the sdk version is" + sdkVersion);
        }
        askForPermission();
    }
    
    /**
     * Notifies the host callback and KitManager of the failure, then clears the shared session
     * last so both are told before it is reset.
     */
    public void reportError(final String errorCode, final String errorMsg) {
        OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
        OcrCallback ocrCallback;
        if ((ocrCallback = globalConfig.ocrCallback) != null) {
            ocrCallback.onProcessFailed(errorCode, errorMsg);
        }
        
        KitManager.getInstance().onError(errorCode, errorMsg);
        globalConfig.clearSession();
    }
    
    /**
     * Advances the progress dialog by its step, capped at 100: at 90 with a step of 15 it shows
     * 100. Nothing changes if the dialog is not showing.
     */
    public void updateProgressWaitingDialogData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    ProgressDialog waitingDialog = progressDialog;
                    if ((waitingDialog.progress += waitingDialog.progressStep) > 100) {
                        waitingDialog.progress = 100;
                    }
                    ProgressBar progressBar = waitingDialog.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(waitingDialog.progress);
                    }
                }
            }
        });
    }
    
    /**
     * Passes the retry limit to the progress dialog only while it is showing.
     */
    public void updateProgressWaitingMaxRetryTimes(int maxTimes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMaxRetryTimes(maxTimes);
                }
            }
        });
    }
    
}
