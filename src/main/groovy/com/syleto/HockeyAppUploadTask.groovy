/*
 * Gradle task whose HockeyAppSpec setters store a script path, APK path, token, app id and result
 * property name. When the action runs, it passes bash, the script and the other values in that
 * order to Utils.getStringByCommand. It keeps the returned string for getResult.
 */
package com.syleto

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

class HockeyAppUploadTask extends DefaultTask implements HockeyAppSpec {
    private String script
    private String apkPath
    private String token
    private String appId
    private String result
    private String resultProp

    HockeyAppUploadTask() {
        super()
    }

    @TaskAction
    public void performTask() {

        result = Utils.getStringByCommand("/bin/bash", script, apkPath, token, appId, resultProp)

        println "result: " + result
    }

    /**
     * Null until performTask has run.
     */
    public String getResult() {
        return result
    }

    @Override
    void script(String script) {
        this.script = script
    }

    @Override
    void apkPath(String apkPath) {
        this.apkPath = apkPath
    }

    @Override
    void token(String token) {
        this.token = token
    }

    @Override
    void appId(String appId) {
        this.appId = appId
    }

    @Override
    void resultProp(String resultProp) {
        this.resultProp = resultProp
    }
}
