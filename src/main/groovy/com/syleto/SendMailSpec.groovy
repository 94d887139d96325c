/*
 * Declares the calls that configure an outgoing mail, each taking one string: sender credentials,
 * recipient, subject or body.
 */
package com.syleto

/**
 * Interface Send mail spec.
 */
interface SendMailSpec {

  void senderEmail(String email)

  void senderPassword(String password)

  void destination(String destination)

  void subject(String subject)

  void body(String body)
}
