/*
 * Gradle task that hands the configured title and description to a bash Jira script and keeps the
 * issue number parsed from its output.
 */
package com.syleto

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class CreateJiraTask extends DefaultTask implements JiraSpec {

    private String title
    private String description
    private String jiraNumber

    CreateJiraTask() {
        super()
    }

    @TaskAction
    public void performTask() {

        String result = Utils.getStringByCommand("/bin/bash", "scripts/create_jira.sh", title, description)

        println "result: " + result

        String[] fields = result.split("issue ")
        if (fields.length < 2) {
            throw new GradleException("The Jira script printed no issue number: " + result)
        }
        // Keeps what follows the first "issue ", with colons removed and trimmed: "issue AB-1:"
        // becomes "AB-1".
        jiraNumber = fields[1].replace(":", "").trim()
    }

    public String getJiraNumber() {
        return jiraNumber
    }

    @Override
    void title(String title) {
        this.title = title
    }

    @Override
    void description(String description) {
        this.description = description
    }
}
