/*
 * Reads developer settings and a plugin manifest from the app's assets, then builds plugin objects
 * by reflection from a table of type numbers to class names. A single lazily created instance
 * holds both maps. Call loadPluginInfo first: until then the plugin table is empty,
 * isSupportedPlugin returns false for every type and initPlugin returns null. Parsing also adds
 * the SDK id and version to the settings map, and other classes read that map through getDevInfo.
 */
package com.valvobex.psdk.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.Xml;

import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class PluginFactory {

    private final static String TAG = PluginFactory.class.getSimpleName();

    public final static String PLUGINS_PATH = "ssp_pack_plugins.xml";

    public final static String DES_PASSWORD = "CHANGEME";

    public final static String DEV_INFO_PATH = "ssp_dev_info.properties";

	private static PluginFactory instance;

	/**
	 * loadPluginInfo replaces this map with the result of SDKUtils.getDevInfo and then adds
	 * entries to it. getDevInfo hands out the map itself, so a caller that reads it before loading
	 * sees only the empty initial map.
	 */
	private ArrayMap<String, String> devInfo = new ArrayMap<>();

    /**
     * Keys come from a plugin tag's second attribute and values from its first. A later tag with
     * the same type number overwrites the earlier one.
     */
    private SparseArray<String> supportedPlugins = new SparseArray<>();

    private PluginFactory(){

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PluginFactory getInstance() {
        if(instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public ArrayMap<String, String> getDevInfo() {
        return devInfo;
    }

    public boolean isSupportedPlugin(int type){
        // An empty class name counts as unsupported, the same as a missing type.
        return supportedPlugins.size() > 0 && !TextUtils.isEmpty(supportedPlugins.get(type));
    }

    public Object initPlugin(int type) {
        if (!isSupportedPlugin(type)) {
            SDKLogger.d(TAG, "The package is not support plugin type:" +type);
            return null;
        }

        Object plugin = null;
        try {
            Class<?> cls = Class.forName(supportedPlugins.get(type));
            SDKLogger.d(TAG, "The package is supported plugin type:" +supportedPlugins.get(type));
            // This needs a no-argument constructor. Any failure here, such as an unknown class, no
            // such constructor or a constructor that throws, is printed and null is returned, the
            // same result an unsupported type gives.
            plugin = cls.getDeclaredConstructor().newInstance();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return plugin;
    }

    public void loadPluginInfo(Context context) {
        devInfo = SDKUtils.getDevInfo(context);
        SDKLogger.d(TAG, "devInfo: " + devInfo.toString());
        String xmlStr = SDKUtils.getAssetsFile(context, PLUGINS_PATH, true);
        // If the asset is missing, devInfo has already been replaced but the plugin table is left
        // as it was.
        if (xmlStr == null) {
            SDKLogger.d(TAG, "The package don't have " + PLUGINS_PATH);
            return;
        }
        try {
            //pull解析上述xml文件
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlStr));
            for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch(eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        // Attributes are read by position, not by name. For plugins a="X" b="Y",
                        // SDK_ID becomes X and SDK_VERSION becomes Y. Tags with fewer than two
                        // attributes are skipped.
                        if ("plugins".equals(startTag) && parser.getAttributeCount() > 1) {
                            devInfo.put("SDK_ID", parser.getAttributeValue(0));
                            devInfo.put("SDK_VERSION", parser.getAttributeValue(1));
                        }

                        if ("plugin".equals(startTag) && parser.getAttributeCount() > 1) {
                            // A plugin tag with first attribute com.x.Foo and second attribute 1
                            // maps type 1 to com.x.Foo. A second attribute that is not a number
                            // throws, and parsing stops at the catch below.
                            supportedPlugins.put(Integer.parseInt(parser.getAttributeValue(1)),
                                    parser.getAttributeValue(0));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
            }
            SDKLogger.d(TAG, "devInfo: " + devInfo.toString());
            SDKLogger.d(TAG, "plugins: " + supportedPlugins.toString());
        } catch (Exception e) {
            // Any parse error ends parsing here, but entries added before the error stay in both
            // maps.
            SDKLogger.e(TAG, PLUGINS_PATH + " parse exception: " + e.getLocalizedMessage());
        }
    }

}
