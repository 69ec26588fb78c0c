package com.syterio.android.host;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: ARouter finds its generated route tables by listing the classes of the APK's dex
 * files, and Robolectric runs no dex. This shadow lists the route table classes found on the
 * class path instead (package com.alibaba.android.arouter.routes).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected void __constructor__(File file) {
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) {
        return ReflectionHelpers.callConstructor(DexFile.class,
                ReflectionHelpers.ClassParameter.from(String.class, sourcePathName));
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        ArrayList<String> classes = new ArrayList<>();
        Enumeration<URL> dirs = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if (!"file".equals(dir.getProtocol())) {
                continue;
            }
            String[] names = new File(dir.toURI()).list();
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".class")) {
                    classes.add((ROUTES + "/" + name.substring(0, name.length() - 6)).replace('/', '.'));
                }
            }
        }
        return Collections.enumeration(classes);
    }

    @Implementation
    protected void close() {
    }
}
