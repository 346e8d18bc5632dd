/*
 * Copies values from public static String fields of a build-type class into the mutable static
 * fields of AppMagicConfig, replacing their defaults. Each init method looks fields up by exact
 * name with getField, which finds only public fields, then reads them with Field.get; the object
 * argument is ignored for static fields. A missing field, wrong type or access failure is caught
 * and only printed, and assignments made before the failure stay in place.
 */
package com.torrerex.dependencies.utils;

import java.lang.reflect.Field;

/**
 * Reads build-specific values from the given build-type class via reflection
 * and stores them in {@link AppMagicConfig}.
 */

public class AppConfigUtils {
	private static final String TAG = "AppConfigUtils";

	public static void initWxInfo(Class<?> buildType) {
		try {
			Field wxAppIdField = buildType.getField("Wx_AppId");
			String wxAppId = (String) wxAppIdField.get(buildType);
			if (!TxtUtils.isEmpty(wxAppId)) {
				AppMagicConfig.Wx_AppID = wxAppId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initNetWorkInfo(Class<?> buildType) {
		try {
			Field hostField = buildType.getField("Host");
			String host = (String) hostField.get(buildType);
			// Unlike the other methods, Host, Schema and Api are assigned without an empty check,
			// so a null value overwrites the default; if Schema is missing, Host has already been
			// changed.
			AppMagicConfig.FORMAL_HOST = host;

			Field schemaField = buildType.getField("Schema");
			String schema = (String) schemaField.get(buildType);
			AppMagicConfig.FORMAL_SCHEMA = schema;

			Field apiField = buildType.getField("Api");
			String api = (String) apiField.get(buildType);
			AppMagicConfig.API = api;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initMiInfo(Class<?> buildType, String platformValue) {
		try {
			// Fields are read only when the platform value equals "xiaomi"; both are read before
			// either is assigned, so a missing AppKey also leaves AppID unchanged.
			if (TxtUtils.equals(platformValue, "xiaomi")) {
				Field appIdField = buildType.getField("AppId");
				String appId = (String) appIdField.get(buildType);
				Field appKeyField = buildType.getField("AppKey");
				String appKey = (String) appKeyField.get(buildType);
				if (!TxtUtils.isEmpty(appId)) {
					AppMagicConfig.AppID = appId;
				}
				if (!TxtUtils.isEmpty(appKey)) {
					AppMagicConfig.AppKey = appKey;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initLinkScheme(Class<?> buildType) {
		try {
			Field linkSchemeField = buildType.getField("LinkScheme");
			String linkScheme = (String) linkSchemeField.get(buildType);
			if (!TxtUtils.isEmpty(linkScheme)) {
				AppMagicConfig.Link_Scheme = linkScheme;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initTrackerConfigKey(Class<?> buildType) {
		try {
			Field configKeyField = buildType.getField("Bi_ConfigKey");
			String configKey = (String) configKeyField.get(buildType);
			if (!TxtUtils.isEmpty(configKey)) {
				// Goes through initTrackInfo so the derived tracker names are rebuilt along with
				// the key.
				AppMagicConfig.initTrackInfo(configKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
