package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.OcrHelper;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkSession;
import com.tencent.ocr.sdk.entity.OcrParams;
import com.tencent.ocr.sdk.standin.OcrApiStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Builds, signs and sends OCR web API requests, checks hosts, cancels, and drives the progress dialog. */
public class RequestTest extends PageTestBase {
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    @BeforeClass
    public static void trustStandIn() {
        System.setProperty("javax.net.ssl.trustStore", OcrApiStandIn.KEY_STORE_PATH);
        System.setProperty("javax.net.ssl.trustStorePassword", OcrApiStandIn.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Mutates the shared session params in place, so a later call with another key changes the key
     * used by any later send.
     */
    private OcrParams credentials(String secretKey) {
        OcrParams p = SdkSession.Holder.INSTANCE.ocrParams;
        p.setSecretId("AKIDtest");
        p.setSecretKey(secretKey);
        p.setAction("IDCardOCR");
        p.setOcrType("id_card");
        return p;
    }

    /**
     * Turns the asynchronous listener into a blocking call: a one-count latch waits up to 20
     * seconds, and a one-slot array carries the answer out of the anonymous class. A failure is
     * returned as "failed " plus its message, so both outcomes can be asserted as text.
     */
    private String send(String reqData, int port) throws Exception {
        String[] answer = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        OcrHelper.sendAsyncRequest(reqData, "IDCardOCR", "localhost:" + port, new IJsonDataListener() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
                done.countDown();
            }

            @Override
            public void onFailed(String errorMsg) {
                answer[0] = "failed " + errorMsg;
                done.countDown();
            }
        });
        assertTrue("no answer in time", done.await(20, TimeUnit.SECONDS));
        return answer[0];
    }

    @Test
    public void signedIdCardRequestIsAnsweredAndAWrongKeyIsRefused() throws Exception {
        OcrApiStandIn standIn = OcrApiStandIn.start(0, "AKIDtest", "right-key");
        try {
            config.ocrType = OcrType.IDCardOCR_FRONT;
            credentials("right-key");
            // The same request data is reused for the refused call, so only the key differs
            // between the two sends.
            String reqData = OcrHelper.createRequestData(PNG, null);
            String ok = send(reqData, standIn.getPort());
            assertTrue(ok, ok.contains("\"Action\":\"IDCardOCR\""));
            // The answer echoes the action and the decoded image's byte length.
            assertTrue(ok, ok.contains("\"ImageSize\":" + Base64.getDecoder().decode(PNG).length + ","));

            // The key is read from the session when the request is sent, so the unchanged request
            // data is now signed with the wrong key.
            credentials("wrong-key");
            String refused = send(reqData, standIn.getPort());
            assertTrue(refused, refused.contains("\"Code\":\"AuthFailure.SignatureFailure\""));
        } finally {
            standIn.stop();
        }
    }

    private static byte[] hmac(byte[] key, String msg) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The mask with 0xff keeps negative bytes from printing as ffffffxx, and %02x pads each byte
     * to two digits.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String sha256Hex(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void regionalHeadersCarryTheRegionAndATc3Signature() throws Exception {
        credentials("region-key");
        // Each of the three types must produce its own X-TC-Region value; the signature is checked
        // for every one.
        Map<OcrType, String> regions = new HashMap<>();
        regions.put(OcrType.IDCardOCR_HK03, "ap-hongkong");
        regions.put(OcrType.IDCardOCR_TH, "ap-bangkok");
        regions.put(OcrType.VinOCR, "ap-guangzhou");
        String body = "{\"ImageBase64\":\"" + PNG + "\"}";
        for (Map.Entry<OcrType, String> e : regions.entrySet()) {
            config.ocrType = e.getKey();
            HashMap<String, String> h = OcrHelper.buildSignedHeaders(body);
            assertEquals(e.getKey().name(), e.getValue(), h.get("X-TC-Region"));

            // The timestamp is in seconds, so it is multiplied by 1000 for Date, and the scope's
            // date is formatted in UTC.
            String ts = h.get("X-TC-Timestamp");
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = fmt.format(new Date(Long.parseLong(ts) * 1000));
            String scope = date + "/ocr/tc3_request";
            // The canonical request is method, path "/", an empty query, the two lowercase
            // headers, the signed-header list, and the body's SHA-256. The host stays
            // ocr.tencentcloudapi.com whatever the region.
            String canonical = "POST\n/\n\ncontent-type:application/json; charset=utf-8\nhost:ocr.tencentcloudapi.com\n\n"
                    + "content-type;host\n" + sha256Hex(body);
            String toSign = "TC3-HMAC-SHA256\n" + ts + "\n" + scope + "\n" + sha256Hex(canonical);
            // The signing key is derived as "TC3" plus the secret, then HMACed with the date,
            // "ocr" and "tc3_request" in turn.
            byte[] key = hmac(hmac(hmac("TC3region-key".getBytes(StandardCharsets.UTF_8), date), "ocr"), "tc3_request");
            assertEquals("TC3-HMAC-SHA256 Credential=AKIDtest/" + scope
                    + ", SignedHeaders=content-type;host, Signature=" + hex(hmac(key, toSign)), h.get("Authorization"));
        }
    }

    @Test
    public void hostReachabilityIsResolvedThenCached() {
        SdkSession session = SdkSession.Holder.INSTANCE;
        // The cache is cleared so the first lookup really resolves the host. A host that resolves
        // is cached, and a reserved .invalid name fails and is not cached.
        session.hostCache = null;
        assertTrue(OcrHelper.isHostReachable("localhost"));
        assertTrue(session.hostCache.contains("localhost"));
        assertTrue(OcrHelper.isHostReachable("localhost"));
        assertFalse(OcrHelper.isHostReachable("no-such-host.invalid"));
        assertFalse(session.hostCache.contains("no-such-host.invalid"));
    }

    @Test
    public void cancelTellsTheCallerAndEndsTheSession() {
        startPage(true);
        // Cancelling reports the UserCancelOcr event with the localized text and clears the
        // caller's callback.
        OcrHelper.cancelOcr(activity);
        assertTrue(results.toString(), results.contains(
                "event OcrSdk.UserCancelOcr " + activity.getString(R.string.txt_user_cancel_ocr)));
        assertNull(config.ocrCallback);
    }

    @Test
    public void progressDialogShowsAndStepsUpToAHundred() {
        // The flag is set before the page starts.
        config.useProgressDialog = true;
        startPage(true);
        fragment.showLoadingDialog();
        idle(10);
        assertTrue(fragment.progressDialog.isShowing());
        // Four retries give a step of 100 / 4 = 25.
        fragment.updateProgressWaitingMaxRetryTimes(4);
        idle(10);
        assertEquals(25, fragment.progressDialog.progressStep);
        // Each update adds one step, so the progress goes 25, 50, 75, 100 and then stays at 100;
        // the bar mirrors the field.
        int[] expected = {25, 50, 75, 100, 100};
        for (int want : expected) {
            fragment.updateProgressWaitingDialogData();
            idle(10);
            assertEquals(want, fragment.progressDialog.progress);
            assertEquals(want, fragment.progressDialog.progressBar.getProgress());
        }
    }
}
