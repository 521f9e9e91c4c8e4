package com.solnevik.cn.core.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevik.cn.core.bean.ConfigBean;

import org.json.JSONObject;

import java.util.List;

public class DataUtil {

    /**
     * The config maps each ad position id to the JSON text of its list of ConfigBean. Returns the
     * entry of that position for the channel, or null when there is none or the config does not
     * parse.
     */
    public static ConfigBean getParams(String config, String posId, String channel) {
        try {
            String list = new JSONObject(config).optString(posId, null);
            if (list == null) {
                return null;
            }
            List<ConfigBean> beans = new Gson().fromJson(list, new TypeToken<List<ConfigBean>>() {
            }.getType());
            if (beans != null) {
                for (ConfigBean bean : beans) {
                    if (bean != null && channel.equals(bean.getChannel())) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("DataUtil", "config: " + e);
        }
        return null;
    }
}
