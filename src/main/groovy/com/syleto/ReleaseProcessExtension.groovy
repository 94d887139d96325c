/*
 * Groups release-process settings as Groovy properties, each with a generated getter and setter,
 * so a build script can set templates, credentials, notification targets and feature switches
 * together.
 */
package com.syleto

class ReleaseProcessExtension {
    String jiraTitleTemplate
    String jiraDescriptionTemplate
    String jiraCommentTemplate
    String[] teamNotifyOnUpload
    String senderMail
    String senderPassword
    String destination
    String subjectTemplate
    String bodyTemplate
    String deployScript
    String hockeyAppToken
    String hockeyAppId
    String announcementSlackChannel
    /**
     * Changelog generation starts on and Jira generation off; the other boolean flags default to
     * false.
     */
    boolean generateChangelog = true
    boolean generateJira = false
    boolean generateScreenshots
    boolean testRun
    String currentVersion
    String[] assetsLocales
    String buildType
    boolean apkSplit
    boolean handleBranching
    boolean enableNotification
    String projectId
    String authToken
    String downloadWhatsNewDir
    String mappingFilePath
    String version
    String genericWhatsNewKey
    String keyPrefix
    String whatsNewPlayDir
    boolean downloadWhatsNew
}
