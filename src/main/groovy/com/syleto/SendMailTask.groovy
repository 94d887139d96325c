/*
 * Gradle task that sends one plain-text mail through Ant's mail task, on Ant's default mail host.
 * The values arrive through the SendMailSpec setters.
 */
package com.syleto

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

class SendMailTask extends DefaultTask implements SendMailSpec {

    private String senderEmail
    private String senderPassword
    private String destination
    private String subject
    private String body

    @TaskAction
    void performTask() {
        ant.mail(from: senderEmail, user: senderEmail, password: senderPassword, tolist: destination,
                subject: subject, message: body)
    }

    @Override
    void senderEmail(String email) {
        this.senderEmail = email
    }

    @Override
    void senderPassword(String password) {
        this.senderPassword = password
    }

    @Override
    void destination(String destination) {
        this.destination = destination
    }

    @Override
    void subject(String subject) {
        this.subject = subject
    }

    @Override
    void body(String body) {
        this.body = body
    }
}
