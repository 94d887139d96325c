/*
 * Runs the plugin's jobs through the real host: Debian's Gradle on a working copy of example/ made
 * by the README's start step (stubs/start.sh), with the stand-ins of stubs/ on this machine.
 */
package com.syleto

import org.junit.Test

import java.nio.file.Files

/**
 * Every test builds a fresh copy through start(), so files changed in one test never reach
 * another. The SMTP log is the only thing they share.
 */
class ReleaseExampleTest {

    /**
     * The mail stub appends to this log across all runs, so a test must only read what was written
     * after its own start.
     */
    private static final File SMTP_LOG = new File('/tmp/release-stubs/smtp.log')

    private static File start() {
        File dir = new File(Files.createTempDirectory('release-example').toFile(), 'app-project')
        // The relative script path needs the tests to run from the folder that holds stubs/.
        // inheritIO shows the script's output in the test log.
        Process process = new ProcessBuilder('stubs/start.sh', dir.path).inheritIO().start()
        assert process.waitFor() == 0
        return dir
    }

    private static Map gradle(File dir, String... arguments) {
        // Merging stderr into stdout lets assertions find error messages such as the Jira script's
        // stderr text.
        Process process = new ProcessBuilder(['./gradlew', *arguments]).directory(dir).redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so a full pipe cannot block Gradle.
        String output = process.inputStream.text
        println output
        return [exit: process.waitFor(), output: output]
    }

    @Test
    void applyingThePluginCreatesTheReleaseTasksAndExtendsAntsClassPath() {
        Map run = gradle(start(), ':app:tasks', '--all')

        assert run.exit == 0
        // This checks the group heading, its dashed underline, and both release tasks in that
        // order.
        assert run.output =~ /Release-process tasks\n-+\nreleasePlay\nreleaseQa\n/
        assert run.output =~ /\nrelease - /
        assert run.output =~ /Adding to ant classpath : \S+ant-javamail-1\.9\.16\.jar/
    }

    @Test
    void qaReleaseKeepsTheVersionWritesTheChangelogUploadsTheApkAndCreatesTheJiraIssue() {
        File dir = start()
        Map run = gradle(dir, ':app:releaseQa')

        assert run.exit == 0
        // There is no trailing newline here because ReleaseQaTask trims the version before writing
        // it.
        assert new File(dir, 'app/current-version.txt').text == '1.1.0'
        String changelog = new File(dir, 'app/changelog.md').text
        assert changelog.trim() == '- Add the login screen\n- Bump the version to 1.1.0'
        assert new File(dir, 'stub-data/jira/REL-1.txt').text == "Android release 1.1.0\nQA for version 1.1.0:\n${changelog}\n"
        assert run.output.contains('Jira: REL-1\n')
        File uploaded = new File(dir, 'stub-data/hockeyapp/android-app/1-app-defaultConfig-release.apk')
        assert uploaded.text == 'app 1.1.0'
        assert run.output.contains("HockeyApp: file://${uploaded.path}")
    }

    @Test
    void failingJiraScriptFailsTheQaReleaseWithItsErrorOutput() {
        File dir = start()
        // The script writes to stderr and exits with 3, so the run must fail and show that
        // message.
        new File(dir, 'scripts/create_jira.sh').text = 'echo "Jira refused the issue" >&2; exit 3'

        Map run = gradle(dir, ':app:releaseQa')

        assert run.exit != 0
        assert run.output.contains('Jira refused the issue')

        // This time the script exits 0 but prints no issue number, which must still fail with its
        // own message.
        new File(dir, 'scripts/create_jira.sh').text = 'echo "Jira is down for maintenance"'
        run = gradle(dir, ':app:releaseQa')

        assert run.exit != 0
        assert run.output.contains('The Jira script printed no issue number: Jira is down for maintenance')
    }

    @Test
    void playReleaseMailsPostsPublishesAndMergesTheReleaseBranch() {
        File dir = start()
        // The log length before the run is the offset from which this run's mail is read.
        long mailsBefore = SMTP_LOG.length()

        Map run = gradle(dir, ':app:releaseQa', ':app:releasePlay')

        assert run.exit == 0
        String body = 'The Android release is on its way to the Play Store:\n- Add the login screen\n- Bump the version to 1.1.0'
        String mail = SMTP_LOG.text.substring((int) mailsBefore)
        // The stub logs each mail line as a b'…' literal.
        assert mail.contains("b'Subject: Android release 1.1.0'")
        assert mail.contains(body.readLines().collect { "b'${it}'" }.join('\n'))
        assert new File(dir, 'stub-data/slack.log').text.startsWith("channel: #android\nemoji: :android:\n${body}")
        assert new File(dir, 'stub-data/play-store/app-defaultConfig-release.apk').text == 'app 1.1.0'
        assert new File(dir, 'stub-data/play-store/whatsnew/en-US/whatsnew').text == 'New login screen\nFaster app start'
        Process log = new ProcessBuilder('git', 'log', '--format=%s', 'main').directory(dir).start()
        List<String> subjects = log.inputStream.text.readLines()
        assert subjects.first() == 'Merge release/1.1.0' && subjects.contains('Prepare release 1.1.0')
    }

    @Test
    void whatsNewWritesTheVersionTextsOfEveryMappedPlayFolderElseTheGenericText() {
        File dir = start()
        // These files stand in for what releaseQa would write, so releasePlay can run on its own.
        new File(dir, 'app/current-version.txt').text = '1.1.0'
        new File(dir, 'app/changelog.md').text = '- Add the login screen'

        Map run = gradle(dir, ':app:releasePlay', '-PtestRun')

        assert run.exit == 0
        assert new File(dir, 'app/play/en-US/whatsnew').text == 'New login screen\nFaster app start'
        assert new File(dir, 'app/play/en-GB/whatsnew').text == 'New login screen\nFaster app start'
        // No text is mapped for de-DE, so it gets the generic text.
        assert new File(dir, 'app/play/de-DE/whatsnew').text == 'Fehlerbehebungen und Verbesserungen'
        assert !new File(dir, 'stub-data/play-store').exists()
    }

    @Test
    void playReleaseFailsWhenALocaleHasNoStringsFileAfterThePull() {
        File dir = start()
        new File(dir, 'app/current-version.txt').text = '1.1.0'
        // Deleting the file means the pull delivers no German strings.
        new File(dir, 'stub-data/translations/strings-de.json').delete()

        Map run = gradle(dir, ':app:releasePlay', '-PtestRun')

        assert run.exit != 0
        assert run.output.contains('local de strings json file is not downloaded')
        // list() gives null for a missing folder and an empty array for an empty one, and both
        // pass this check.
        assert !new File(dir, 'app/play').list()
    }
}
