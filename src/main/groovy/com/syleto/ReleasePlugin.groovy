/*
 * Registers a releaseProcess extension, loads mail-related jars into Ant's class loader, and after
 * project evaluation applies a third-party release plugin and creates a QA task and a Play task
 * named after the configured build type. The extension is read only inside afterEvaluate, so
 * values set in the build script are in place before the tasks are configured.
 */
package com.syleto

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task

class ReleasePlugin implements Plugin<Project> {

    private static final String RELEASE_GROUP = "release-process"

    @Override
    void apply(Project project) {
        // Registered at apply time so the build script can fill it in before afterEvaluate reads
        // it.
        project.extensions.add("releaseProcess", ReleaseProcessExtension)

        project.configurations.create("antClasspath")
        project.dependencies {
            antClasspath(group:"org.apache.ant", name:"ant-javamail", version:"1.9.16")
            antClasspath("javax.mail:mail:1.4.7")
            antClasspath("javax.activation:activation:1.1.1")
        }

        // Put the extra jars on the class loader that loaded Ant, so its optional tasks can find them
        ClassLoader antClassLoader= org.apache.tools.ant.Project.class.classLoader
        // Iterating the configuration resolves it during apply, so these jars are fetched before
        // any task runs.
        project.configurations.antClasspath.each  { File jar ->
            println "Adding to ant classpath : " + jar.absolutePath
            antClassLoader.addURL(jar.toURI().toURL())
        }

        project.afterEvaluate {
            project.plugins.apply(ch.netzwerg.gradle.release.ReleasePlugin)

            def versionFile = "version.txt"
            def changelogFile = "changelog.md"

            Boolean shouldGenerateChangelog = project.releaseProcess.generateChangelog
            Boolean shouldGenerateJira = project.releaseProcess.generateJira
            String appBuildType = project.releaseProcess.buildType

            // With buildType "beta", this creates task betaQa and the block below creates
            // betaPlay.
            Task releaseQaTask = project.task([type: ReleaseQaTask], "${appBuildType}Qa", {
                versionFileName versionFile
                currentVersionFileName "current-version.txt"
                changelogFileName changelogFile
                generateChangeLog shouldGenerateChangelog
                generateJira shouldGenerateJira
                buildType appBuildType
            })
            releaseQaTask.group = RELEASE_GROUP
            // Looked up by name, so the project must define assembleDefaultConfigRelease by
            // evaluation end.
            releaseQaTask.dependsOn project.tasks.assembleDefaultConfigRelease

            // Shares the changelog and current-version file names with the QA task but declares no
            // dependency on it.
            Task releasePlayTask = project.task([type:ReleasePlayTask], "${appBuildType}Play", {
                changelogFileName changelogFile
                currentVersionFileName "current-version.txt"
                assetsLocales project.releaseProcess.assetsLocales
            })
            releasePlayTask.group = RELEASE_GROUP
        }
    }
}
