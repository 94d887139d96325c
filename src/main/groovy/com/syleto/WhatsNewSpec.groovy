/*
 * Declares the eight setters a What's New download task must accept for credentials, directories,
 * mapping file and key filters.
 */
package com.syleto

interface WhatsNewSpec {
    void authToken(final String authToken)
    void projectId(final String projectId)
    void downloadWhatsNewDir(final String downloadWhatsNewDir)
    void mappingFilePath(final String path)
    void genericWhatsNewKey(final String key)
    void whatsNewPlayDir(final String path)
    void keyPrefix(final String prefix)
    void version(final String version)
}
