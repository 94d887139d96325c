/*
 * Setters through which a Jira task receives its title and description.
 */
package com.syleto

public interface JiraSpec {
    void title(String title)

    void description(String description)
}
