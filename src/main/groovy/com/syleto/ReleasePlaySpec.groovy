/*
 * Setters for changelog and version file names and for asset locales.
 */
package com.syleto

public interface ReleasePlaySpec {
    void changelogFileName(String changelogFileName)

    void currentVersionFileName(String currentVersionFileName)

    void assetsLocales(String... locales)
}
