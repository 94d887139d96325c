/*
 * Setter methods through which a build script configures a HockeyApp upload.
 */
package com.syleto

public interface HockeyAppSpec {
    void script(String script)

    void apkPath(String apkPath)

    void token(String token)

    void appId(String appId)

    void resultProp(String resultProp)
}
