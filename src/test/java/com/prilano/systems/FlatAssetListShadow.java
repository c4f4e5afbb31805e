package com.prilano.systems;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's part, registered in robolectric.properties: Robolectric's AssetManager.list() names
 * every file below the folder ("lisbon/info.json"), while Android names the folder's direct
 * children ("lisbon"), which is what MapsReader reads.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class FlatAssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        Set<String> children = new LinkedHashSet<>();
        for (String entry : entries) {
            children.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        }
        return children.toArray(new String[0]);
    }
}
