/*
 * Stand-in for the maker SDK's plug-in registry. load() reads res/xml/nmplugin.xml, creates each
 * named class through its static getInstance() (a class not in the build is skipped), keeps the
 * IChannel plug-ins that pass checkConfiguration() keyed by getName(), and every other plug-in in
 * a list for the session hooks. requestPlayerInfoByChannelID is the auth server's "who owns this
 * channel ID" step, answered by SessionImpl's store on this machine.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IPlugin;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final ChannelManager instance = new ChannelManager();

    private final Map<String, IChannel> channels = new LinkedHashMap<>();
    private final List<IPlugin> plugins = new ArrayList<>();
    private boolean loaded = false;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /** Reads the plug-in list once; later calls keep the plug-ins already made. */
    synchronized void load(Context context) {
        if (loaded)
            return;
        loaded = true;
        int id = context.getResources().getIdentifier("nmplugin", "xml", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "res/xml/nmplugin not found");
            return;
        }
        List<String> names = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null && !name.isEmpty())
                        names.add(name);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "nmplugin parse failure: " + e);
        }
        for (String name : names) {
            Object plugin;
            try {
                plugin = Class.forName(name).getMethod("getInstance").invoke(null);
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "plug-in not present: " + name);
                continue;
            } catch (Exception e) {
                Log.e(TAG, "plug-in " + name + " could not be made: " + e);
                continue;
            }
            if (plugin instanceof IChannel) {
                IChannel channel = (IChannel) plugin;
                if (channel.checkConfiguration()) {
                    channel.initialize();
                    channel.print();
                    channels.put(channel.getName(), channel);
                } else {
                    Log.w(TAG, "channel " + channel.getName() + " is not configured");
                }
            }
            if (plugin instanceof IPlugin)
                plugins.add((IPlugin) plugin);
        }
    }

    public synchronized IChannel getChannel(String name) {
        return channels.get(name);
    }

    synchronized List<IChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    synchronized List<IPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    /** The names of the channels in use. */
    public synchronized Set<String> getChannelKeys() {
        return new java.util.LinkedHashSet<>(channels.keySet());
    }

    /** The ID the current player has on the named channel, or null. */
    public String getChannelID(String key) {
        return SessionImpl.getInstance().getChannelID(key);
    }

    /**
     * Finishes a channel sign-in: an unbound channel ID is bound to the current player through the
     * channel's setChannel; one bound to this player succeeds at once; one bound to another player
     * answers with the options to choose from.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        final IChannel channel = getChannel(channelName);
        final String playerID = session.getPlayerID();
        if (channel == null || playerID == null) {
            if (listener != null)
                listener.onConnect(new Result("N2AUTH_DOMAIN", 65537, -1, channel == null ? "Unknown channel " + channelName : "Not signed in."), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        String owner = session.getChannelOwner(channelName, channelID);
        if (playerID.equals(owner)) {
            if (listener != null)
                listener.onConnect(new Result(0, "Success"), new ArrayList<Session.ChannelConnectOption>());
        } else if (owner == null) {
            bindChannel(channel, channelID, new Session.ConnectToChannelListener() {
                @Override
                public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                    if (listener != null)
                        listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                }
            });
        } else {
            List<Session.ChannelConnectOption> options = new ArrayList<>();
            options.add(new Session.ChannelConnectOption(Session.ChannelConnectOption.SELECT_CHANNEL_PLAYER, owner, channelName, channelID));
            if (channel.provideOption())
                options.add(new Session.ChannelConnectOption(Session.ChannelConnectOption.UPDATE_CHANNEL, playerID, channelName, channelID));
            if (channel.provideCancelOption())
                options.add(new Session.ChannelConnectOption(Session.ChannelConnectOption.CANCEL, playerID, channelName, channelID));
            if (listener != null)
                listener.onConnect(new Result("N2AUTH_DOMAIN", 65538, -1306001, "The channel ID is connected to another player."), options);
        }
    }

    /** Binds channelID to the current player through the channel's own setChannel, then records it. */
    void bindChannel(final IChannel channel, final String channelID, final Session.ConnectToChannelListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        final String playerID = session.getPlayerID();
        channel.setChannel(playerID, session.getGameToken(), channelID, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                if (result.isSuccess())
                    session.bindChannel(playerID, channel.getName(), channelID);
                listener.onConnect(result, options);
            }
        });
    }
}
