/*
 * Runs a Play Store release as one Gradle task: when it is created it registers fixed Exec tasks
 * for pulling translations, building screenshots and building or publishing the APK, and at run
 * time it calls them directly in a set order. The version file, changelog file and locale list
 * arrive through the ReleasePlaySpec setters and must be set before the action runs. Flags on
 * `project.releaseProcess` switch the branching, What's New, screenshot and notification steps on
 * or off.
 */
package com.syleto

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.Task
import org.gradle.api.tasks.Exec
import org.gradle.api.tasks.TaskAction

class ReleasePlayTask extends DefaultTask implements ReleasePlaySpec {

    /**
     * Configuration closures passed to `project.task` run at once, so these commands are fixed
     * when this task is constructed, not when it executes.
     */
    def pullTranslationTask =  project.task('pullTranslation', type: Exec) {
        workingDir project.parent.projectDir
        commandLine 'transync', 'pull', '--locale=all'
    }

    def generateAndFrameScreenshotsTask = project.task('generateAndFrameScreenshots', type: Exec) {
        commandLine '../gradlew', 'ScreenshotsWorkflow'
    }

    /**
     * A test run only assembles, while a real run publishes; for example, buildType `release` with
     * apkSplit gives `-PapkSplit publishDefaultConfigRelease`.
     */
    def generateApkPublishTask = project.task('generateApkPublish', type: Exec) {
        if (project.releaseProcess.testRun) {
            if (project.releaseProcess.apkSplit) {
                commandLine '../gradlew', '-PapkSplit', "assembleDefaultConfig${project.releaseProcess.buildType.capitalize()}"
            } else {
                commandLine '../gradlew', "assembleDefaultConfig${project.releaseProcess.buildType.capitalize()}"
            }
        } else {
            if (project.releaseProcess.apkSplit) {
                commandLine '../gradlew', '-PapkSplit', "publishDefaultConfig${project.releaseProcess.buildType.capitalize()}"
            } else {
                commandLine '../gradlew', "publishDefaultConfig${project.releaseProcess.buildType.capitalize()}"
            }
        }
    }

    private String appVersion
    private String changelogFileName
    private String currentVersionFileName
    private String[] assetsLocales

    /**
     * The order matters: the branch is checked out before translations are pulled, locales are
     * checked right after the pull, and the APK is built last, so notifications go out before
     * publishing.
     */
    @TaskAction
    void performTask() {
        // The version file is read relative to the project directory and trimmed, so a file
        // holding `4.2.0` plus a newline gives the branch `release/4.2.0`.
        appVersion = new File("${project.projectDir}/${currentVersionFileName}").text.trim()
        println "Running Release on the Play Store whatsNewTask for the app version: ${appVersion}"

        def releaseBranch = "release/${appVersion}"

        if (project.releaseProcess.handleBranching) {
            println('Step: Create the release branch.')
            checkoutReleaseBranchStep(releaseBranch).execute()
        }

        println('Step: Pull the app translations strings.')
        pullTranslationTask.execute()
        checkLocales()

        if (project.releaseProcess.downloadWhatsNew) {
            println('Step: Download Whats New for the Play Store from a remote phrase app.')
            whatsNewDownloadStep(appVersion).execute()
        }

        if (project.releaseProcess.generateScreenshots) {
            println('Step: Generate and frame screenshots.')
            generateAndFrameScreenshotsTask.execute()
        }

        if (project.releaseProcess.enableNotification) {
            println('Step: Notification of the release on Email and Slack.')
            notificationStep()
        }

        println('Step: Generate and publish the release Apk.')
        generateApkPublishTask.execute()

        if (project.releaseProcess.handleBranching) {
            println('Step: Generate and publish the release Apk.')
            runGitReleasePlayTask(releaseBranch)
        }
    }

    /**
     * Sends the email first and then the Slack post, both with the same body.
     */
    private void notificationStep() {
        String subjectTemplate = project.releaseProcess.subjectTemplate
        // `replaceAll` treats its first argument as a regex; `##version##` has no special
        // characters, so it matches literally.
        String userSubject = subjectTemplate.replaceAll('##version##', appVersion)

        File changelogFile = new File("${project.projectDir}/${changelogFileName}")
        def changelogText = changelogFile.text

        String bodyTemplate = project.releaseProcess.bodyTemplate
        // `replace` is literal, so the whole changelog file text is put in place of each
        // `##changelog##`.
        String announcementMessage = bodyTemplate.replace('##changelog##', changelogText)

        String channel = project.releaseProcess.announcementSlackChannel

        String mail =  project.releaseProcess.senderMail
        String passwd = project.releaseProcess.senderPassword
        String dest = project.releaseProcess.destination

        Task sendMailTask = project.task('sendMail', type: SendMailTask) {
            senderEmail mail
            senderPassword passwd
            destination dest
            subject userSubject
            body announcementMessage
        }

        sendMailTask.execute()

        sendSlackNotification(channel, announcementMessage)
    }

    /**
     * Every setting except the version comes from `releaseProcess` and is read when the task is
     * created.
     */
    private Task whatsNewDownloadStep(String appVersion) {
        return project.task('whatsNewDownload', type: WhatsNewDownloadTask) {
            authToken project.releaseProcess.authToken
            projectId project.releaseProcess.projectId
            downloadWhatsNewDir project.releaseProcess.downloadWhatsNewDir
            version appVersion
            keyPrefix project.releaseProcess.keyPrefix
            mappingFilePath project.releaseProcess.mappingFilePath
            genericWhatsNewKey project.releaseProcess.genericWhatsNewKey
            whatsNewPlayDir project.releaseProcess.whatsNewPlayDir
        }
    }

    /**
     * Fails the build if any locale from `assetsLocales` lacks its JSON file after the pull; for
     * example, locale `fr` needs `src/main/assets/strings-fr.json`.
     */
    private void checkLocales() {
        println("assetsLocales ${assetsLocales} ")
        assetsLocales.each { locale ->
            if (!new File("${project.projectDir}/src/main/assets/strings-${locale}.json").exists()) {
                throw new GradleException(" local ${locale} strings json file is not downloaded make sure transync pull is working correctly")
            }
        }
    }

    Task checkoutReleaseBranchStep(String releaseBranch) {
        return project.task('checkoutReleaseBranch', type: Exec) {
            commandLine 'git', 'checkout', releaseBranch
        }
    }

    /**
     * In a test run this only checks out the release branch again; otherwise a bash script gets
     * the branch name as its argument.
     */
    def runGitReleasePlayTask(String releaseBranch) {
        if (project.releaseProcess.testRun) {
            def gitReleasePlayTask = project.task('gitReleasePlay', type: Exec) {
                commandLine 'git', 'checkout', releaseBranch
            }
            gitReleasePlayTask.execute()
        } else {
            Utils.getStringByCommand("/bin/bash", "scripts/git_merge_release.sh", releaseBranch)
        }
    }

    /**
     * The script path is relative, and `:android:` is passed as a third argument after the channel
     * and text.
     */
    static void sendSlackNotification(String channel, String announcement) {
        println "Post to ${channel} text ${announcement}"
        Utils.getStringByCommand('/bin/bash', 'scripts/post_to_slack.sh', channel, announcement, ':android:')
    }

    /**
     * DSL setter from ReleasePlaySpec; the name is resolved against the project directory when the
     * notification is sent.
     */
    @Override
    void changelogFileName(String changelogFileName) {
        this.changelogFileName = changelogFileName
    }

    @Override
    void currentVersionFileName(String currentVersionFileName) {
        this.currentVersionFileName = currentVersionFileName
    }

    /**
     * Varargs let a build script write `assetsLocales 'en', 'fr'`.
     */
    @Override
    void assetsLocales(String... locales) {
        this.assetsLocales = locales
    }

    /**
     * Makes `task` depend on every task in `others` and chains them so each runs after the one
     * before it; for (a, b, c) this gives b after a and c after b, and a null entry skips the link
     * from it.
     */
    private static void dependsOnOrdered(Task task, Task... others) {
        task.dependsOn(others)
        for (int i = 0; i < others.size() - 1; i++) {
            if (others[i] != null) {
                others[i + 1].mustRunAfter(others[i])
            }
        }
    }
}
