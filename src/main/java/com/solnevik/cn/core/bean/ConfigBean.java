package com.solnevik.cn.core.bean;

/**
 * One entry of an ad position's list in the config: the channel it serves and the ids of each ad
 * platform. Field names follow the config's JSON keys.
 */
public class ConfigBean {

    private String channel;
    private AdBean TTAD;
    private AdBean GDTAD;

    public String getChannel() {
        return channel;
    }

    public AdBean getTTAD() {
        return TTAD;
    }

    public AdBean getGDTAD() {
        return GDTAD;
    }

    public static class AdBean {
        private String appid;
        private String advertId;
        /**
         * Percent share of this platform when both ad modules are packaged.
         */
        private int rate;

        public String getAppid() {
            return appid;
        }

        public String getAdvertId() {
            return advertId;
        }

        public int getRate() {
            return rate;
        }
    }
}
