package com.velreren.financesdk.forpay.util;

/**
 * Which password flow the security pages serve, set when the flow is opened: 1000 completes the
 * security info and sets a first password, 1001 changes it with the old one, 1002 resets a
 * forgotten one.
 */
public class ProductTypeUtils {
    private static int productType;

    public static void setProductType(int type) {
        productType = type;
    }

    public static int getProductType() {
        return productType;
    }

    public static int getType() {
        return productType;
    }
}
