/*
 * Helpers shared by the tasks: running a command and reading its output, and reading properties
 * files such as the PhraseApp locale files and the What's New mapping file.
 */
package com.syleto

import org.gradle.api.GradleException

class Utils {

    /**
     * Runs the command in the current folder, waits for it and returns its standard output; a
     * non-zero exit fails with the command's error output.
     */
    static String getStringByCommand(String... command) {
        Process process = new ProcessBuilder(command).start()
        StringBuilder output = new StringBuilder()
        StringBuilder error = new StringBuilder()
        process.waitForProcessOutput(output, error)
        if (process.exitValue() != 0) {
            throw new GradleException("${command.join(' ')} failed with exit code ${process.exitValue()}: ${error}")
        }
        return output.toString()
    }

    static Map<String, String> fromProperties(File file) {
        Properties properties = new Properties()
        file.withReader('UTF-8') { properties.load(it) }
        return properties as Map<String, String>
    }
}
