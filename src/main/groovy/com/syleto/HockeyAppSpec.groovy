/*
 * Setter methods through which a build script configures a HockeyApp upload.
 */
package com.syleto

public interface HockeyAppSpec {
    void script(String name)

    void apkPath(String name)

    void token(String name)

    void appId(String name)

    void resultProp(String name)
}
