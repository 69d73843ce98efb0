package com.mimeren.dpaylib.ali;

/**
 * 请参考Android平台安全支付服务(msp)应用开发接口(4.2 RSA算法签名)部分，并使用压缩包中的openssl RSA密钥生成工具，
 *
 * 生成一套RSA公私钥。这里签名时，只需要使用生成的RSA私钥。
 * Note: 为安全起见，使用RSA私钥进行签名的操作过程，应该尽量放到商家服务器端去进行。
 * </p>
 */
public class PartnerConfig {
    // 商户PID
    public static final String PARTNER = "YOUR_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "YOUR_PARTNER_ID";
    // 商户私钥，自助化生成
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFxeY9KEKEfEn2Ua0HAzr5Ozjvzpm8gLqvWJwV3rsdmX3xla8ZYxNjIwYiXF+tUFFW1DmNhbAEOyoFpQZlrI/cyIoRDAiERy/iQZoAupFN8k8nXofaResVQwT0Xk/dPDFpaZph6CMF+FflUGN2dcPtKsxr0cvMFOdo6ZkBlXLGaQIDAQAB";
    
    // 支付控件的 Plugin
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
