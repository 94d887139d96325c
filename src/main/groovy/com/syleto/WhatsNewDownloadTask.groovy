/*
 * Downloads PhraseApp translations as Java properties files and turns them into Play Store
 * "whatsnew" text files. The download task empties the download directory, syncs the translations
 * into it, then reads a mapping file from PhraseApp locales to comma-separated Play locale
 * folders. For each mapped folder it picks that locale's messages through extractValues and writes
 * them to playDir/folder/whatsnew. All settings come through the WhatsNewSpec setters and must be
 * set before the task action runs.
 */
package com.syleto

import com.mytaxi.apis.phrase.api.format.JavaPropertiesFormat
import com.mytaxi.apis.phrase.tasks.PhraseAppSyncTask
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

/**
 * This task is responsible for downloading translation messages from PhraseApp, in the context of whatsNew
 */
class WhatsNewDownloadTask extends DefaultTask implements WhatsNewSpec {

    /**
     * Set only through the WhatsNewSpec setters below, and download reads every one of them.
     */
    private String projectId
    private String authToken
    private String downloadWhatsNewDir
    private String mappingFilePath
    private String version
    private String genericWhatsNewKey
    private String keyPrefix
    private String whatsNewPlayDir

    @TaskAction
    void download() {
        // Clear up existing What's New files
        new File(downloadWhatsNewDir).deleteDir()
        // Recreate an empty dir
        new File(downloadWhatsNewDir).mkdir()

        // With the authentication token, create a PhraseApp object for communication.
        PhraseAppSyncTask phraseAppSyncTask = new PhraseAppSyncTask(authToken, projectId)

        phraseAppSyncTask.setFormat(JavaPropertiesFormat.newBuilder().build())
        phraseAppSyncTask.setMessageFilePrefix("")
        phraseAppSyncTask.setMessageFilePostfix("")
        phraseAppSyncTask.setMessagesFoldername("")
        // The sync writes into downloadWhatsNewDir, and the loop below reads each locale file from
        // there by the mapping key.
        phraseAppSyncTask.setGeneratedResourcesFoldername(downloadWhatsNewDir)

        phraseAppSyncTask.run()

        println("file path to get mapping from : " +mappingFilePath)

        Map mappingPhraseAppToPlay = Utils.fromProperties(new File(mappingFilePath))

        println("map for properties : ${mappingPhraseAppToPlay}")

        // Field values are copied into locals so the closures below read plain variables rather
        // than looking up properties on the task object.
        String localesDir = downloadWhatsNewDir
        String searchedKeyPrefix = keyPrefix
        String searchedVersion = version
        String genericKey = genericWhatsNewKey
        String playDir = whatsNewPlayDir

        mappingPhraseAppToPlay.each {localeMapping ->
            String remoteAppLocale = localeMapping.key
            // A mapping value such as "fr-FR,fr-CA" sends one PhraseApp locale to two Play
            // folders.
            String[] playLocaleFolders = localeMapping.value.split(",")
            println("processing local ${localeMapping} for remote whats new local ${remoteAppLocale} and the play folders " + " to copy them on are ${playLocaleFolders}")
            playLocaleFolders.each {
                def result = extractValues(Utils.fromProperties(new File("$localesDir/$remoteAppLocale")),
                        searchedVersion,searchedKeyPrefix, genericKey)
                // mkdir creates only the last level, so playDir itself must already exist.
                if(!new File("$playDir/$it").exists()){
                    new File("$playDir/$it").mkdir()
                }
                println("writing whats new for play folder $playDir/$it and the new whatsnew : $result ")
                // write replaces any previous whatsnew file in that folder.
                new File("$playDir/$it/whatsnew").write(result)
            }

        }
    }

    /**
     * Matches keys by substring: with version "5.2" and prefix "whatsnew_", keys "whatsnew_5.2_b"
     * and "whatsnew_5.2_a" give "a-text\nb-text" after the key sort. If neither search matches,
     * the result is an empty string.
     */
    String extractValues(Map<String, String> whatsNewValues, String version, String searchedKeyPrefix, String genericWhatsNewKey){
        Map foundMap = whatsNewValues.findAll {it.key.contains(version) && it.key.contains(searchedKeyPrefix)}
        // if we don't find anything with our current version, let's return the default generic whatsnew key
        if(foundMap.isEmpty()){
            foundMap = whatsNewValues.findAll {it.key.contains(genericWhatsNewKey)}
        }
        foundMap.sort {a,b -> a.key <=> b.key}.collect {it.value}.join("\n")
    }

    @Override
    void authToken(final String authToken) {
        this.authToken = authToken
    }

    @Override
    void projectId(final String projectId) {
        this.projectId = projectId
    }

    @Override
    void downloadWhatsNewDir(final String path) {
        this.downloadWhatsNewDir = path
    }

    @Override
    void mappingFilePath(final String path) {
        this.mappingFilePath = path
    }

    @Override
    void version(final String version) {
        this.version = version
    }

    @Override
    void genericWhatsNewKey(final String key) {
        this.genericWhatsNewKey = key
    }

    @Override
    void whatsNewPlayDir(final String path) {
        this.whatsNewPlayDir = path
    }

    @Override
    void keyPrefix(final String prefix) {
        this.keyPrefix = prefix
    }
}
