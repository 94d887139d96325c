/*
 * Runs a QA release as one Gradle task: it keeps the current version for the Play task, writes
 * the changelog since the newest tag, uploads the assembled APK to HockeyApp and, when switched
 * on, creates a Jira issue. The file names, switches and build type arrive through the
 * ReleaseQaSpec setters.
 */
package com.syleto

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.Task
import org.gradle.api.tasks.TaskAction

/**
 * Each ReleaseQaSpec setter below only stores its value; performTask reads them all when it runs,
 * so they must be set while the task is configured. A file name left unset becomes the text "null"
 * inside the path.
 */
class ReleaseQaTask extends DefaultTask implements ReleaseQaSpec {

    private String changelogFileName
    private String versionFileName
    private String currentVersionFileName
    private boolean generateChangeLog
    private boolean generateJira
    private String buildType

    @TaskAction
    void performTask() {
        // The trim drops the newline that usually ends the version file, so "1.1.0\n" is stored as
        // "1.1.0". That exact text is the one used in the HockeyApp and Jira steps.
        String appVersion = new File("${project.projectDir}/${versionFileName}").text.trim()
        new File("${project.projectDir}/${currentVersionFileName}").write(appVersion)
        println "Running QA release for the app version: ${appVersion}"

        // With the changelog switched off this stays empty, so ##changelog## in the Jira templates
        // is replaced by nothing.
        String changelogText = ""
        if (generateChangeLog) {
            println('Step: Generate the changelog.')
            changelogText = changelogSinceLastTag()
            new File("${project.projectDir}/${changelogFileName}").write(changelogText)
        }

        println('Step: Upload the Apk to HockeyApp.')
        // The APK must already be assembled under the defaultConfig flavour folder for the build
        // type. The first file ending in .apk that listFiles returns is the one taken, and that
        // order is not fixed when several are present.
        File apkDir = new File("${project.buildDir}/outputs/apk/defaultConfig/${buildType}")
        String apk = apkDir.listFiles().find { it.name.endsWith('.apk') }.absolutePath
        Task hockeyAppTask = project.task('hockeyAppUpload', type: HockeyAppUploadTask) {
            script project.releaseProcess.deployScript
            apkPath apk
            token project.releaseProcess.hockeyAppToken
            appId project.releaseProcess.hockeyAppId
            resultProp 'public_url'
        }
        // execute runs the upload right here, before the next line, so its result can be printed
        // straight away.
        hockeyAppTask.execute()
        println "HockeyApp: ${hockeyAppTask.result}"

        if (generateJira) {
            println('Step: Create the Jira issue.')
            // String.replace swaps every occurrence of a placeholder. For example, "Android
            // release ##version##" becomes "Android release 1.1.0".
            def fill = { String template -> template.replace('##version##', appVersion).replace('##changelog##', changelogText) }
            String jiraTitle = fill(project.releaseProcess.jiraTitleTemplate)
            String jiraDescription = fill(project.releaseProcess.jiraDescriptionTemplate)
            Task jiraTask = project.task('createJira', type: CreateJiraTask) {
                title jiraTitle
                description jiraDescription
            }
            jiraTask.execute()
            println "Jira: ${jiraTask.jiraNumber}"
        }
    }

    /**
     * One `- subject` line a commit since the newest tag, or for every commit when there is no tag.
     */
    private static String changelogSinceLastTag() {
        // The bare HEAD range makes git log list every commit reachable from HEAD.
        String range = 'HEAD'
        try {
            // This gives the newest tag reachable from HEAD, so a tag v1.0 yields "v1.0..HEAD",
            // which holds only the commits after it. When there is no tag, git exits non-zero and
            // Utils throws the GradleException caught below.
            range = Utils.getStringByCommand('git', 'describe', '--tags', '--abbrev=0').trim() + '..HEAD'
        } catch (GradleException ignored) {
            println 'No tag found, the changelog lists every commit.'
        }
        // The format: style puts newlines only between entries and prints commits newest first, so
        // there is no trailing newline.
        return Utils.getStringByCommand('git', 'log', '--pretty=format:- %s', range)
    }

    @Override
    void changelogFileName(String fileName) {
        this.changelogFileName = fileName
    }

    @Override
    void versionFileName(String fileName) {
        this.versionFileName = fileName
    }

    @Override
    void currentVersionFileName(String fileName) {
        this.currentVersionFileName = fileName
    }

    @Override
    void generateChangeLog(boolean generate) {
        this.generateChangeLog = generate
    }

    @Override
    void generateJira(boolean generate) {
        this.generateJira = generate
    }

    @Override
    void buildType(String buildType) {
        this.buildType = buildType
    }
}
