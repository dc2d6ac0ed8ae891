/*
 * Holds one ChannelManager per process that builds Channel objects from the config in assets and
 * keeps them by channel name. Calls must go in order: init sets the Context, loadAllChannels reads
 * the config and fills mChannels, and loadChannel then picks the channel in use from that map, so
 * getChannel() stays null until all three have run.
 */
package soltetec.anysdk.common.channel;

import android.content.Context;

import com.google.gson.Gson;

import soltetec.anysdk.common.base.utils.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Loads the channels of the config file in assets: each listed class is created, gets its
 * channelBean and initChannel with its SDK info; the one that the config names is the channel in
 * use.
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";

    /**
     * The channel config file in assets.
     */
    private static final String CONFIG_FILE = "dps_channel_config.json";

    /**
     * Volatile with the double check in getInstance, so a thread that sees INSTANCE non-null also
     * sees it fully built.
     */
    private static volatile ChannelManager INSTANCE = null;

    private Context mContext;

    private ChannelBeanList mChannelBeanList;

    private final HashMap<String, Channel> mChannels = new HashMap<>();

    private Channel mChannel;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChannelManager();
                }
            }
        }
        return INSTANCE;
    }

    public static ChannelManager init(Context context) {
        getInstance().mContext = context;
        return INSTANCE;
    }

    /**
     * Reads the config and creates every listed channel. A channel whose class can't be created is
     * logged and left out.
     */
    public void loadAllChannels() {
        // Cleared first so a second call rebuilds the set; when the config can't be read both stay
        // empty, and loadChannel then sets no channel.
        mChannels.clear();
        mChannelBeanList = null;
        try (InputStream in = mContext.getAssets().open(CONFIG_FILE)) {
            mChannelBeanList = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), ChannelBeanList.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "channel config " + CONFIG_FILE + " not read: " + e);
            return;
        }
        if (mChannelBeanList == null || mChannelBeanList.getChannels() == null) {
            return;
        }
        for (ChannelBeanList.ChannelBean bean : mChannelBeanList.getChannels()) {
            try {
                // The class must be a Channel with a no-argument constructor; a missing class or a
                // failed cast lands in the catch below and only that channel is skipped.
                Channel channel = (Channel) Class.forName(bean.getClassName()).getDeclaredConstructor().newInstance();
                // Set before initChannel so the channel can read its own bean there; a null
                // sdkInfo is passed on as an empty map.
                channel.channelBean = bean;
                channel.initChannel(bean.getSDKInfo() != null ? bean.getSDKInfo() : new HashMap<String, String>());
                // Stored only after initChannel returns, so a channel whose init throws is never
                // kept; two beans with one channelName leave the later one in the map.
                mChannels.put(bean.getChannelName(), channel);
            } catch (Exception e) {
                LogUtils.e(TAG, "channel " + bean.getClassName() + " not loaded: " + e);
            }
        }
    }

    /**
     * Makes the channel that the config names the channel in use (null when it isn't loaded).
     */
    public void loadChannel() {
        mChannel = mChannelBeanList != null ? mChannels.get(mChannelBeanList.getChannel()) : null;
    }

    public Channel getChannel() {
        return mChannel;
    }

    /**
     * The loaded channel of that name, or null when the config lists none.
     */
    public Channel getChannel(String channelName) {
        return mChannels.get(channelName);
    }
}
