/*
 * Holds the data of a created order: merchant and game ids as ints, and aid, trade numbers,
 * product id and extension info as strings, with plain getters and setters.
 */
package com.soltetec.globalsdk.model;

public class CreateOrderModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int merchantId;
        private int gameId;
        /**
         * Unlike the other models, these string fields have no initializers, so they stay null
         * until they are set.
         */
        private String aid;
        private String tradeNo;
        private String dpsTradeNo;
        private String productId;
        private String extensionInfo;

        public int getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(int merchantId) {
            this.merchantId = merchantId;
        }

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public String getDpsTradeNo() {
            return dpsTradeNo;
        }

        public void setDpsTradeNo(String dpsTradeNo) {
            this.dpsTradeNo = dpsTradeNo;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getExtensionInfo() {
            return extensionInfo;
        }

        public void setExtensionInfo(String extensionInfo) {
            this.extensionInfo = extensionInfo;
        }
    }
}
