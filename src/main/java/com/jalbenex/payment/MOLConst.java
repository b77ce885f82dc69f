/*
 * Defines the shared numeric and string constants the payment SDK compares against and stores
 * results under. The Action values identify which payment method a request uses, and MOLPayment
 * passes them into its checks. The A1xxxx strings are client-side outcome codes, and the 40xxx
 * strings are error codes that PaymentResult reads out of server messages. The B_Key strings are
 * Bundle keys: PaymentResult writes results under two of them, and CarrierPayData reads request
 * fields with others.
 */
package com.jalbenex.payment;

public class MOLConst {
    //方法标识
    public static final int Action_PinPay = 1;//USE pin
    /**
     * Action values are not in declaration order: Easy2Pay is 4 and Query is 3.
     * MOLPayment.checkCustomID compares them with ==, so each value must stay distinct.
     */
    public static final int Action_WalletPay = 2;//USE Wallet
    public static final int Action_Easy2Pay = 4;//USE Easy2Pay
    public static final int Action_Query = 3;//USE paymentQuery

    //返回值
    public static final String Result_Success = "A10000";//交易成功
    public static final String Result_TimeOut = "A10001";//请求超时
    public static final String Result_User_CancelPayment = "A10002";//用户取消支付

    public static final String Result_NetWork_Fail = "A10004";//不能链接到网络
    public static final String Result_InComplete = "A10005";//支付未成功，有可能正在处理
    public static final String Result_Payment_Expired = "A10006";//交易失败/超时
    public static final String Result_Proceed_Fail = "A10007";//交易失败
    /**
     * PaymentResult.normalizeResult replaces several server codes with this one, for example 40001
     * or 40104 become A10020.
     */
    public static final String Result_UnSupport = "A10019";////设备不支持
    public static final String Result_SDK_Error = "A10020";////客户端问题SDK
    public static final String Result_SDK_Error2 = "A10021";////客户端问题SDK

    //Error Code
    public static final String Result_CurrencyCode_Invalid = "40003";
    /**
     * These codes are plain strings and are not sorted numerically: 40010 to 40012 are mixed in
     * among the 401xx codes.
     */
    public static final String Result_Duplicate_ReferenceId = "40004";
    public static final String Result_InsufficientBalance_Invalid = "40008";
    public static final String Result_ApplicationCode_Invalid = "40101";
    public static final String Result_Signature_Invalid = "40103";
    public static final String Result_NotTransact_Wallet_Invalid = "40106";
    public static final String Result_Transaction_expired = "40107";
    public static final String Result_Invalid_CarrierCode = "40010";
    public static final String Result_Invalid_AmountOrCurrencyCode = "40011";
    public static final String Result_BlackList_TelNo = "40109";
    public static final String Result_WrongFormat_TelNo = "40012";

    public static final String Result_serviceIP_Invalid = "40102";

    //Error Code SDK提供错误码
    public static final String Result_Parameter_Invalid = "40001";// SDK跟环境的问题//有参数不对
    public static final String Result_APIVersion_Invalid = "40002";// SDK 与环境不合拍
    public static final String Result_ChannelID_Invalid = "40005";// SDK跟环境的问题
    public static final String Result_RedeptionType_Invalid = "40006";// SDK跟环境的问题
    public static final String Result_Pin_Invalid = "40007";
    public static final String Result_UserUnauthenticated_Invalid = "40105";
    public static final String Result_ChannelId_NoPermit_Invalid = "40104";
    public static final String Result_ClientToken_Invalid = "40108";//Client token有问题
    public static final String Result_PaymentNotFound_Invalid = "40400";


    /**
     * PaymentResult.getBundle stores the result code under "result" and the message under
     * "resultInfo".
     */
    public static final String B_Key_Result = "result";
    public static final String B_Key_Result_Info = "resultInfo";

    /**
     * CarrierPayData reads the caller's request Bundle with these keys. MOLPayment reads the same
     * names as string literals, so changing a value here does not change what its checks read.
     */
    public static final String B_Key_ReferenceId = "referenceId";
    public static final String B_Key_CurrencyCode = "currencyCode";
    public static final String B_Key_Amount = "amount";
    public static final String B_Key_Description = "description";
    public static final String B_Key_CustomerId = "customerId";
    public static final String B_Key_PaymentId = "paymentId";

    public static final String B_Key_PaymentStatusDate = "paymentStatusDate";
}
