/*
 * The What's New text rules of WhatsNewDownloadTask.extractValues.
 */
package com.syleto

import org.junit.Test
import sun.reflect.ReflectionFactory

class WhatsNewDownloadTaskTest {

    @Test
    void extractValuesMatchesVersionAndPrefixAsSubstringsSortedByKeyElseTheGenericKey() {
        // extractValues reads no task state, so the task is made without Gradle's task factory.
        WhatsNewDownloadTask task = ReflectionFactory.reflectionFactory
                .newConstructorForSerialization(WhatsNewDownloadTask, Object.getDeclaredConstructor()).newInstance()
        Map<String, String> values = ['whatsnew_5.2_b': 'b-text', 'whatsnew_5.2_a': 'a-text', 'store_5.2_c': 'other',
                                      'whatsnew_5.1_a': 'old', 'whatsnew_generic': 'generic']

        assert task.extractValues(values, '5.2', 'whatsnew_', 'whatsnew_generic') == 'a-text\nb-text'
        assert task.extractValues(values, '6.0', 'whatsnew_', 'whatsnew_generic') == 'generic'
        assert task.extractValues(values, '6.0', 'whatsnew_', 'missing') == ''
    }
}
