/*
 * Plain data holders that Gson fills from the config JSON by field name; there are no setters, so
 * nothing else writes them.
 */
package soltetec.anysdk.common.channel;

import java.util.HashMap;
import java.util.List;

/**
 * The channel config file shipped in assets: the name of the channel in use and every channel
 * listed with its class, ids and SDK info.
 */
public class ChannelBeanList {

    /**
     * Name of the channel in use; ChannelManager.loadChannel looks it up among the channelName
     * values of channels.
     */
    private String channel;

    private List<ChannelBean> channels;

    public String getChannel() {
        return channel;
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    /**
     * Static, so Gson can create it without an outer ChannelBeanList instance.
     */
    public static class ChannelBean {

        private String channelName;
        private String className;
        /**
         * These snake-case fields match their JSON keys as they stand; a key missing from the
         * config leaves its field, and its getter, null.
         */
        private String any_sdk_id;
        private String any_app_id;
        private String any_merchant_id;
        private HashMap<String, String> sdkInfo;

        public String getChannelName() {
            return channelName;
        }

        public String getClassName() {
            return className;
        }

        public String getAny_sdk_id() {
            return any_sdk_id;
        }

        public String getAny_app_id() {
            return any_app_id;
        }

        public String getAny_merchant_id() {
            return any_merchant_id;
        }

        public HashMap<String, String> getSDKInfo() {
            return sdkInfo;
        }

        @Override
        public String toString() {
            return "ChannelBean{" +
                    "channelName='" + channelName + '\'' +
                    ", className='" + className + '\'' +
                    '}';
        }
    }
}
