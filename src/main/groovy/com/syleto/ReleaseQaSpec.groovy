/*
 * Declares the calls that configure release QA, each taking one value: a file name, a generation
 * switch or a build type.
 */
package com.syleto

/**
 * Interface Release QA Spec.
 */
interface ReleaseQaSpec {

  void changelogFileName(String fileName)

  void versionFileName(String fileName)

  void currentVersionFileName(String fileName)

  void generateChangeLog(boolean generate)

  void generateJira(boolean generate)

  void buildType(String buildType)
}
