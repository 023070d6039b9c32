/*
 * Checks what the card page and OcrHelper produce from the shared global config and session
 * parameters. It covers the detection settings written into a JSON config for each OCR type, when
 * the ID-card model entry is written, which card code and tip text each type gets, and which
 * request body each type builds. Each test sets fields on the singletons that PageTestBase resets
 * before every test, calls the page or helper, and compares the result with a fixed expected
 * value.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.tencent.ocr.sdk.clip.OcrHelper;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkSession;
import com.tencent.ocr.sdk.entity.OcrParams;
import com.tencent.ocr.sdk.fragment.CardOcrFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetectionConfigAndRequestBodyTest extends PageTestBase {
    private final CardOcrFragment page = new CardOcrFragment();

    /** The config entry as putOcrTypeConfig leaves it for the type: label, blur, count, lower, upper, padding. */
    private String typeConfig(OcrType type) throws Exception {
        // The page reads the type from the global config, so the type has to be set before
        // putOcrTypeConfig runs.
        config.ocrType = type;
        // The label is seeded as "from_file" so a type whose label the page leaves alone shows up
        // as that value (see DriverLicenseOCR_BACK below).
        JSONObject json = new JSONObject("{\"ocrtype\":\"from_file\"}");
        page.putOcrTypeConfig(json);
        // Each read double is cast back to float so it prints as its short float text, for example
        // 0.29 and not a long double widening, whichever width the page stored.
        return json.getString("ocrtype") + " " + (float) json.getDouble("blur_threshold") + " " + json.getInt("valid_count_threshold")
                + " " + (float) json.getDouble("target_area_lower_ratio") + " " + (float) json.getDouble("target_area_upper_ratio")
                + " " + json.getInt("edge_detect_inner_padding");
    }

    @Test
    public void eachTypeGroupGetsItsLabelAndDefaults() throws Exception {
        // Each expected string lists label, blur, valid count, lower ratio, upper ratio and inner
        // padding, in the order typeConfig joins them.
        assertEquals("vin 0.1 4 0.29 1.76 10", typeConfig(OcrType.GENERAL_VIN));
        assertEquals("carcard 0.01 4 0.16 1.65 10", typeConfig(OcrType.LicensePlateOCR));
        assertEquals("business_card 0.28 5 0.35 1.2 10", typeConfig(OcrType.IDCardOCR_HK03));
        assertEquals("business_card 0.25 3 0.35 1.35 10", typeConfig(OcrType.MLID_PASSPORT));
        // This type keeps the seeded "from_file" label, yet it still gets its own thresholds.
        assertEquals("from_file 0.3 3 0.35 1.55 10", typeConfig(OcrType.DriverLicenseOCR_BACK));
        assertEquals("creditcard 0.3 5 0.35 1.2 10", typeConfig(OcrType.BankCardOCR));
        assertEquals("idcard 0.3 5 0.35 1.2 10", typeConfig(OcrType.IDCardOCR_BACK));
        // A null type gets the same entry as IDCardOCR_HK03.
        assertEquals("business_card 0.28 5 0.35 1.2 10", typeConfig(null));
    }

    @Test
    public void callerThresholdsOverrideUnlessZeroAndPaddingUnlessTen() throws Exception {
        // Blur 0.5 and upper ratio 1.5 replace the type defaults, and a padding of 0 replaces the
        // default 10.
        config.startupConfig = OcrStartupConfig.builder().setBlurThreshold(0.5f).setTargetAreaUpperRatio(1.5f)
                .setEdgeDetectInnerPadding(0).build();
        assertEquals("idcard 0.5 5 0.35 1.5 0", typeConfig(OcrType.IDCardOCR_FRONT));
        // Only the valid count is set here, so the expected string keeps every other VIN default.
        config.startupConfig = OcrStartupConfig.builder().setValidCountThreshold(2).build();
        assertEquals("vin 0.1 2 0.29 1.76 10", typeConfig(OcrType.VinOCR));
    }

    @Test
    public void idCardModelNeedsTheCustomIdCardMode() throws Exception {
        // The model entry is refused with no custom UI, with a default CustomConfigUi, and even
        // with ID-card mode on, and the JSON gets no "idcard_only" key.
        JSONObject json = new JSONObject();
        assertFalse(page.updateIdCardModelConfig(json));
        config.customUi = new CustomConfigUi();
        assertFalse(page.updateIdCardModelConfig(json));
        config.customUi.setOnIdCardMode(true);
        assertFalse(page.updateIdCardModelConfig(json));
        assertFalse(json.has("idcard_only"));
    }

    @Test
    public void typesMapToCardCodesAndTips() {
        // Tip and title texts come from the app's resources, so a Robolectric application context
        // is needed.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, OcrHelper.getCardTypeCode(OcrType.IDCardOCR_FRONT));
        assertEquals(4, OcrHelper.getCardTypeCode(OcrType.DriverLicenseOCR_ML));
        assertEquals(9, OcrHelper.getCardTypeCode(OcrType.IDCardOCR_MACAU));
        // Bank cards map to code 0.
        assertEquals(0, OcrHelper.getCardTypeCode(OcrType.BankCardOCR));
        assertEquals("bank card", OcrHelper.getTipText(context, OcrType.BankCardOCR));
        assertEquals("Korean driving licence", OcrHelper.getTipText(context, OcrType.DriverLicenseOCR_KOREA));
        assertEquals("card", OcrHelper.getTipText(context, OcrType.COMMON_OCR));
        assertEquals("ID card recognition", OcrHelper.getIdentifyTitle(context, OcrType.IDCardOCR_BACK));
    }

    /**
     * Sets the global type and the session's type string independently, so a test can pair a type
     * with a mismatched session string; the image is passed as the literal "IMG".
     */
    private static String body(OcrType type, String sessionType) throws Exception {
        GLOBAL.ocrType = type;
        SdkSession.Holder.INSTANCE.ocrParams.setOcrType(sessionType);
        return OcrHelper.createRequestData("IMG", null);
    }

    /**
     * This is the same singleton as PageTestBase's config field.
     */
    private static final com.tencent.ocr.sdk.common.OcrGlobalConfig GLOBAL =
            com.tencent.ocr.sdk.common.OcrGlobalConfig.GlobalConfigHolder.instance;

    @Test
    public void requestBodiesFollowTheType() throws Exception {
        OcrParams params = SdkSession.Holder.INSTANCE.ocrParams;
        // CropPortrait set on the session's ID-card params shows up in the body, while CropIdCard
        // stays false.
        params.getIdCard().setCropPortrait(true);
        assertEquals("{\"ImageBase64\":\"IMG\",\"CardSide\":\"FRONT\", \"CropPortrait\":true, \"CropIdCard\":false}",
                body(OcrType.IDCardOCR_FRONT, "id_card"));
        params.getBankCard().setEnableQualityValue(true);
        params.getBankCard().setRetCardNoImage(true);
        // The bank-card body is parsed and checked by key, not compared as exact text.
        JSONObject bank = new JSONObject(body(OcrType.BankCardOCR, "bank_card"));
        assertEquals("IMG", bank.getString("ImageBase64"));
        assertEquals(true, bank.get("EnableQualityValue"));
        // RetBorderCutImage was never set, so it comes out false.
        assertEquals(false, bank.get("RetBorderCutImage"));
        assertEquals(true, bank.get("RetCardNoImage"));
        JSONObject business = new JSONObject(body(OcrType.BusinessCardOCR, "business_card"));
        // Config is itself a JSON string nested inside the body, so it is parsed a second time.
        assertEquals("PROPROCESS", new JSONObject(business.getString("Config")).getString("RetImageType"));
        // COMMON_OCR builds an empty body even though the session type is "id_card".
        assertEquals("", body(OcrType.COMMON_OCR, "id_card"));
    }
}
