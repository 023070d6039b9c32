/*
 * Holds everything one recognition request carries: a temporary token or a key pair, the API
 * action, the request type and one options object per card kind. The class stores values only and
 * checks nothing. The four options fields start as fresh default objects, so their getters return
 * non-null until a caller passes null to a setter.
 */
package com.tencent.ocr.sdk.entity;

/**
 * What a request needs: credentials, the API action, the request type and its card options.
 */
public class OcrParams {
    private String tempToken;
    private String secretId;
    private String secretKey;
    private String action;
    private String ocrType;
    /**
     * Created eagerly, so a caller can set an option through getIdCard() and the other getters
     * without building the options object first.
     */
    private IdCard idCard = new IdCard();
    private BankCard bankCard = new BankCard();
    private BusinessCard businessCard = new BusinessCard();
    private MlIdCard mlIdCard = new MlIdCard();

    public String getTempToken() { return tempToken; }
    public void setTempToken(String tempToken) { this.tempToken = tempToken; }

    public String getSecretId() { return secretId; }
    public void setSecretId(String secretId) { this.secretId = secretId; }

    public String getSecretKey() { return secretKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }

    /** The API action, such as "IDCardOCR". */
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }

    /** The request type: "bank_card", "id_card", "business_card", "ML_id_card", ... */
    public String getOcrType() { return ocrType; }
    public void setOcrType(String ocrType) { this.ocrType = ocrType; }

    public IdCard getIdCard() { return idCard; }
    public void setIdCard(IdCard idCard) { this.idCard = idCard; }

    public BankCard getBankCard() { return bankCard; }
    public void setBankCard(BankCard bankCard) { this.bankCard = bankCard; }

    public BusinessCard getBusinessCard() { return businessCard; }
    public void setBusinessCard(BusinessCard businessCard) { this.businessCard = businessCard; }

    public MlIdCard getMlIdCard() { return mlIdCard; }
    public void setMlIdCard(MlIdCard mlIdCard) { this.mlIdCard = mlIdCard; }
}
