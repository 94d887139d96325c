/*
 * Setters for changelog and version file names and for asset locales.
 */
package com.syleto

public interface ReleasePlaySpec {
    void changelogFileName(String name)

    void currentVersionFileName(String name)

    void assetsLocales(String... names)
}
